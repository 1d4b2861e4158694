package com.norrania.studi.util

import android.content.Context
import android.net.Uri
import java.io.File

/** Turns a picked image's Uri into a readable file path, for File(path) and BitmapFactory.decodeFile. */
object UriFileHelper {

    /** Copies the Uri's content into the app's cache directory and returns the copy's path, or null if it can't be opened. */
    @JvmStatic
    fun copyToFile(context: Context, uri: Uri): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File.createTempFile("picked_", ".img", context.cacheDir)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
