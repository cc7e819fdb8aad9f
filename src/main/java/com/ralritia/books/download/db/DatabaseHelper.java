/*
 * Opens the downloaded-books database and builds its single table from DatabaseValue's column
 * array, so the table's columns follow that array.
 */
package com.ralritia.books.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载图书数据库，只有一张 "book" 表
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "books.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE book (");
		for (int i = 0; i < DatabaseValue.columns_table_book.length; i++) {
			// Every column is TEXT, and the comma is skipped before the first one, giving "CREATE
			// TABLE book (name TEXT, contentId TEXT, ...)".
			sql.append(i == 0 ? "" : ", ").append(DatabaseValue.columns_table_book[i]).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows, then rebuilds it.
		db.execSQL("DROP TABLE IF EXISTS book");
		onCreate(db);
	}
}
