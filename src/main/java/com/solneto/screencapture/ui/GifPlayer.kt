package com.solneto.screencapture.ui

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File

fun getUriFromPath(file: File): Uri = Uri.fromFile(file)

/**
 * 在对话框中播放GIF
 */
fun File.showGifPlayerDialog(activity: Activity): AlertDialog {
    val image = ImageView(activity)
    image.adjustViewBounds = true
    Glide.with(activity).asGif().load(this).override(Target.SIZE_ORIGINAL).into(image)
    return AlertDialog.Builder(activity)
        .setTitle(name)
        .setView(image)
        .setPositiveButton("关闭", null)
        .show()
}
