/*
 * Shows the GIF files found in the package's "gif" directory as a clickable list, and shows a
 * permission prompt in place of the list while storage permission is missing. initView sets up the
 * list and the authorize button. onResume and the permission callback both refresh which views are
 * visible and then reload the list from disk. loadGifs replaces the whole data source, and
 * onNewGifCreated, an EventBus subscriber, adds a single file at the top between reloads.
 */
package com.solneto.screencapture.ui

import android.view.View
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.solneto.screencapture.R
import com.solneto.screencapture.databinding.RecyclerItemVideoGifBinding
import com.solneto.screencapture.databinding.ScFragmentGifListBinding
import com.solneto.screencapture.ensureStoragePermission
import com.solneto.screencapture.event.NewGifEvent
import com.solneto.screencapture.utils.hasStoragePermission
import com.solneto.xbqcore.base.BaseFragment
import com.solneto.xbqcore.base.EmptyViewModel
import com.solneto.xbqcore.utils.PathUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileFilter

class GifListFragment :
    BaseFragment<ScFragmentGifListBinding, EmptyViewModel>() {

    /**
     * Shared by the recycler setup, by loadGifs, which replaces its contents, and by
     * onNewGifCreated, which prepends to it.
     */
    var datasourceTyped: DataSource<File> = dataSourceTypedOf()

    override fun useEventBus() = true

    override fun initView() {
        viewBinding.adview.init("giflist", requireActivity())
        initRecylerView()
        viewBinding.btnPermissionAuthorize.setOnClickListener {
            ensureStoragePermission {
                showViewWithStoragePermission()
                loadGifs()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showViewWithStoragePermission()
        loadGifs()
    }

    /**
     * With permission the tip is hidden and the empty view is made visible; without permission the
     * tip takes the empty view's place.
     */
    fun showViewWithStoragePermission() {
        val hasStoragePermission = hasStoragePermission()
        viewBinding.permissionTip.visibility =
            if (hasStoragePermission) View.GONE else View.VISIBLE
        viewBinding.emptyView.visibility = if (hasStoragePermission) View.VISIBLE else View.GONE
    }

    private fun initRecylerView() {
        viewBinding.recyclerview.setup {
            withDataSource(datasourceTyped)
            withEmptyView(viewBinding.emptyView)
            withItem<File, RecyclerItemVideoGifBinding>(R.layout.recycler_item_video_gif) {
                onBind {
                    // Each row shows the file's image through its URI, with a fixed GIF label
                    // where a duration would otherwise go.
                    it.gif.setImageURI(getUriFromPath(item))
                    it.tvDuration.text = getString(R.string.txt_gif)
                }
                onClick {
                    item.showGifPlayerDialog(activity = requireActivity())
                }
            }
        }
    }

    fun loadGifs() {
        if (!hasStoragePermission()) {
            return
        }
        // A null package directory leaves the current list untouched.
        val dir = PathUtils.getPackageDir("gif") ?: return
        // listFiles returns null if the directory cannot be read, which lists nothing, and the
        // filter keeps only visible regular files whose extension is exactly "gif".
        val allgifs = dir.listFiles(FileFilter { it.isFile && !it.isHidden && it.extension == "gif" }) ?: emptyArray()
        // The sort compares names as strings, so "20.gif" comes before "100.gif" because '2' is
        // greater than '1'.
        allgifs.sortByDescending { it.name }
        datasourceTyped.set(allgifs.toList())
    }

    /**
     * 新生成的gif文件插入列表顶部
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNewGifCreated(event: NewGifEvent) {
        // The new file goes to index 0 with no duplicate check, and the next loadGifs rebuilds the
        // list in name order.
        datasourceTyped.insert(0, event.gifPath)
    }

    override fun getLayoutId() = R.layout.sc_fragment_gif_list

    override fun initObservers() {}
}
