/*
 * Keeps recording metadata in one SQLite table keyed by an auto-increment id. insert writes a bean
 * and copies the new row id into it, and update and delete match on that id, so a bean must come
 * from insert or a query before either is used. Reads map columns by position into
 * ScreenRecordBean, newest time first, and the companion keeps one helper per application context.
 */
package com.solneto.screencapture.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.solneto.xbqcore.utils.PublicUtils

/**
 * 录屏记录的数据库
 */
class ScreenRecordDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "screen_record.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE screen_record (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, " +
                "name TEXT NOT NULL, duration INTEGER, size INTEGER, width INTEGER, height INTEGER, time INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(bean: ScreenRecordBean): ScreenRecordBean {
        // insertOrThrow throws instead of returning -1, so a returned bean carries a real row id.
        bean.id = writableDatabase.insertOrThrow("screen_record", null, values(bean))
        return bean
    }

    fun update(bean: ScreenRecordBean) {
        writableDatabase.update("screen_record", values(bean), "id = ?", arrayOf(bean.id.toString()))
    }

    fun delete(bean: ScreenRecordBean) {
        writableDatabase.delete("screen_record", "id = ?", arrayOf(bean.id.toString()))
    }

    /**
     * With duplicate paths the newest row wins by time, then by higher id.
     */
    fun findByPath(path: String) = query("path = ?", arrayOf(path)).firstOrNull()

    /** Newest first. */
    fun all() = query(null, null)

    /**
     * A null projection returns the columns in table order, id through time, and the getter
     * indexes 0 to 7 rely on that; toList finishes before use closes the cursor.
     */
    private fun query(selection: String?, args: Array<String>?): List<ScreenRecordBean> =
        readableDatabase.query("screen_record", null, selection, args, null, null, "time DESC, id DESC").use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                ScreenRecordBean(
                    c.getLong(0), c.getString(1), c.getString(2), c.getLong(3),
                    c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7)
                )
            }.toList()
        }

    /**
     * id is left out, so SQLite assigns it on insert and update never changes it.
     */
    private fun values(bean: ScreenRecordBean) = ContentValues().apply {
        put("path", bean.path)
        put("name", bean.name)
        put("duration", bean.duration)
        put("size", bean.size)
        put("width", bean.width)
        put("height", bean.height)
        put("time", bean.time)
    }

    companion object {
        private var instance: ScreenRecordDatabase? = null

        /** The database of the running Application (a new one after the app is started again). */
        @Synchronized
        fun get(): ScreenRecordDatabase {
            val context = PublicUtils.getContext()
            return instance?.takeIf { it.context === context } ?: ScreenRecordDatabase(context).also { instance = it }
        }
    }
}
