/*
 * Serves media-store queries in tests from one in-memory SQLite table. install registers the
 * provider under the media authority, and addVideo and addImage insert rows through the app's
 * content resolver. The collection URI decides a row's media type on insert, and on query it adds
 * a media_type filter. A video query therefore sees only video rows, while a query on another URI
 * sees every row. Delete and update go straight to the table without that filter.
 */
package com.velberix.island

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Test helper: the device's media store (authority "media"), which Robolectric does not have: one
 * table of files, as MediaStore.Files lists them, the video and image collections being the
 * rows of their media type.
 */
class DeviceMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path makes an in-memory database, so the rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT," +
                " date_added INTEGER, media_type INTEGER, _size INTEGER, duration INTEGER, width INTEGER, height INTEGER)")
        return true
    }

    /**
     * Takes the type from the collection in the URI path: a path containing /video/ means video,
     * /images/ means image, and anything else has no type.
     */
    private fun typeOf(uri: Uri): Int? = when {
        uri.path!!.contains("/video/") -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        uri.path!!.contains("/images/") -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        else -> null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val type = typeOf(uri)
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // type filter; a selection "a OR b" on the video URI becomes "(a OR b) AND media_type="
        // followed by the video type.
        val where = listOfNotNull(selection?.let { "($it)" }, type?.let { "media_type=$it" }).joinToString(" AND ")
        // With neither a selection nor a type the clause is empty, and null is passed instead so
        // that every row is returned.
        return db.query("files", projection, where.ifEmpty { null }, args, null, null, sort)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copies the caller's values before adding media_type, so the caller's object is left as
        // it was.
        val row = ContentValues(values)
        typeOf(uri)?.let { row.put("media_type", it) }
        // Returns the collection URI with the new row id appended; SQLiteDatabase.insert gives -1
        // when the row cannot be inserted.
        return Uri.withAppendedPath(uri, db.insert("files", null, row).toString())
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Delete and update ignore the URI, so they act on rows of every type.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = db.delete("files", selection, args)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
            db.update("files", values, selection, args)

    companion object {
        fun install() {
            // The resolver reaches this provider for MediaStore.AUTHORITY only after this call.
            Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** Puts a video file into the store as the device's scanner would. */
        fun addVideo(file: File, durationMs: Long, width: Int, height: Int): Uri {
            val values = ContentValues()
            values.put("_data", file.absolutePath)
            values.put("_display_name", file.name)
            // date_added is kept in seconds, as the media store keeps it, hence the division by
            // 1000.
            values.put("date_added", System.currentTimeMillis() / 1000)
            // File.length is 0 for a missing file, so a file that was not written is stored with
            // size 0.
            values.put("_size", file.length())
            values.put("duration", durationMs)
            values.put("width", width)
            values.put("height", height)
            // Inserting on the video collection URI makes insert set the video media type;
            // addImage does the same for images through its own URI.
            return RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
        }

        /** Puts an image file into the store. */
        fun addImage(file: File): Uri {
            val values = ContentValues()
            values.put("_data", file.absolutePath)
            values.put("_display_name", file.name)
            values.put("date_added", System.currentTimeMillis() / 1000)
            values.put("_size", file.length())
            return RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        }
    }
}
