/*
 * Stores and reads the app's book records in a SQLite table named "book" through a DatabaseHelper.
 * Each insert helper turns a different source object (shelf entry, detail data, search result,
 * category result, local file) into a row, builds its ContentValues through DatabaseValue, and
 * passes them to insert(). Every public write or query opens the database, does its work and
 * closes it again before returning. queryAllToCursor is the exception: it uses whatever database
 * the caller opened, so it must run between an open call and closeDatabase().
 */
package com.ralritia.books.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BookDetailBean;
import com.ralritia.books.bean.BookDetailsData;
import com.ralritia.books.bean.BookSearchCategoryData;
import com.ralritia.books.bean.BookShelfSearchContent;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.entity.BookShelfEntity;
import com.ralritia.books.download.entity.LocalBook;
import com.ralritia.books.download.entity.NewLocalBook;
import com.ralritia.books.download.entity.SearchCatDetails;
import com.ralritia.books.download.entity.SearchWordBook;
import com.ralritia.books.download.utils.localbook.LocalFile;
import com.ralritia.books.utils.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

public class DatabaseConnection {
    /**
     * Handle from the last open call; closeDatabase() closes this handle, and queryAllToCursor
     * reads through it.
     */
    private SQLiteDatabase db_Database;
    private DatabaseHelper dbHelper = null;

