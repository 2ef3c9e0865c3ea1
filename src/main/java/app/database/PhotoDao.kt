/*
 * Reads and writes rows of the photo table through a PhotoDatabase and maps each row to and from a
 * PhotoDaoBean. values builds the column map that insert and update use, and read turns the
 * cursor's current row back into a bean. Both must name the same columns the table declares, or
 * read throws on a missing column. Every method opens the helper's database on the calling thread
 * and returns the platform's result: a new row id, or the count of rows changed or deleted.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import app.database.bean.PhotoDaoBean

/**
 * 文档记录的增删改查, 值都以参数传入。
 */
class PhotoDao(private val database: PhotoDatabase) {

    /**
     * id is not in values, so the table assigns a fresh one on every insert. The call returns -1
     * if SQLite rejects the row.
     */
    fun insert(bean: PhotoDaoBean): Long =
        database.writableDatabase.insert("photo", null, values(bean))

    /**
     * Matches on bean.id and returns 0 when no row has that id.
     */
    fun update(bean: PhotoDaoBean): Int =
        database.writableDatabase.update("photo", values(bean), "id = ?", arrayOf(bean.id.toString()))

    fun delete(bean: PhotoDaoBean): Int =
        database.writableDatabase.delete("photo", "id = ?", arrayOf(bean.id.toString()))

    /**
     * Sorts newest first by file_id and breaks ties by the higher id. use closes the cursor even
     * if read throws.
     */
    fun queryAll(): MutableList<PhotoDaoBean> =
        database.readableDatabase.query("photo", null, null, null, null, null, "file_id DESC, id DESC").use { cursor ->
            val list = mutableListOf<PhotoDaoBean>()
            while (cursor.moveToNext()) list.add(read(cursor))
            list
        }

    fun query(id: Int): PhotoDaoBean? =
        database.readableDatabase.query("photo", null, "id = ?", arrayOf(id.toString()), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) read(cursor) else null
        }

    /**
     * isSelected is neither written here nor read back in read, so selection state never reaches
     * the table.
     */
    private fun values(bean: PhotoDaoBean) = ContentValues().apply {
        put("name", bean.name)
        put("is_folder", if (bean.isFolder) 1 else 0)
        put("children_json", bean.childrenJson)
        put("paths_json", bean.pathsJson)
        put("type", bean.type)
        put("depth", bean.depth)
        put("card_type", bean.cardType)
        put("file_id", bean.fileId)
        put("modified_time", bean.modifiedTime)
    }

    private fun read(cursor: Cursor) = PhotoDaoBean().apply {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        isFolder = cursor.getInt(cursor.getColumnIndexOrThrow("is_folder")) == 1
        childrenJson = cursor.getString(cursor.getColumnIndexOrThrow("children_json"))
        pathsJson = cursor.getString(cursor.getColumnIndexOrThrow("paths_json"))
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth"))
        cardType = cursor.getString(cursor.getColumnIndexOrThrow("card_type"))
        fileId = cursor.getLong(cursor.getColumnIndexOrThrow("file_id"))
        modifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow("modified_time"))
    }
}
