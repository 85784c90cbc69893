/*
 * Lists the local videos that LocalVideosViewModel loads, lets the user import one video through
 * the Matisse picker, and opens a tapped video in VideoEditActivity. Both the picker and the
 * editor report back through onActivityResult, which hands paths to the view model. The view model
 * answers on three LiveData streams, which initObservers turns into a full replace, a prepend, or
 * an in-place swap of dataSourceTyped. A reload runs on every resume and after permission is
 * granted, and only while storage permission is held.
 */
package com.solneto.screencapture.ui

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.solneto.screencapture.R
import com.solneto.screencapture.databinding.ScFragmentLocalVideoBinding
import com.solneto.screencapture.ensureLogin
import com.solneto.screencapture.ensureStoragePermission
import com.solneto.screencapture.utils.hasStoragePermission
import com.solneto.screencapture.view.MyGlideEngine
import com.solneto.xbqcore.base.BaseFragment
import com.solneto.xbqcore.ext.setOnMenuItemDebouncedClickListener
import com.solneto.xbqcore.utils.DisplayUtils
import com.solneto.xbqcore.utils.FormatUtils
import com.solneto.xbqcore.utils.LogUtils
import com.solneto.xbqcore.utils.VideoInfo
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

class LocalVideosFragment :
    BaseFragment<ScFragmentLocalVideoBinding, LocalVideosViewModel>() {

    /**
     * Separates picker results from editor results in onActivityResult, so the two codes must stay
     * different.
     */
    val REQUEST_CODE_CHOOSE_VIDEO: Int = 100

    val REQUEST_CODE_EDIT_VIDEO: Int = 101

    /**
     * Changed only by the LiveData observers in initObservers and bound to the recycler in
     * initRecyclerView.
     */
    val dataSourceTyped: DataSource<VideoInfo> = dataSourceTypedOf()

    override fun initView() {
        viewBinding.adview.init("localvideo", requireActivity())

        initToolbar()

        initRecyclerView()

        // Lets onCreateOptionsMenu add menu_local_videos to the host's options menu as well as to
        // the toolbar.
        setHasOptionsMenu(true)

        viewBinding.btnPermissionAuthorize.setOnClickListener {
            ensureStoragePermission {
                showViewWithStoragePermission()
                loadLocalVideos()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showViewWithStoragePermission()
        loadLocalVideos()
    }

    private fun initToolbar() {
        viewBinding.titlebar.title = "本地视频"
        viewBinding.titlebar.inflateMenu(R.menu.menu_local_videos)
        // Toolbar clicks go through onOptionsItemSelected, so the toolbar and the options menu
        // share a single import path.
        viewBinding.titlebar.setOnMenuItemDebouncedClickListener {
            onOptionsItemSelected(it)
        }
    }

    private fun initRecyclerView() {
        viewBinding.recyclerview.setup {
            withDataSource(dataSourceTyped)
            withEmptyView(viewBinding.emptyView)
            withItem<VideoInfo, LocalVideoItemHolder>(R.layout.sc_item_local_video) {
                onBind(::LocalVideoItemHolder) { _, item ->
                    name.text = item.name
                    // The integer division truncates, so a duration of 65432 becomes 65 before it
                    // is formatted.
                    duration.text = FormatUtils.formatTime((item.duration / 1000).toInt())
                }
                onClick {
                    // The editor's result comes back to onActivityResult under
                    // REQUEST_CODE_EDIT_VIDEO.
                    startActivityForResult(VideoEditActivity.intent(requireContext(), item.path), REQUEST_CODE_EDIT_VIDEO)
                }
            }
        }
    }

    fun showViewWithStoragePermission() {
        val hasStoragePermission = hasStoragePermission()
        viewBinding.permissionTip.visibility =
            if (hasStoragePermission) View.GONE else View.VISIBLE
        viewBinding.emptyView.visibility = if (hasStoragePermission) View.VISIBLE else View.GONE
    }

    fun loadLocalVideos() {
        if (!hasStoragePermission()) {
            return
        }
        // context!! throws if the fragment is not attached when this runs.
        viewModel.loadLocalVideos(context!!)
    }

    override fun initObservers() {
        viewModel.loadLocalVideoLiveData.observe(this) {
            // set replaces the list, so the reload that runs on every resume lists each video once.
            dataSourceTyped.set(it)
        }
        viewModel.importVideoLiveData.observe(this) {
            // An imported video is added at the top without reloading the rest of the list.
            dataSourceTyped.insert(0, it)
        }
        viewModel.updateVideoLiveData.observe(this) { pair ->
            val index = dataSourceTyped.indexOfFirst { it.path == pair.first }
            if (index != -1) {
                // Removing and then inserting at the same index keeps the row's position, so an
                // item at index 2 is replaced and stays at index 2.
                dataSourceTyped.removeAt(index)
                dataSourceTyped.insert(index, pair.second)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_local_videos, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the import item is handled here, and the picker opens only inside the ensureLogin
        // callback; every item still reaches super.
        if (item.itemId == R.id.menu_import) {
            ensureLogin {
                // The picker offers videos only, allows a single selection, and sizes grid cells
                // at 100 dp, and its result returns under REQUEST_CODE_CHOOSE_VIDEO.
                Matisse.from(this)
                    .choose(MimeType.ofVideo())
                    .countable(false)
                    .maxSelectable(1)
                    .showSingleMediaType(true)
                    .gridExpectedSize(DisplayUtils.dp2px(100f))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .imageEngine(MyGlideEngine())
                    .forResult(REQUEST_CODE_CHOOSE_VIDEO)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are ignored for both request codes, so nothing is
        // imported or updated.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_VIDEO)   // 添加视频
            {
                LogUtils.d(
                    "Matisse",
                    "Uris: " + Matisse.obtainResult(data)
                )
                LogUtils.d(
                    "Matisse",
                    "Paths: " + Matisse.obtainPathResult(data)
                )
                // Only the first picked path is imported, and an empty result imports nothing.
                Matisse.obtainPathResult(data).firstOrNull()?.let { videoPath ->
                    viewModel.importVideo(context!!, videoPath)
                }
            } else if (requestCode == REQUEST_CODE_EDIT_VIDEO && data != null) // 编辑视频
            {
                // A missing extra becomes "", which is still passed on to updateItem.
                val originVideoPath =
                    data.getStringExtra(VideoEditActivity.RESULT_KEY_ORIGINAL_VIDEO_PATH) ?: ""
                val newVideoPath =
                    data.getStringExtra(VideoEditActivity.RESULT_KEY_NEW_VIDEO_PATH) ?: ""
                viewModel.updateItem(
                    originVideoPath,
                    newVideoPath,
                    context!!
                )
            }
        }

        // Every result is passed on to super, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId() = R.layout.sc_fragment_local_video
}
