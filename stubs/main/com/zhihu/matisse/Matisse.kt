// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: only what the project calls.
// The picking is handed to the system's picker (ACTION_GET_CONTENT); the result is read back from
// its intent.
package com.zhihu.matisse

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine

class Matisse private constructor(internal val fragment: Fragment) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    companion object {
        @JvmStatic
        fun from(fragment: Fragment) = Matisse(fragment)

        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            if (data == null) return emptyList()
            val clip = data.clipData
            if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            return listOfNotNull(data.data)
        }

        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> = obtainResult(data).mapNotNull { uri ->
            when (uri.scheme) {
                "file" -> uri.path
                "content" -> Matisse.contentPath(uri)
                else -> null
            }
        }

        private var resolver: android.content.ContentResolver? = null

        private fun contentPath(uri: Uri): String? =
            resolver?.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }

        internal fun remember(fragment: Fragment) {
            resolver = fragment.requireContext().contentResolver
        }
    }
}

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    /**
     * This option and the others below except maxSelectable only return the creator: the system
     * picker takes no such setting, while Matisse applies each one to its own picker.
     */
    fun countable(countable: Boolean) = this

    fun maxSelectable(max: Int) = apply { maxSelectable = max }

    fun showSingleMediaType(single: Boolean) = this

    fun gridExpectedSize(size: Int) = this

    fun restrictOrientation(orientation: Int) = this

    fun imageEngine(engine: ImageEngine) = this

    fun forResult(requestCode: Int) {
        val types = mimeTypes.map { it.mimeTypeName }.toTypedArray()
        // maxSelectable only switches multiple picking on above 1; the system picker sets no upper
        // count, unlike Matisse, which caps the selection at that number.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (types.size == 1) types[0] else types[0].substringBefore('/') + "/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, types)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        Matisse.remember(matisse.fragment)
        matisse.fragment.startActivityForResult(intent, requestCode)
    }
}

enum class MimeType(val mimeTypeName: String) {
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    companion object {
        @JvmStatic
        fun ofVideo(): Set<MimeType> = setOf(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI)
    }
}
