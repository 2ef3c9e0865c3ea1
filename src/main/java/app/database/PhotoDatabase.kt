/*
 * Opens photo.db at schema version 1 and creates the single photo table on first open. Every
 * column except the auto-increment id is NOT NULL, so beans written through PhotoDao must carry
 * non-null text in name, children_json, paths_json and card_type.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 文档记录的 SQLite 库。
 */
class PhotoDatabase(context: Context) : SQLiteOpenHelper(context, "photo.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE photo (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "is_folder INTEGER NOT NULL, children_json TEXT NOT NULL, paths_json TEXT NOT NULL, " +
                "type INTEGER NOT NULL, depth INTEGER NOT NULL, card_type TEXT NOT NULL, " +
                "file_id INTEGER NOT NULL, modified_time INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
