/*
 * share registers the provider under the com.zalsalor.nread.books authority and builds a URI from
 * the file's absolute path. query and openFile turn that URI path back into the same file.
 * Inserts, updates and deletes change nothing.
 */
package com.zalsalor.nread

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import java.io.File

import org.robolectric.Robolectric

// Serves a file as a content:// URI, as a file manager shares a book.
class BookProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }

    /**
     * Opens the file read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        fun share(file: File): Uri {
            // Registers a fresh provider under this authority on every share, so the URI resolves
            // before the activity reads it.
            Robolectric.setupContentProvider(BookProvider::class.java, "com.zalsalor.nread.books")
            return Uri.parse("content://com.zalsalor.nread.books" + file.absolutePath)
        }
    }
}
