/*
 * Shows bookshelf search results as rows with cover, title, author, ISBN and date, plus a check
 * box that starts a book's download. Each bind looks the book up in the download database by its
 * id string joined with the user id, and sets the box from the result. Any toggle of the box
 * repeats that lookup. A book already found keeps the box checked. Otherwise the network status
 * and the "ischeck" preference decide whether to refuse, start at once or ask in a dialog. The
 * download itself runs in BookSearchForNameListener, which stores the book in the database and
 * adds a task to the application-wide download list.
 */
package com.ralritia.books.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.along.mobile.netroid.toolbox.FileDownloader;
import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.BookShelfSearchContent;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.utils.DownloadTask;
import com.ralritia.books.download.utils.LoadFileUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedList;
import java.util.List;

public class BookShelfSearchContentAdapter extends MyBaseAdapter<BookShelfSearchContent.SearchContent> {
    private BitmapUtils utils;
    /**
     * Reread from preferences on every bind, defaulting to an empty string, and appended to the
     * book string to form the database key the box is checked against.
     */
    private String userId;

    public BookShelfSearchContentAdapter(Context context, List<BookShelfSearchContent.SearchContent> models) {
        super(context, models);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The user id and the image loader are rebuilt on every call, so a changed stored user id
        // takes effect on the next bind; covers show the book background while they load.
        userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        this.utils = new BitmapUtils(context);
        utils.configDefaultLoadingImage(R.drawable.common_book_background);
        final Holder holder;
        // Views are inflated and looked up only when there is nothing to recycle; a recycled row
        // reuses the Holder kept as its tag.
        if (convertView == null) {
            convertView = setContentView(R.layout.item_clude, R.layout.item_clude_ar);
            holder = new Holder();
            holder.contentTitle = (TextView) convertView.findViewById(R.id.textView_title);
            holder.contentAuthor = (TextView) convertView.findViewById(R.id.tv_cloud_author);
            holder.contentIsbn = (TextView) convertView.findViewById(R.id.tv_cloud_isbn);
            holder.contentPubDate = (TextView) convertView.findViewById(R.id.tv_cloud_date);
            holder.contentTitleImg = (ImageView) convertView.findViewById(R.id.iv_cloud_pic);
            holder.cb_download = (CheckBox) convertView.findViewById(R.id.cb_download);
            holder.icon_audio_view = (ImageView) convertView.findViewById(R.id.icon_audio_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final BookShelfSearchContent.SearchContent data = models.get(position);
        // Only items whose model equals 14 show the audio icon; every other value hides it, which
        // also clears an icon left on a recycled row.
        if (data.model == 14) {
            holder.icon_audio_view.setVisibility(View.VISIBLE);
        } else {
            holder.icon_audio_view.setVisibility(View.GONE);
        }
        holder.contentTitle.setText(CommonUtil.isStringEmpty(data.getContentTitle()));
        holder.contentAuthor.setText(CommonUtil.isStringEmpty(data.getContentAuthor()));
        holder.contentIsbn.setText(CommonUtil.isStringEmpty(data.getContentIsbn() == null ? "" : data.getContentIsbn()));
        holder.contentPubDate.setText(CommonUtil.isStringEmpty(data.getContentPubDate()));
        utils.display(holder.contentTitleImg, CommonUtil.isStringEmpty(data.getContentTitleImg() + "?h=300"));
        DatabaseConnection db_Connection = new DatabaseConnection(context);
        // The lookup key is this string followed by userId, so the same book is tracked separately
        // for each user; with no stored user the key is just the book string.
        String bookId = String.valueOf(data.getContentId() + data.getBookType());
        boolean falg = db_Connection.findbookBybookId(bookId + userId);
        // The checked state is reset from the database on every bind, because a recycled view
        // would otherwise keep the previous row's state. The previous row's listener is removed
        // first, so setting the state does not run it with that row's book.
        holder.cb_download.setOnCheckedChangeListener(null);
        if (falg) {
            holder.cb_download.setChecked(true);
        } else {
            holder.cb_download.setChecked(false);
        }
        // A new listener is made on each bind and captures this row's data, holder and position,
        // so it acts on the item last bound to this view.
        holder.cb_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The database is queried again at toggle time, so a book stored since the row was
                // bound is seen here.
                String bookId = String.valueOf(data.getContentId() + data.getBookType());
                DatabaseConnection db_Connection = new DatabaseConnection(context);
                boolean falg = db_Connection.findbookBybookId(bookId + userId);
                // Setting the box checked again from inside this callback calls it once more only
                // if the state actually changed, and that second call takes this branch again and
                // stops.
                if (falg) {
                    // A listener left by an earlier tick would download again, so it is dropped.
                    holder.cb_download.setOnClickListener(null);
                    holder.cb_download.setChecked(true);
                    ToastUtil.makeText(context, R.string.You_have_to_download_the_book, Toast.LENGTH_SHORT).show();
                } else {
                    // Only read when the network status is neither 0 nor 1.
                    boolean state = SharePrefUtil.getBoolean(MainApplication.getContext(), "ischeck", false);
                    int status = CommonUtil.isNetworkAvailable(MainApplication.getContext());
                    // Status 0 only shows a toast and starts nothing; status 1 downloads at once;
                    // any other status downloads at once when "ischeck" is true and otherwise asks
                    // first.
                    if (status == 0) {
                        ToastUtil.makeText(context, R.string.currently_there_is_no_network_please_link_to_the_network_after_artificial_, Toast.LENGTH_SHORT).show();
                    } else if (status == 1) {
                        // CompoundButton toggles before it calls its click listener, so a click
                        // listener set during the toggle runs at the end of this same tap and
                        // starts the download.
                        holder.cb_download.setOnClickListener(new BookSearchForNameListener(holder.cb_download, models.get(position), position));
                        holder.cb_download.setChecked(true);
                    } else {
                        if (state) {
                            holder.cb_download.setOnClickListener(new BookSearchForNameListener(holder.cb_download, models.get(position), position));
                            holder.cb_download.setChecked(true);
                        } else {
                            // The dialog path sets no click listener on the box; the positive
                            // button calls a fresh listener's onClick directly with the box as the
                            // view, which passes its id check.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(MainApplication.getContext().getString(R.string.the_current_state_is_not_wifi_network_whether_to_download_));
                            builder.setPositiveButton(MainApplication.getContext().getString(R.string.continues), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The tap has already ended, so the download starts here.
                                    new BookSearchForNameListener(holder.cb_download, models.get(position), position).onClick(holder.cb_download);
                                    holder.cb_download.setChecked(true);
                                }
                            }).setNegativeButton(MainApplication.getContext().getString(R.string.cancel_cancel), new DialogInterface.OnClickListener() {
                                // Cancelling starts nothing.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                        }

                    }

                }
            }
        });
        return convertView;
    }

