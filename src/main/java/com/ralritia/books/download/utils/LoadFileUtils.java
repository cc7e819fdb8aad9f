/*
 * Queues book downloads into the app's private files directory and handles how they end.
 * loadSDCardFileWithProgress reuses the FileDownloader kept on MainApplication, or creates and
 * stores one on first use. It makes sure the target directory exists, then adds the task with the
 * version and the saved token appended to its URL. The listener from getListener drives a
 * DownloadTask. On success it starts unZipAndSaveDb on a background thread to unpack, encrypt and
 * record the book. On either success or error it removes the task from the shared download list.
 */
package com.ralritia.books.download.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.along.mobile.netroid.Listener;
import com.along.mobile.netroid.NetroidError;
import com.along.mobile.netroid.NetroidLog;
import com.along.mobile.netroid.toolbox.FileDownloader;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.util.LogUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 下载文件管理类
 * 
 */
public class LoadFileUtils {
	/**
	 * The two ACTION names are sent from onSuccess and the two BROADCAST names after the unzip
	 * thread ends, all through LocalBroadcastManager, so only receivers registered there get them.
	 */
	public static final String ACTION_NAME = "com.books.daoke.gk"; //本应用一个界面传到另一个页面的参数
	public static final String ACTION_NAME_ONE = "com.books.daoke.gk.one"; //本应用一个界面传到另一个页面的参数
	public static final String BROADCAST_NAME = "com.books.daoke.updateDB"; //数据修改更新后传到数据显示界面的参数
	public static final String BROADCAST_NAME_ONE = "com.books.daoke.updateDB.one"; //数据修改更新后传到数据显示界面的参数

	/**
	 * 应用私有目录下的存放目录
	 */
	public static final String mSaveDirPath     = "/00book/";
	/**
	 * Sent as the tversion query parameter on every download; the field is not final, so a change
	 * affects only downloads added afterwards.
	 */
	public static String tversion = "20200331";
	
    /**
     * 文件存放绝对路径<br><br>
     * 
     * @param filePath ：文件的存放相对路劲
     * @param fileUrl : 文件的url
     * @param listener : 下载监听器
     * @return DownloadController : 文件下载控制器
     */
    public static FileDownloader.DownloadController loadSDCardFileWithProgress(Context context, String filePath, String fileUrl, String bookSize, Listener<Void> listener) {
        // 获得下载器
        FileDownloader fileDownloader = null;
        // One downloader instance is kept on the application object and shared by every call after
        // the first.
        if(MainApplication.getInstance().getFileDownloader() == null ){
             fileDownloader = FileLoadEngine.getFileDownloader(context);
             MainApplication.getInstance().setFileDownloader(fileDownloader);
        }else{
            fileDownloader = MainApplication.getInstance().getFileDownloader();
        }

        // The directory is the files directory plus mSaveDirPath; mkdir creates just that last
        // level, and a failure is only logged, so the download is still added.
        File downloadDir = new File(getAppSDCardRootPath());
        //检查文件的存放目录是否存在不存在则创建
        if(!downloadDir.exists()){
        	boolean ok=downloadDir.mkdir();
        	if(!ok)
        		Log.i("---", "mkdir not ok  : "+ getAppSDCardRootPath());
            }
        // 生成下载控制器
        FileDownloader.DownloadController controller = fileDownloader.add(getAppSDCardRootPath()+filePath, fileUrl+"&tversion="+tversion+"&token="+SharePrefUtil.getString(MainApplication.getContext(), "token", ""), listener);

        // The URL passed to add has "&tversion=" and "&token=" appended to fileUrl; with no saved
        // token it ends in "token=" with an empty value.
        return controller;
    }


	/* 应用私有目录下的书籍存放路径 */
	public static String getAppSDCardRootPath() {
		// The File is turned into its path string and "/00book/" is added, so callers can append a
		// bare file name such as a book id directly.
		return MainApplication.getContext().getFilesDir() + mSaveDirPath;
	}

