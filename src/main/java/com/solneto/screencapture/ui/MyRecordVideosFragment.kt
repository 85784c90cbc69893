/*
 * Shows the user's recorded videos in a RecyclerView backed by a typed data source, loading them
 * through the view model only while storage permission is granted. Resuming the fragment and
 * tapping the authorize button both refresh the permission tip and reload the list. The view
 * model's LiveData results then reshape that one shared list: a full load replaces it, an update
 * swaps a row in place, a delete removes a row and a copy is added at the top. Edit results from
 * onActivityResult go to updateVideoRecord, and their outcome comes back through the update
 * LiveData.
 */
package com.solneto.screencapture.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.solneto.screencapture.R
import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.databinding.ScFragmentMyRecordVideosBinding
import com.solneto.screencapture.ensureStoragePermission
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.utils.hasStoragePermission
import com.solneto.xbqcore.base.BaseFragment
import com.solneto.xbqcore.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyRecordVideosFragment : BaseFragment<ScFragmentMyRecordVideosBinding, MyRecordVideosViewModel>() {
    /**
     * Only results that come back with this request code are treated as video edits in
     * onActivityResult.
     */
    val REQUEST_CODE_EDIT_VIDEO = 100

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.sc_fragment_my_record_videos
    }

    /**
     * Runs on every return to the fragment, so permission granted elsewhere takes effect here, and
     * the full reload replaces the whole list through loadRecordVideosLiveData.
     */
    override fun onResume() {
        super.onResume()
        showViewWithStoragePermission()
        loadRecordVideos()
    }

    override fun initView() {
        viewBinding.adview.init("myrecordvideo", requireActivity())
        initRecylerView()
        viewBinding.btnPermissionAuthorize.setOnClickListener {
            ensureStoragePermission {
                showViewWithStoragePermission()
                loadRecordVideos()
            }
        }
    }

    fun loadRecordVideos() {
        if (hasStoragePermission()) {
            viewModel.loadRecordVideos()
        }
    }

    fun showViewWithStoragePermission(): Boolean {
        val hasPermission = hasStoragePermission()
        // The tip and the empty view are never both shown: without permission only the tip is
        // visible, and with permission the empty view is visible instead.
        viewBinding.permissionTip.visibility = if (hasPermission) View.GONE else View.VISIBLE
        viewBinding.emptyView.visibility = if (hasPermission) View.VISIBLE else View.GONE
        return hasPermission
    }

    /**
     * Backs the RecyclerView, and every observer and the event handler edit this same instance.
     */
    val dataSourceTyped: DataSource<ScreenRecordBean> = dataSourceTypedOf()

    private fun initRecylerView() {
        viewBinding.recyclerview.setup {
            withDataSource(dataSourceTyped)
            withItem<ScreenRecordBean, RecordVideosItemHolder>(R.layout.sc_item_record_videos) {
                onBind(::RecordVideosItemHolder) { _, item ->
                    binding.data = item
                    binding.invalidateAll()
                }
            }
            withEmptyView(viewBinding.emptyView)
        }
    }

    override fun initObservers() {
        viewModel.loadRecordVideosLiveData.observe(this) { list ->
            dataSourceTyped.set(list)
        }
        viewModel.updateRecordVideoLiveData.observe(this) { response ->
            if (response.success()) {
                // Finds the row by id and replaces it at the same index, so order is kept; for
                // example, an updated record with id 7 found at index 3 is removed and reinserted
                // at 3. If no row has that id, the list is left unchanged.
                val i = dataSourceTyped.indexOfFirst { videoBean ->
                    response.data!!.id == videoBean.id
                }
                if (i != -1) {
                    dataSourceTyped.removeAt(i)
                    dataSourceTyped.insert(i, response.data!!)
                }
            } else {
                ToastUtils.show(response.message)
            }
        }
        viewModel.deleteRecordVideoLiveData.observe(this) { record ->
            val i = dataSourceTyped.indexOfFirst { videoBean ->
                videoBean.id == record.id
            }
            if (i != -1) {
                dataSourceTyped.removeAt(i)
            }
        }
        viewModel.copyRecordVideoLiveData.observe(this) { record ->
            dataSourceTyped.insert(0, record)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_EDIT_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra is passed on as an empty string rather than null.
            val originalPath = data.getStringExtra(VideoEditActivity.RESULT_KEY_ORIGINAL_VIDEO_PATH) ?: ""
            val newPath = data.getStringExtra(VideoEditActivity.RESULT_KEY_NEW_VIDEO_PATH) ?: ""
            viewModel.updateVideoRecord(context!!, originalPath, newPath)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread after queuing it, so the poster is not
     * blocked. Only successful recordings are added, at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordStop(event: RecordStopEvent) {
        if (event.success) {
            dataSourceTyped.insert(0, event.record)
        }
    }
}