    /**
     * Creates the helper that every open call goes through; no database is opened until a method
     * needs one.
     */
    public DatabaseConnection(Context context) {
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context);
    }

    public void openWritableDatabase() {
        db_Database = dbHelper.getWritableDatabase();
    }

    public void openReadableDatabase() {
        db_Database = dbHelper.getReadableDatabase();
    }

    public void closeDatabase() {
        db_Database.close();
    }

    /**
     * Opens, inserts and closes around a single row, so each insert helper below costs one open
     * and close; the result is the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String db_Table_Name, ContentValues value) {
        openWritableDatabase();
        long rowId = db_Database.insert(db_Table_Name, null, value);
        closeDatabase();
        return rowId;
    }


    public void insertToBook(BookShelfEntity.BookListEntity bookListEntity, boolean isload, String sdpath, String type) {
        // The stored contentId joins three strings, so contentId "123", attachType "epub" and type
        // "1" give "123epub1"; updateBookEndTime and findbookBybookId must be given that joined
        // key. The path fills both the name and the path slots, and isload true is stored as "1",
        // false as "0".
        Book book = new Book(bookListEntity.getPath(), bookListEntity.getContentId() + bookListEntity.getAttachType() + type,
                bookListEntity.getContentName(), bookListEntity.getTitleImg(),
                bookListEntity.getPrice() + "", bookListEntity.getPath(), bookListEntity.getBookSize(),
                bookListEntity.getAttachType(),
                bookListEntity.getBuyTime(), isload == true ? "1" : "0", sdpath, type);
        ContentValues value = DatabaseValue.createContentValues(book);
        insert("book", value);
    }

    /**
     * 书籍详情获取的
     */
    public void DetailinsertToBook(BookDetailsData.DetailsData mDetailsData, boolean isload, String sdpath, String bookid, String type, String endTime) {
        // The key here is bookId + bookid + type, and the title fills both the name and the
        // contentName slots.
        LocalBook localbook = new LocalBook(mDetailsData.getTitle(), mDetailsData.getBookId() + bookid + type,
                mDetailsData.getTitle(), mDetailsData.getTitleImg(),
                mDetailsData.getPrice() + "", mDetailsData.path, mDetailsData.getBookSize(), mDetailsData.booktype,
                mDetailsData.getPubDate(), isload == true ? "1" : "0", sdpath, type, endTime);
        ContentValues value = DatabaseValue.createContentValues2(localbook);
        insert("book", value);
    }


    /**
     * 书籍详情获取的
     */
    public void DetailinsertToBook(BookDetailBean.ContentBean mDetailsData, boolean isload, String sdpath, String bookid, String type, String endTime) {

        // Without at least one epub attachment nothing is written. Otherwise only the first
        // entry's URL and attach type are stored.
        if (mDetailsData.getEpub() == null || mDetailsData.getEpub().isEmpty()) {
            return;
        }

        // Price is always stored as "0" and the publish date as a fixed string, whatever the
        // detail data holds.
        LocalBook localbook = new LocalBook(mDetailsData.getTitle(), mDetailsData.getBookId() + bookid + type,
                mDetailsData.getTitle(), mDetailsData.getTitleImg(),
                0 + "", mDetailsData.getEpub().get(0).getAttachUrl(), mDetailsData.getBookSize(), mDetailsData.getEpub().get(0).getAttachType(),
                "2020-11-29", isload == true ? "1" : "0", sdpath, type, endTime);
        ContentValues value = DatabaseValue.createContentValues2(localbook);
        insert("book", value);
    }

    /**
     * 书籍搜索获取的
     */
    public void insertToBookBySearchword(BookShelfSearchContent.SearchContent SearchContent, boolean isload, String sdpath, String type) {
        // Built like insertToBook: the key is contentId + bookType + type, and the path fills both
        // the name and the path slots.
        SearchWordBook searchWordBook = new SearchWordBook(SearchContent.getPath(), SearchContent.getContentId() + SearchContent.getBookType() + type,
                SearchContent.getContentTitle(), SearchContent.getContentTitleImg(),
                SearchContent.getContentPrice() + "", SearchContent.getPath(), SearchContent.getBookSize(),
                SearchContent.getBookType(), SearchContent.getContentPubDate(), isload ? "1" : "0", sdpath, type);
        ContentValues values = DatabaseValue.createContentValues3(searchWordBook);
        insert("book", values);
    }

    /**
     * 书籍每个类别获取的
     */
    public void insertToBookBySearchCatDetails(BookSearchCategoryData.SearchCategoryData SearchCategory, boolean isload, String sdpath, String type) {
        // Same layout as the search-word row, taken from a category result instead.
        SearchCatDetails searchCatDetails = new SearchCatDetails(SearchCategory.getPath(), SearchCategory.getContentId() + SearchCategory.getBookType() + type,
                SearchCategory.getContentTitle(), SearchCategory.getContentTitleImg(),
                SearchCategory.getContentPrice() + "", SearchCategory.getPath(), SearchCategory.getBookSize(),
                SearchCategory.getBookType(), SearchCategory.getContentPubDate(), isload ? "1" : "0", sdpath, type);
        ContentValues values = DatabaseValue.createContentValues4(searchCatDetails);
        insert("book", values);
    }

    public void insertTolocalBook(LocalFile localFile, boolean isload, String sdpath, String type) {
        // The local id is stored unchanged rather than joined with type, and the file name fills
        // the name, contentName, titleImg and price slots.
        NewLocalBook newlocalbook = new NewLocalBook(localFile.getFileName(), localFile.getLocalbookId(),
                localFile.getFileName(), localFile.getFileName(),
                localFile.getFileName(), localFile.getFilePath(), localFile.getFileSize(), localFile.getBookType(),
                localFile.getDate(), isload ? "1" : "0", sdpath, type);
        ContentValues values = DatabaseValue.createContentValues5(newlocalbook);
        insert("book", values);
    }

    public void updateBook(String path, String sdpath) {
        openWritableDatabase();
        // Straight apostrophes in the storage path become a right single quotation mark before the
        // path is bound, so the stored value can differ from what was passed in.
        String escapedSdpath = sdpath.replace("'", "\u2019");
        // Marks every row with this path as loaded, not just the first, and both values go in as
        // bound arguments.
        db_Database.execSQL("UPDATE book set " + DatabaseValue.table_isload + " = '1'," + DatabaseValue.table_sdpath + " = ? where " + DatabaseValue.table_path + " = ?", new Object[]{escapedSdpath, path});
        closeDatabase();
    }

    public void updateBookEndTime(String endTime, String bookId) {
        openWritableDatabase();
        // Matches on the joined contentId key, so a raw book id updates nothing.
        db_Database.execSQL("UPDATE book set " + DatabaseValue.table_endDate + " = ? where " + DatabaseValue.table_contentId + " = ?", new Object[]{endTime, bookId});
        closeDatabase();
    }


    public String getContentId(String path) {
        String bookid = null;
        openWritableDatabase();
        Cursor curosr = db_Database.rawQuery("select contentId from book where path=?", new String[]{path});
        // Walks all matches, so when several rows share a path the last row's contentId is
        // returned; with no match the result stays null.
        while (curosr.moveToNext()) {
            bookid = curosr.getString(curosr.getColumnIndex("contentId"));

        }

        curosr.close();
        closeDatabase();
        return bookid;
    }

    public boolean findbookBybookId(String bookId) {
        boolean isbook = false;

        openReadableDatabase();

        if (db_Database == null) {
            System.out.println("Onpen data");
        }

        // A row counts only when its isload column is 1; a stored but undownloaded row gives
        // false.
        Cursor curosr = db_Database.rawQuery("select * from book where isload = 1 and contentId=?", new String[]{bookId});

        if (curosr.moveToFirst()) {
            isbook = true;
        }
        curosr.close();

        closeDatabase();


        return isbook;
    }

    public boolean deleteBybookId(String tabel_name, String whereClause, String[] whereArgs) {
        openWritableDatabase();
        // True only when at least one row matched whereClause and whereArgs and was removed.
        boolean deleted = db_Database.delete(tabel_name, whereClause, whereArgs) > 0;
        closeDatabase();
        return deleted;
    }

    /**
     * columns must hold at least 13 column names, in the order read below. A name missing from the cursor
     * gives index -1, and getString then throws. This query is not filtered by userId.
     */
    public List<LocalBook> queryLocalBookBybookType(String[] columns) {

        openReadableDatabase();
        List<LocalBook> booklist = new ArrayList<>();
        List<String> addedPaths = new ArrayList<>();
        // Picks the rows whose bookType is 0, across all users, in table order.
        Cursor curosr = db_Database.rawQuery("select * from book where bookType=0", null);
        while (curosr.moveToNext()) {
            LocalBook book = new LocalBook();
            book.table_name = curosr.getString(curosr.getColumnIndex(columns[0]));
            book.table_contentId = curosr.getString(curosr.getColumnIndex(columns[1]));
            book.table_contentName = curosr.getString(curosr.getColumnIndex(columns[2]));
            book.table_titleImg = curosr.getString(curosr.getColumnIndex(columns[3]));
            book.table_price = curosr.getString(curosr.getColumnIndex(columns[4]));

            book.table_path = curosr.getString(curosr.getColumnIndex(columns[5]));
            book.table_bookSize = curosr.getString(curosr.getColumnIndex(columns[6]));
            book.table_bookType = curosr.getString(curosr.getColumnIndex(columns[7]));
            book.table_buyTime = curosr.getString(curosr.getColumnIndex(columns[8]));
            book.table_isload = curosr.getString(curosr.getColumnIndex(columns[9]));
            book.table_sdpath = curosr.getString(curosr.getColumnIndex(columns[10]));
            book.table_userId = curosr.getString(curosr.getColumnIndex(columns[11]));
            book.table_endDate = curosr.getString(curosr.getColumnIndex(columns[12]));
            // Keeps loaded rows only, and only the first row for each path; later rows with the
            // same path are dropped.
            if (book.table_isload.equals("1") && !addedPaths.contains(book.table_path)) {

                booklist.add(book);
                addedPaths.add(book.table_path);
            }


        }


        curosr.close();

        closeDatabase();


        return booklist;


    }


    public List<Book> queryLoadBookToList(String[] columns) {
        // Passes false, so the result holds downloaded books only.
        return queryLoadBookToList(columns, false);
    }

    /**
     * 查询已下载的书籍到List
     *
     * @return 已下载的书籍集合
     */
    public List<Book> queryLoadBookToList(String[] columns, boolean isSearchList) {
        // This open must come first, because queryAllToCursor uses db_Database without opening it.
        openReadableDatabase();
        List<Book> booklist = new ArrayList<>();

        //根据书籍Path作为条件，判断是否一样
        List<String> addedPaths = new ArrayList<>();
        // Restricted to the current user's rows and given no ordering.
        Cursor curosr = queryAllToCursor("book", columns, null);

        while (curosr.moveToNext()) {
            Book book = new Book();
            book.table_name = curosr.getString(curosr.getColumnIndex(columns[0]));
            book.table_contentId = curosr.getString(curosr.getColumnIndex(columns[1]));
            book.table_contentName = curosr.getString(curosr.getColumnIndex(columns[2]));
            book.table_titleImg = curosr.getString(curosr.getColumnIndex(columns[3]));
            book.table_price = curosr.getString(curosr.getColumnIndex(columns[4]));

            book.table_path = curosr.getString(curosr.getColumnIndex(columns[5]));
            book.table_bookSize = curosr.getString(curosr.getColumnIndex(columns[6]));
            book.table_bookType = curosr.getString(curosr.getColumnIndex(columns[7]));
            book.table_buyTime = curosr.getString(curosr.getColumnIndex(columns[8]));
            book.table_isload = curosr.getString(curosr.getColumnIndex(columns[9]));
            book.table_sdpath = curosr.getString(curosr.getColumnIndex(columns[10]));
            book.table_userId = curosr.getString(curosr.getColumnIndex(columns[11]));
            book.table_endDate = curosr.getString(curosr.getColumnIndex(columns[12]));


            // Which row survives for a duplicated path depends on this flag. Take rows A (isload
            // 0), A (isload 1) and B (isload 1): the search list keeps the first A and B, while
            // the default keeps the second A and B.
            if (isSearchList) {//不判断下载状态，直接添加
                if (!addedPaths.contains(book.table_path)) {
                    booklist.add(book);
                    addedPaths.add(book.table_path);
                }
            } else {
                if (book.table_isload.equals("1") && !addedPaths.contains(book.table_path)) {//是下载的书籍，并且不存在已存入list中
                    booklist.add(book);
                    addedPaths.add(book.table_path);
                }
            }

        }
        curosr.close();

        closeDatabase();
        return booklist;
    }

    /**
     * Returns an open cursor over the caller's open database, so the caller must close the cursor
     * before closeDatabase().
     */
    public Cursor queryAllToCursor(String tabel_name, String[] columns, String order) {
        // The filter value is the stored "userId" preference, with an empty-string default.
        String[] param = new String[]{SharePrefUtil.getString(MainApplication.getContext(), "userId", "")};
        return db_Database.query(tabel_name, columns, "userId=?", param, null, null, order, null);
    }


}
