/*
 * Lists jpg and png images from the package's "screenshot" directory, newest first, in a
 * RecyclerView, but only while storage permission is granted. Resuming the fragment and tapping
 * the authorize button reload the whole list from disk. A ScreenshotEvent adds a new file at the
 * top. An editor's saved path, arriving either as an activity result or as a local broadcast,
 * makes the matching row rebind. onCreate registers the broadcast receiver for this fragment's
 * lifetime, and onDestroy unregisters it.
 */
package com.solneto.screencapture.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.solneto.screencapture.R
import com.solneto.screencapture.databinding.ScFragmentScreenshotBinding
import com.solneto.screencapture.ensureStoragePermission
import com.solneto.screencapture.event.ScreenshotEvent
import com.solneto.screencapture.utils.hasStoragePermission
import com.solneto.xbqcore.base.BaseFragment
import com.solneto.xbqcore.base.EmptyViewModel
import com.solneto.xbqcore.utils.PathUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileFilter

class ScreenshotFragment : BaseFragment<ScFragmentScreenshotBinding, EmptyViewModel>() {
    /**
     * Only results that come back with this request code are treated as image edits in
     * onActivityResult.
     */
    val RUQUEST_CODE_EDIT_IMAGE = 100

    /**
     * Assigned in onCreate only when a context is present. onDestroy unregisters this same
     * instance.
     */
    lateinit var receiver: ScreenshotBroadcastReceiver
    override fun useEventBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.run {
            receiver = ScreenshotBroadcastReceiver()
            // The action is built from the package name, so only "<packageName>-screenrecord"
            // broadcasts reach the receiver. LocalBroadcastManager keeps them within this process.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("${packageName}-screenrecord"))
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the receiver stops getting broadcasts once the
        // fragment is gone.
        context?.run {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.sc_fragment_screenshot
    }

    override fun initView() {
        viewBinding.adview.init("screenshot", requireActivity())

        initRecylerView()

        viewBinding.btnPermissionAuthorize.setOnClickListener {
            ensureStoragePermission {
                showViewWithPermissionStorage()
                loadFiles()
            }
        }
    }

    override fun initObservers() {

    }

    override fun onResume() {
        super.onResume()
        showViewWithPermissionStorage()
        loadFiles()
    }


    fun showViewWithPermissionStorage() {
        val hasPermission = hasStoragePermission()
        // With permission the tip is hidden and the empty view is shown; without it, the reverse.
        viewBinding.permissionTip.visibility = if (hasPermission) View.GONE else View.VISIBLE
        viewBinding.emptyView.visibility = if (hasPermission) View.VISIBLE else View.GONE
    }


    private fun initRecylerView() {
        viewBinding.recyclerview.setup {
            withDataSource(datasourceTyped)
            withItem<File, ScreenshotItemHolder>(R.layout.sc_item_screenshot) {
                onBind(::ScreenshotItemHolder) { _, item ->
                    binding.data = item
                    binding.invalidateAll()
                }
            }
            withEmptyView(viewBinding.emptyView)
        }
    }

    /**
     * The one list behind the RecyclerView; reloads, events and edit results all change it.
     */
    var datasourceTyped: DataSource<File> = dataSourceTypedOf()

    fun loadFiles() {
        if (hasStoragePermission()) {
            // Extensions are compared in lower case, so "IMG.PNG" matches while "a.jpeg" does not.
            val imgExtensions = arrayListOf("jpg", "png")

            val packageDir = PathUtils.getPackageDir("screenshot")
            // File.listFiles returns null when the directory cannot be read, and the fallback to
            // an empty array then clears the list.
            val files = packageDir.listFiles(FileFilter {
                imgExtensions.contains(it.extension.toLowerCase())
            }) ?: emptyArray()
            if (files.size > 1) {
                // Newest first: files last modified at 100, 300 and 200 end up ordered 300, 200,
                // 100.
                files.sortByDescending { it.lastModified() }
            }
            datasourceTyped.set((files.toList()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RUQUEST_CODE_EDIT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val saveFilePath = data.getStringExtra("extra_output")
            // The editor saves to the same path, so the File item does not change; invalidating
            // its row makes it rebind and show the new image. A null or unknown path matches no
            // row, and nothing happens.
            val i = datasourceTyped.indexOfFirst { it.absolutePath == saveFilePath }
            if (i != -1) {
                datasourceTyped.invalidateAt(i)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onScreenshot(event: ScreenshotEvent) {
        // New screenshots go in at index 0, the top of the list.
        datasourceTyped.insert(0, event.imageFile)
    }

    // Refreshes a screenshot item after the image editor reports its saved path.
    inner class ScreenshotBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored, and so is any cmd other than "editImage".
            if (intent == null) return
            val cmd = intent.getStringExtra("cmd")
            when (cmd) {
                "editImage" -> {
                    val saveFilePath = intent.getStringExtra("saveFilePath")
                    // Matches rows by absolute path, the same way onActivityResult does.
                    val i = datasourceTyped.indexOfFirst { it.absolutePath == saveFilePath }
                    if (i != -1) {
                        datasourceTyped.invalidateAt(i)
                    }
                }
            }
        }
    }
}