    /**
     * 下载过程中的listener，实现获取下载进度和刷新UI
     * @param downloadTask
     * @return
     */
    public static Listener<Void> getListener(final Context context,final DownloadTask downloadTask) {
        // The returned listener holds the context and task; invalidate runs in both onPreExecute
        // and onFinish so the task can redraw at start and end.
        return new Listener<Void>() {
            @Override
            public void onPreExecute() {
                downloadTask.invalidate();
            };

            @Override
            public void onSuccess(Void response) {
            	NetroidLog.e("---- LoadFileUtils.getAppSDCardRootPath() + downloadTask.storeFileName : " + LoadFileUtils.getAppSDCardRootPath() + downloadTask.storeFileName);
                //解压更新数据库
                unZipAndSaveDb(context,downloadTask);
                // The task leaves the shared list as soon as the unzip thread is started, so the
                // book may still be unpacking after it is gone from the list.
                LinkedList<DownloadTask> mTaskList =  MainApplication.getInstance().getmDownloadList();
                mTaskList.remove(downloadTask);
            	//发送广播通知界面更新
            	Intent mIntent = new Intent(ACTION_NAME);
        		// Receivers get only this fixed text, not the book id, so they must reload their
        		// data themselves.
        		mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
        		LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(mIntent);
        		
            	//广播参数二
            	Intent mintent = new Intent(ACTION_NAME_ONE);
        		LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(mintent);

            }

            @Override
            public void onError(NetroidError error) {
            	 NetroidLog.e(error.getMessage());
            	 System.out.println("error："+error);
                 //删除数据库中的下载记录
                  String  bookId=downloadTask.bookId;
			  	  String userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
			  	  // The row key is bookId, bookType and userId joined with no separator, e.g. "12"
			  	  // + "1" + "7" gives "1217"; it must match how the row was stored.
			  	  String contentId = bookId+downloadTask.bookType+userId;
                  DatabaseConnection connection = new DatabaseConnection(context);
                  connection.deleteBybookId("book", "contentId=?", new String[]{contentId});
                 //提示下载失败
                 ToastUtil.makeText(MainApplication.getContext(), "下载失败！" + error, Toast.LENGTH_SHORT).show();
                 LinkedList<DownloadTask> mTaskList =  MainApplication.getInstance().getmDownloadList();
                 mTaskList.remove(downloadTask);
            }

            @Override
            public void onFinish() {
                downloadTask.invalidate();
            }

            @Override
            public void onProgressChange(final long fileSize, final long downloadedSize) {
                // Every progress update starts its own thread to call the task, so updates leave
                // the downloader's callback thread and are not ordered among themselves.
                new Thread(){
                	@Override
                	public void run() {
                		downloadTask.onProgressChange(fileSize, downloadedSize);
                	}
                }.start();
            }
        };
    }

    /**
     * 下载完成后,解压更新数据库
     * @param context
     * @param downloadTask
     */
    private static void unZipAndSaveDb(final Context context, final DownloadTask downloadTask) {
		// The archive is read from root + bookId and unpacked to root + bookId + bookType +
		// bookId; for book "12" of type "1" that is ".../00book/12" unpacked into
		// ".../00book/12112".
		final StringBuffer tempFilePath = new StringBuffer(getAppSDCardRootPath());
		final String storeFileName = downloadTask.bookId;
		final String srcFilePath = tempFilePath+storeFileName;
		final String unzipfilepath = tempFilePath+ downloadTask.bookId+downloadTask.bookType+ storeFileName;
		// Each archive's password is the fixed prefix followed by the book id in square brackets.
		final StringBuffer password = new StringBuffer("<zip-password-prefix>[").append(downloadTask.bookId).append("]");

		new Thread(){
			public void run() {
				try {
					//解压
					File myfile = new File(srcFilePath);
	                CommonUtil.newUnzip(myfile, unzipfilepath,password.toString());
					//更新文件
					StringBuffer bookTempStr = new StringBuffer(unzipfilepath).append("/book");
					//读取现在的book目录下的文件
					File file = new File(bookTempStr.toString());  
	            	String name = "error";  
		            // Subdirectories are skipped and the first file in listFiles order ending in
		            // .epub, .html or .pdf is taken; if the book folder is missing or holds none,
		            // name stays "error" and that path is encrypted and saved.
		            if(file.exists()  && file.isDirectory()) { // 判断是文件还是目录
				        File[] files = file.listFiles();// 声明目录下所有的文件 files[];  
				        int fileCount = files.length;
				        for (int i = 0; i < fileCount; i++) { // 遍历目录下所有的文件 
				        	if(!files[i].isDirectory()){
				        		String tempName = files[i].getName();
				        		if(tempName.endsWith(".epub")){
				        			name = tempName;
				        			break;
				        		}else if(tempName.endsWith(".html")){
				        			name = tempName;
				        			break;
				        		}else if(tempName.endsWith(".pdf")){
				        			name = tempName;
				        			break;
				        		}
				        	}
				        }
		            }
			        String updateDBFilePath = bookTempStr.append(File.separator).append(name).toString();
			        // The file is encrypted in place before its path is written to the row matched
			        // by the download URL, so the stored path always points at the encrypted file.
			        DatabaseConnection db_Connection = new DatabaseConnection(context);
			        //加密文件
			        FileEncryptAndDecrypt.encrypt(updateDBFilePath, "<file-encryption-key>");    
			        //存进数据库
			        db_Connection.updateBook(downloadTask.url, updateDBFilePath);
			        //解压完后删除文件
			        File deletefile = new File(srcFilePath);
					// Only the downloaded archive is deleted; the unpacked folder stays, since the
					// database now points into it.
					CommonUtil.delete(deletefile);
				} catch ( Exception e) {
					// Any exception skips the remaining steps, yet the finally block still logs
					// "downloadSuccess" and sends both broadcasts, so screens are told to refresh
					// either way.
					return;
				}finally{
					LogUtil.i(LoadFileUtils.class.getSimpleName(), "downloadSuccess, id="+downloadTask.bookId+", path="+srcFilePath);
					//发送广播更新界面
					Intent intent = new Intent(LoadFileUtils.BROADCAST_NAME);
					LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
					//广播
					Intent mintent = new Intent(LoadFileUtils.BROADCAST_NAME_ONE);
					LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(mintent);

				}
			};
		}.start(); 
    }
    
    

}