    /**
     * Starts the download for one row, once. It keeps the row's position and item as they were
     * when it was created.
     */
    class BookSearchForNameListener implements View.OnClickListener {
        /**
         * Index into models taken at creation; onClick reads the item to download from models at
         * this index, so the list must still hold it when the tap arrives.
         */
        private int position;
        /**
         * Used only for the database record; everything else is read from models at the stored
         * position.
         */
        private BookShelfSearchContent.SearchContent SearchContent;
        private CheckBox cb_download;

        BookSearchForNameListener(CheckBox cb_download, BookShelfSearchContent.SearchContent SearchContent, int position) {
            this.position = position;
            this.SearchContent = SearchContent;
            this.cb_download = cb_download;
        }

        @Override
        public void onClick(View v) {
            // Acts only for the box it was made for; a click on any other view does nothing.
            int vid = v.getId();
            if (vid == cb_download.getId()) {
                // One download per tap: the listener removes itself, so a later tap on this box
                // (or on a recycled row) does not download this book again.
                cb_download.setOnClickListener(null);
                // The new task is appended to this shared list and the list is set back once its
                // download has started.
                LinkedList<DownloadTask> mTaskList = MainApplication.getInstance().getmDownloadList();
                // Only an item whose has-download flag is exactly "1" is fetched; any other value
                // shows a no-resource toast instead.
                if (models.get(position).getHasDownLoad().equals("1")) {
                    ToastUtil.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
                    String title = models.get(position).getContentTitle();
                    // If any field the task needs is null, the method returns after the toast; the
                    // listener is already removed, so it will not retry on a later tap.
                    if (title == null || models.get(position).getPath() == null || models.get(position).getContentId() == null || models.get(position).getBookSize() == null) {
                        System.out.println("下载的必要条件有空！");
                        return;
                    }
                    String booksize = models.get(position).getBookSize();//下载的大小
                    // Keeps all but the last character of the size string, e.g. a value of length
                    // 5 keeps its first 4.
                    booksize = booksize.substring(0, models.get(position).getBookSize().length() - 1);
                    DownloadTask downloadTask = new DownloadTask(context, title,
                            models.get(position).getPath(), models.get(position).getContentTitleImg(), models.get(position).getContentAuthor(), models.get(position).getContentId(), models.get(position).getBookType(), booksize);
                    DatabaseConnection db_Connection = new DatabaseConnection(context);
                    // The book is stored for this user before the transfer starts.
                    db_Connection.insertToBookBySearchword(SearchContent, false, "", userId);
                    FileDownloader.DownloadController downloadController;
                    // Starts the transfer to the task's file name with progress reported to a
                    // listener built for this task; the returned controller is kept on the task so
                    // it can be reached later through the download list.
                    downloadController = LoadFileUtils.loadSDCardFileWithProgress(context, downloadTask.storeFileName, downloadTask.url, downloadTask.bookSize, LoadFileUtils.getListener(context, downloadTask));
                    downloadTask.setController(downloadController);
                    mTaskList.add(downloadTask);
                    MainApplication.getInstance().setmDownloadList(mTaskList);
                } else {
                    ToastUtil.makeText(context, R.string.the_book_no_reources, Toast.LENGTH_SHORT).show();
                }
            }


        }

    }

    /**
     * Row views looked up once when a row is inflated and stored as its tag; contentPrice is never
     * looked up in getView.
     */
    class Holder {
        TextView contentTitle;
        TextView contentAuthor;
        TextView contentIsbn;
        TextView contentPubDate;
        TextView contentPrice;
        ImageView contentTitleImg;
        ImageView icon_audio_view;
        CheckBox cb_download;

    }
}
