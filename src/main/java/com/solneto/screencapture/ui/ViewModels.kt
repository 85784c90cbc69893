package com.solneto.screencapture.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.database.ScreenRecordDatabase
import com.solneto.xbqcore.base.AppExecutors
import com.solneto.xbqcore.base.BaseViewModel
import com.solneto.xbqcore.utils.VideoInfo
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File

/** A video file's facts; the duration is 0 where the file can't be read. */
internal fun readVideoInfo(path: String): VideoInfo {
    val file = File(path)
    // the video library's answer holds "duration=<seconds>;"
    val duration = Regex("(?:^|;)duration=([0-9.]+)").find(RxFFmpegInvoke.getInstance().getMediaInfo(path))
        ?.groupValues?.get(1)?.toDoubleOrNull()?.let { (it * 1000).toLong() } ?: 0L
    return VideoInfo(file.absolutePath, file.name, duration, file.length())
}

/** The answer to an update: the record on success, else a message. */
class RecordResponse(val data: ScreenRecordBean?, val message: String) {
    fun success() = data != null
}

/**
 * 我的录屏：录屏记录的读取、更新、复制和删除，都在数据库线程完成
 */
class MyRecordVideosViewModel : BaseViewModel() {
    val loadRecordVideosLiveData = MutableLiveData<List<ScreenRecordBean>>()
    val updateRecordVideoLiveData = MutableLiveData<RecordResponse>()
    val deleteRecordVideoLiveData = MutableLiveData<ScreenRecordBean>()
    val copyRecordVideoLiveData = MutableLiveData<ScreenRecordBean>()

    fun loadRecordVideos() = AppExecutors.runDbIO {
        loadRecordVideosLiveData.postValue(ScreenRecordDatabase.get().all())
    }

    /** Points the record of [originalPath] at the edited file [newPath]. */
    fun updateVideoRecord(context: Context, originalPath: String, newPath: String) = AppExecutors.runDbIO {
        val db = ScreenRecordDatabase.get()
        val record = db.findByPath(originalPath)
        if (record == null) {
            updateRecordVideoLiveData.postValue(RecordResponse(null, "未找到该视频的记录"))
            return@runDbIO
        }
        val info = readVideoInfo(newPath)
        record.path = info.path
        record.name = info.name
        record.size = info.size
        if (info.duration > 0) record.duration = info.duration
        db.update(record)
        updateRecordVideoLiveData.postValue(RecordResponse(record, ""))
    }

    fun copyRecordVideo(record: ScreenRecordBean) = AppExecutors.runDbIO {
        val source = File(record.path)
        val copy = File(source.parentFile, "${source.nameWithoutExtension}-副本${System.currentTimeMillis()}.${source.extension}")
        source.copyTo(copy)
        val bean = record.copy(id = 0, path = copy.absolutePath, name = copy.name, time = System.currentTimeMillis())
        copyRecordVideoLiveData.postValue(ScreenRecordDatabase.get().insert(bean))
    }

    fun deleteRecordVideo(record: ScreenRecordBean) = AppExecutors.runDbIO {
        File(record.path).delete()
        ScreenRecordDatabase.get().delete(record)
        deleteRecordVideoLiveData.postValue(record)
    }
}

/**
 * 本地视频：导入的视频，最新导入的在前；列表保存在本地
 */
class LocalVideosViewModel : BaseViewModel() {
    val loadLocalVideoLiveData = MutableLiveData<List<VideoInfo>>()
    val importVideoLiveData = MutableLiveData<VideoInfo>()
    val updateVideoLiveData = MutableLiveData<Pair<String, VideoInfo>>()

    private fun paths(context: Context) =
        prefs(context).getString("paths", "")!!.split('\n').filter { it.isNotEmpty() }

    private fun save(context: Context, paths: List<String>) =
        prefs(context).edit().putString("paths", paths.joinToString("\n")).apply()

    private fun prefs(context: Context) = context.getSharedPreferences("local_videos", Context.MODE_PRIVATE)

    fun loadLocalVideos(context: Context) = AppExecutors.runDbIO {
        loadLocalVideoLiveData.postValue(paths(context).filter { File(it).exists() }.map { readVideoInfo(it) })
    }

    fun importVideo(context: Context, path: String) = AppExecutors.runDbIO {
        save(context, listOf(path) + (paths(context) - path))
        importVideoLiveData.postValue(readVideoInfo(path))
    }

    fun updateItem(originalPath: String, newPath: String, context: Context) = AppExecutors.runDbIO {
        save(context, paths(context).map { if (it == originalPath) newPath else it })
        updateVideoLiveData.postValue(originalPath to readVideoInfo(newPath))
    }
}
