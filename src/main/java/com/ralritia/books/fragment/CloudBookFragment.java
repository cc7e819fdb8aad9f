/*
 * Shows the books downloaded to the device as a pull-to-refresh grid, and shows the rl_root layout
 * instead when no userId is stored or the database has no books. initData runs a fresh query and
 * builds a new adapter and new listeners each time it is called. It is called from onStart, from a
 * pull-down, at once on the BROADCAST_NAME_ONE local broadcast, and from a VIEW_STATE message sent
 * 7 seconds after either the isLoadAc flag is seen in onResume or an ACTION_NAME_ONE broadcast
 * arrives. A tap checks the book's end date, decrypts a marked file into a temporary path, and
 * opens type "4" in FBReader or type "2" in MuPDFActivity; a long press deletes the database row,
 * the file and the book's language entry. Both receivers are registered in onCreateView and
 * removed in onDestroyView.
 */
package com.ralritia.books.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseFragment;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.db.DatabaseValue;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.utils.FileEncryptAndDecrypt;
import com.ralritia.books.download.utils.LanTypeUtils;
import com.ralritia.books.module.statistical.StatisticalHelper;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class CloudBookFragment extends BaseFragment {
    Activity activity;

    private View mView;

    private RelativeLayout rl_root;

    private PullToRefreshGridView gv_bookshelf;

    /**
     * Assigned from getActivity() in onCreateView; initData uses it for the database connection,
     * cell inflation and dialogs.
     */
    Context context;
    private String userId;// 用户ID

    /**
     * Replaced on each initData call that finds books; the delete handler notifies whichever
     * adapter initData assigned last.
     */
    private BaseAdapter mAdapter;

    /**
     * Local broadcast action that shows a success toast and reloads the shelf at once, with no
     * delay.
     */
    public static final String BROADCAST_NAME_ONE = "com.books.daoke.updateDB.one";
    /**
     * Local broadcast action that reloads the shelf 7 seconds after it is received.
     */
    public static final String ACTION_NAME_ONE = "com.books.daoke.gk.one";
    /**
     * Rebuilt on every load that finds books; each adapter's getView reads this field when it
     * draws a cell, so it uses the latest instance.
     */
    private BitmapUtils utils;
    /**
     * Starts true so the first tap is accepted; the tap handler clears it while a book is being
     * opened.
     */
    private boolean isItemOnClick = true;
    // 触发重新初始化界面的消息标识
    private int VIEW_STATE = 100;
    /**
     * Used only to post onRefreshComplete, so the call runs after the refresh callback has
     * returned.
     */
    private Handler mHandler = new Handler();

    /**
     * Created with the looper of the thread that constructs the fragment, so the background
     * threads' VIEW_STATE messages run initview and initData on that thread rather than on the
     * sleeping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Views are looked up again before the reload; any other message code is ignored.
            if (msg.what == VIEW_STATE) {
                initview();
                initData();
            }
        }
    };

    /**
     * Puts userId under the "userId" key that onCreate reads back; this is an instance method that
     * returns a new fragment, not this one.
     */
    public CloudBookFragment newInstance(String userId) {
        CloudBookFragment cloudbook = new CloudBookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        cloudbook.setArguments(bundle);
        return cloudbook;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created without newInstance, and userId then
        // stays null.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = setConView(R.layout.activity_bookshelf, R.layout.activity_bookshelf_ar);

        // Registered each time a view is created and removed in onDestroyView, so each
        // registration lasts as long as one view.
        registerupdatedbBoradcastReceiver();
        registerBoradcastReceiver();

        context = getActivity();

        // initview must run before setPullListViewOnRefresh, which uses gv_bookshelf; no data is
        // loaded here, because onStart does that.
        initview();
        setPullListViewOnRefresh();
        return mView;
    }

    // 设置下拉刷新
    private void setPullListViewOnRefresh() {
        // Only pull-down is enabled, so the pull-up callback below is left empty.
        gv_bookshelf.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The arguments (true, false) pick the header labels only, which are the ones shown for a
        // pull from the start.
        ILoadingLayout startLabels = gv_bookshelf.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
        startLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_normal));
        gv_bookshelf.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The reload runs synchronously on this thread, querying the database before the
                // refresh indicator is closed.
                initData();
                // 结束下拉刷新状态
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gv_bookshelf.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
    }

    // 初始布局
    private void initview() {
        gv_bookshelf = (PullToRefreshGridView) mView.findViewById(R.id.gv_bookshelf);
        rl_root = (RelativeLayout) mView.findViewById(R.id.rl_root);

    }

    /**
     * Reloads every time the fragment starts, so books downloaded or deleted while it was hidden
     * show up.
     */
    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as soon as it is seen, so one set of the flag gives exactly one
        // delayed reload.
        boolean isLoadAc = SharePrefUtil.getBoolean(MainApplication.getContext(), "isLoadAc", false);

        if (isLoadAc) {
            SharePrefUtil.saveBoolean(MainApplication.getContext(), "isLoadAc", false);

            // The thread sleeps 7000 ms and then sends VIEW_STATE; the send is in finally, so an
            // interrupted sleep still triggers the reload, only sooner.
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(VIEW_STATE);
                    }
                }
            }.start();
        }

    }

    /**
     * 注册本地广播，收到后延时刷新界面
     **/
    public void registerBoradcastReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME_ONE);
        // 注册广播
        broadcastManager.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Same 7-second delayed reload as the isLoadAc path in onResume.
            if (action.equals(ACTION_NAME_ONE)) {
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            handler.sendEmptyMessage(VIEW_STATE);
                        }
                    }
                }.start();

            }
        }
    };

    // 从数据库中查询下载到本地的书本信息，然后显示下载的图书
    private void initData() {
        // 从本地缓存中获取userId
        String userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        // 判断userid是否为空
        if (!TextUtils.isEmpty(userId)) {
            // A new connection is opened on every call. The list is final because the adapter and
            // both listeners capture this list, and a later reload does not change it.
            DatabaseConnection db_Connection = new DatabaseConnection(context);
            final List<Book> books = db_Connection.queryLoadBookToList(DatabaseValue.columns_table_book);
            Log.e("lzy==从数据库中查询已经下载的文件", new Gson().toJson(books));
            // A non-empty result shows the grid and hides rl_root; an empty result does the
            // reverse in the else branch below.
            if (!books.isEmpty()) { // 数据库中的数据不为空

                //utils图片加载
                utils = new BitmapUtils(MainApplication.getContext());
                //loading的占位图片
                utils.configDefaultLoadingImage(R.drawable.common_book_background);

                gv_bookshelf.setVisibility(View.VISIBLE);
                rl_root.setVisibility(View.GONE);

                // Counts, items and ids all come straight from the captured list, and the id is
                // just the position.
                mAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return books.size();
                    }

                    @Override
                    public Book getItem(int position) {
                        return books.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // A recycled cell is reused as it is; every field is set again below, so
                        // no value from an earlier book is kept.
                        if (convertView == null) {
                            convertView = View.inflate(context, R.layout.item_main, null);
                        }
                        Book book = getItem(position);

                        // The "?h=300" suffix is appended before CommonUtil.isStringEmpty is
                        // called, so the string it checks always ends with that suffix.
                        ImageView imageView_tou = (ImageView) convertView.findViewById(R.id.imageView_tou);
                        TextView tv_booktype = (TextView) convertView.findViewById(R.id.tv_booktype);

                        //利用utils加载封面图片
                        utils.display(imageView_tou, CommonUtil.isStringEmpty(book.table_titleImg+"?h=300"));

                        // Type "4" gets the epub badge and "2" the pdf badge; other types get
                        // none, so a reused cell does not keep an earlier book's badge.
                        if (books.get(position).table_bookType.equals("4")) {
                            tv_booktype.setBackgroundResource(R.drawable.thatbooks_type_epub);
                        } else if (books.get(position).table_bookType.equals("2")) {
                            tv_booktype.setBackgroundResource(R.drawable.thatbooks_type_pdf);
                        } else {
                            tv_booktype.setBackgroundResource(0);
                        }


                        return convertView;
                    }
                };
                // The grid gets the new adapter, and notifyDataSetChanged asks it to draw the rows
                // again.
                gv_bookshelf.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                // 单击事件
                gv_bookshelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Kept across taps on this listener; each tap that finds the file sets it in
                    // the try or catch block before the finally block reads it.
                    private String decrypt;

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {

                        //versionid和contentid需要去掉后面的userID保存到统计日志报告
                        final Book book = books.get(arg2);

                        // Any nonzero result from CommonUtil.isNetworkAvailable counts as online,
                        // and only then are the end time refreshed and the read reported.
                        int flag = CommonUtil.isNetworkAvailable(MainApplication.getContext());
                        // Strips the type and user suffix from contentId; see getRealBookId for a
                        // worked example.
                        String realBookId = getRealBookId(book);
                        //有网络时更新
                        if (flag != 0) {
                            //动态更新endTime
                            TBUtils.updateBookEndTime(context, realBookId, book.table_contentId, new TBUtils.UpdateListener() {
                                @Override
                                public void onUpdateEndTime(String endTime) {
                                    book.table_endDate = endTime;
                                }
                            });

                            //日志报告
                            StatisticalHelper.report("readBook", realBookId);
                        }

                        //判断阅读权限
                        long curTime = System.currentTimeMillis();
                        Log.e("lzy", "book.table_endDate ＝ " + book.table_endDate + " curTime = " + curTime);
                        // Both timestamps are formatted as yyyyMMdd and parsed as integers.
                        // Eight-digit numbers in this form sort the same way as the days they
                        // stand for, so the comparison works by whole days.
                        String format = "yyyyMMdd";
                        String saveTimeStr = TBUtils.timeStamp2Date(book.table_endDate, format);
                        String curTimeStr = TBUtils.timeStamp2Date(curTime + "", format);
                        Log.e("lzy", "book.table_endDate ＝ " + saveTimeStr + " curTime = " + curTimeStr);

                        // An empty end date skips the check and the book opens. A book whose end
                        // day is today still opens; only a day strictly before today shows the
                        // expired toast.
                        if (!TextUtils.isEmpty(book.table_endDate) && Integer.parseInt(saveTimeStr) < Integer.parseInt(curTimeStr)) {
                            Toast.makeText(context, R.string.dingyue_guoqi, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Blocks repeat taps while a book is being opened. Every path sets it back
                        // to true, whether it starts a reader or opens nothing.
                        if (isItemOnClick) {
                            isItemOnClick = false;

                            // The stored path must point to an existing regular file; a directory
                            // or a missing path goes to the else branch below.
                            File isfile = new File(books.get(arg2).table_sdpath);
                            if (isfile.isFile() && isfile.exists()) {

                                String table_contentName = books.get(arg2).table_contentName;
                                // Each book has one temporary file under files/books: a later open
                                // of the same book writes over it, so copies do not pile up. The
                                // reader reads the file when it opens, so it is kept until then.
                                String contentId = books.get(arg2).table_contentId;
                                String temporaryPath = context.getFilesDir().getAbsolutePath() + "/books/" + contentId + ".epub";
                                try {
                                    // 加密文件先解密到临时路径
                                    String key = FileEncryptAndDecrypt.readFileLastByte(books.get(arg2).table_sdpath, 6);
                                    // Only a file whose key, read with length 6, equals this
                                    // marker is decrypted into temporaryPath, and decrypt then
                                    // holds what FileEncryptAndDecrypt.decrypt returns. Any other
                                    // file is opened from its stored path.
                                    if (key != null && key.equals("docldm")) {
                                        decrypt = FileEncryptAndDecrypt.decrypt(books.get(arg2).table_sdpath, temporaryPath, 6);
                                    } else {
                                        decrypt = books.get(arg2).table_sdpath;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // 读取或解密失败：不再打开上次点击留下的路径
                                    decrypt = null;
                                } finally {
                                    // This block runs after both the success path and the catch
                                    // block, so decrypt is either a path or null here.
                                    String booktype = books.get(arg2).table_bookType;
                                    Log.e("CloudBook","booktype====="+booktype);

                                    // Type "4" opens in FBReader with the book id and its stored
                                    // language type; type "2" opens in MuPDFActivity with the path
                                    // passed both as data and as the "readpath" extra. A book that
                                    // could not be read or decrypted opens nothing.
                                    if (decrypt == null) {
                                        isItemOnClick = true;
                                        ToastUtil.makeText(context, R.string.no_readingfile, Toast.LENGTH_SHORT).show();
                                    } else if (booktype.equals("4")) { // epub
                                        String localpath = decrypt;
                                        Log.e("CloudBook","localpath====="+localpath);

                                        String bookId = books.get(arg2).table_contentId;
                                        Log.e("CloudBook","bookId====="+bookId);
                                        // The language type is looked up by the real book id; a
                                        // book with no stored entry gets null and passes it as the
                                        // extra.
                                        String lanTypeX = LanTypeUtils.getInstance().sLanTypeMap.get(realBookId);
                                        Log.e("CloudBook","lanTypeX====="+lanTypeX);

                                        // Built with the application context, while the PDF branch
                                        // uses the fragment's context.
                                        Intent i = new Intent(MainApplication.getContext(), FBReader.class);
                                        i.setAction(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(localpath));
                                        i.putExtra("bookId",bookId);
                                        i.putExtra("lanTypeX",lanTypeX);
                                        startActivity(i);

                                        isItemOnClick = true;
                                    } else if (booktype.equals("2")) {

                                        String readpath = decrypt;
                                        Uri uri = Uri.parse(readpath);

                                        // The "sourceFlag" extra is passed with a fixed value, and
                                        // the reader gets the same path through the data Uri and
                                        // through "readpath".
                                        Intent intent = new Intent(context, MuPDFActivity.class);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        intent.putExtra("readpath", readpath);
                                        intent.putExtra("sourceFlag", "00000");

                                        startActivity(intent);
                                        isItemOnClick = true;
                                    } else {
                                        // 其他类型没有阅读器可打开，也要放开点击
                                        isItemOnClick = true;
                                    }
                                }

                            } else {
                                // A missing file releases the tap flag at once and shows the same
                                // no-file toast as a failed decrypt.
                                isItemOnClick = true;
                                ToastUtil.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.no_readingfile), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                gv_bookshelf.setVisibility(View.GONE);
                rl_root.setVisibility(View.VISIBLE);
            }
            // 长按弹出对话框
            GridView refreshableView = gv_bookshelf.getRefreshableView();
            refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The file to delete is the book's stored file.
                    final String sdpath = books.get(position).table_sdpath;
                    final String bookId = books.get(position).table_contentId;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.do_you_want_to_delete_this_book_called_a_);
                    builder.setPositiveButton(getString(R.string._delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseConnection db_Connection = new DatabaseConnection(context);

                            // The row is deleted by contentId from the "book" table; the file, the
                            // view and the language entry are changed only when the database
                            // delete succeeds.
                            boolean result = db_Connection.deleteBybookId("book", "contentId=?", new String[]{bookId});
                            if (result) {
                                File deletefile = new File(sdpath);
                                CommonUtil.delete(deletefile);
                                // initData builds a new adapter over a fresh query; the books list
                                // captured by this listener is the old one, so books.get(position)
                                // below still returns the deleted book.
                                initData();
                                // If the reload found no books, initData assigned no new adapter,
                                // so this notifies the previous one.
                                mAdapter.notifyDataSetChanged();
                                ToastUtil.makeText(context, getString(R.string.success_to_delete), Toast.LENGTH_SHORT).show();

                                //删除语言
                                String realBookId = getRealBookId(books.get(position));
                                LanTypeUtils.getInstance().sLanTypeMap.remove(realBookId);
                                LanTypeUtils.getInstance().saveToSp();
                                Log.i("xiao", "remove local, " + realBookId);
                            } else {
                                ToastUtil.makeText(context, getString(R.string.failed_to_delete), Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; nothing is deleted.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // Returning true marks the long press as handled, so the grid does not treat
                    // it as a tap as well.
                    return true;
                }
            });

        } else { // userId为空
            gv_bookshelf.setVisibility(View.GONE);
            rl_root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册数据库更新广播，收到后刷新书架
     **/

    public void registerupdatedbBoradcastReceiver() {
        // Paired with registerBoradcastReceiver; both are called from onCreateView and use the
        // same activity's LocalBroadcastManager.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BROADCAST_NAME_ONE);
        // 注册广播
        broadcastManager.registerReceiver(mupdatedbBroadcastReceiver, mIntentFilter);
    }

    private BroadcastReceiver mupdatedbBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BROADCAST_NAME_ONE)) {
                // The toast is shown before the reload, and it uses the application context.
                ToastUtil.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string._success_), Toast.LENGTH_SHORT).show();
                initData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are set when the fragment is constructed, so both null checks pass and
        // each is unregistered when its view is destroyed.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (mBroadcastReceiver != null) {
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        if (mupdatedbBroadcastReceiver != null) {
            broadcastManager.unregisterReceiver(mupdatedbBroadcastReceiver);
        }
    }

    // 去掉contentId末尾的userId和图书类型，得到真实图书ID
    private String getRealBookId(Book book) {
        String contentId = book.table_contentId;
        String userId = book.table_userId;
        String bookType = book.table_bookType;
        // contentId is expected to be the real id, then the book type, then the userId. With
        // contentId "9874u1", userId "u1" and type "4", lastIndexOf gives 4; 4 minus 1 gives 3,
        // and substring(0, 3) returns "987". If userId does not occur in contentId, lastIndexOf
        // returns -1, the end index is negative, and substring throws
        // StringIndexOutOfBoundsException.
        int endPosition = contentId.lastIndexOf(userId);
        String realBookId = contentId.substring(0, endPosition - bookType.length());
        return realBookId;
    }
}
