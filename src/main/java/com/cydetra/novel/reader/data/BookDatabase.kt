/*
 * Stores reading progress in SQLite, one row per book, with the whole Book kept as Gson JSON. A
 * single helper instance is shared across the process through get(), and BookDao reads and writes
 * through it. Only bookId and userId get their own columns.
 */
package com.cydetra.novel.reader.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import config.AppState
import com.cydetra.novel.reader.data.db.entity.Book
import com.cydetra.novel.reader.ext.GSON

/**
 * 本地书库（SQLite）：每本书一行，存阅读进度
 */
class BookDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "book.db", null, 1) {
    val bookDao = BookDao()

    override fun onCreate(db: SQLiteDatabase) {
        // bookId is the primary key, so there is one row per book whatever the user.
        db.execSQL("CREATE TABLE book (bookId INTEGER PRIMARY KEY, userId TEXT, json TEXT NOT NULL)")
    }

    /**
     * Empty; the helper declares version 1, so this never runs while that stays.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    inner class BookDao {
        /** 有则替换 */
        fun insert(book: Book) {
            val values = ContentValues().apply {
                put("bookId", book.bookId)
                put("userId", book.userId)
                put("json", GSON.toJson(book))
            }
            // Replaces the row on a bookId clash, so saving the same book again overwrites its
            // progress.
            writableDatabase.insertWithOnConflict("book", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /**
         * Returns null when no row matches; only the JSON column is read back.
         */
        fun get(bookId: Long): Book? = readableDatabase.rawQuery("SELECT json FROM book WHERE bookId = ?", arrayOf(bookId.toString())).use {
            if (it.moveToFirst()) GSON.fromJson(it.getString(0), Book::class.java) else null
        }
    }

    companion object {
        @Volatile
        private var instance: BookDatabase? = null

        /**
         * Double-checked locking. The volatile read skips the lock once the helper exists, and the
         * second check inside stops two threads from both creating one.
         */
        fun get(): BookDatabase = instance ?: synchronized(this) { instance ?: BookDatabase(AppState.context).also { instance = it } }
    }
}
