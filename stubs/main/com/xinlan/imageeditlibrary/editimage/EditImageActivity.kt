// Stand-in for the image editor library (com.xinlan.imageeditlibrary), which no registry serves:
// it shows the image and, on save, writes it to the output path, returns it as "extra_output" and
// sends the local broadcast "<package>-screenrecord" with cmd=editImage and saveFilePath.
package com.xinlan.imageeditlibrary.editimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.FileOutputStream

class EditImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra(FILE_PATH) ?: return finish()
        val output = intent.getStringExtra(EXTRA_OUTPUT) ?: source
        val bitmap = BitmapFactory.decodeFile(source)
        val image = ImageView(this).apply { setImageBitmap(bitmap) }
        // The screen offers only this save button over the image, without the library's editing
        // tools, so saving writes back the decoded source with no change but its re-encoding.
        val save = Button(this).apply {
            text = "保存"
            setOnClickListener { save(bitmap, output) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(save)
            addView(image, LinearLayout.LayoutParams(-1, 0, 1f))
        })
    }

    private fun save(bitmap: Bitmap?, output: String) {
        if (bitmap == null) return finish()
        val format = if (output.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(output).use { bitmap.compress(format, 95, it) }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_OUTPUT, output))
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("$packageName-screenrecord").putExtra("cmd", "editImage").putExtra("saveFilePath", output))
        finish()
    }

    companion object {
        const val FILE_PATH = "file_path"
        const val EXTRA_OUTPUT = "extra_output"

        private fun intent(context: Context, source: String, output: String) =
            Intent(context, EditImageActivity::class.java).putExtra(FILE_PATH, source).putExtra(EXTRA_OUTPUT, output)

        @JvmStatic
        fun start(context: Context, source: String, output: String) {
            context.startActivity(intent(context, source, output).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        @JvmStatic
        fun start(fragment: Fragment, source: String, output: String, requestCode: Int) {
            fragment.startActivityForResult(intent(fragment.requireContext(), source, output), requestCode)
        }
    }
}
