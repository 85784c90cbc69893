package com.solneto.screencapture.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.solneto.screencapture.R
import com.solneto.screencapture.databinding.ScItemRecordVideosBinding
import com.solneto.screencapture.databinding.ScItemScreenshotBinding
import com.xinlan.imageeditlibrary.editimage.EditImageActivity

/**
 * 我的录屏列表项：编辑、复制、删除
 */
class RecordVideosItemHolder(view: View) {
    val binding: ScItemRecordVideosBinding = ScItemRecordVideosBinding.bind(view)

    init {
        binding.btnEdit.setOnClickListener {
            val fragment = fragment()
            fragment.startActivityForResult(
                VideoEditActivity.intent(fragment.requireContext(), binding.data!!.path), fragment.REQUEST_CODE_EDIT_VIDEO
            )
        }
        binding.btnCopy.setOnClickListener { fragment().viewModel.copyRecordVideo(binding.data!!) }
        binding.btnDelete.setOnClickListener { fragment().viewModel.deleteRecordVideo(binding.data!!) }
    }

    private fun fragment() = FragmentManager.findFragment<MyRecordVideosFragment>(binding.root)
}

/**
 * 截图列表项：点击进入图片编辑，编辑结果覆盖原图
 */
class ScreenshotItemHolder(view: View) {
    val binding: ScItemScreenshotBinding = ScItemScreenshotBinding.bind(view)

    init {
        binding.root.setOnClickListener {
            val fragment = FragmentManager.findFragment<ScreenshotFragment>(binding.root)
            val path = binding.data!!.absolutePath
            EditImageActivity.start(fragment, path, path, fragment.RUQUEST_CODE_EDIT_IMAGE)
        }
    }
}

/**
 * 本地视频列表项：名称和时长
 */
class LocalVideoItemHolder(view: View) {
    val name: TextView = view.findViewById(R.id.tv_name)!!
    val duration: TextView = view.findViewById(R.id.tv_duration)!!
}
