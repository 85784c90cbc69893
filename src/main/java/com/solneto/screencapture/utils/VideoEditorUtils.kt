/*
 * Builds ffmpeg argument lists with RxFFmpegCommandList and runs them through the RxFFmpegInvoke
 * singleton to cut, watermark, reverse, re-time, subtitle, convert and merge media files. The
 * public methods share one shape: append the arguments with the output path last, log the command
 * text, call runCommand with a null listener, and return true only when the exit code is 0,
 * turning a caught exception into a logged false. Methods that take milliseconds turn them into
 * ffmpeg time strings through getTimeStr first. The object holds no state besides TAG, so calls do
 * not depend on each other. Inside the palette-based convertToGif the order matters: the first
 * command writes the palette file and the second reads it.
 */
package com.solneto.screencapture.utils

import android.util.Log
import com.solneto.xbqcore.utils.FileUtils
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File
import java.util.UUID

object VideoEditorUtils {
    /**
     * Resolves to the simple class name and tags every debug and error line this object writes.
     */
    val TAG = VideoEditorUtils::class.java.simpleName

    /**
     * Places -ss and -t after -i, so both act as output options on the decoded input. The length
     * is endSecond minus startSecond: 5 and 12 give "-t 7". Nothing checks that endSecond is above
     * startSecond. Both streams are copied without re-encoding.
     */
    fun cutVideo(startSecond: Int, endSecond: Int, videoPath: String, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-ss")
            .append(startSecond.toString())
            .append("-t")
            .append((endSecond - startSecond).toString())
            .append("-vcodec")
            .append("copy")
            .append("-acodec")
            .append("copy")
            .append(outVideoPath)
        Log.d(TAG, "cutVideo， cmd: ${cmdList.toStr()}")
        return try {
            // Exit code 0 is the only result taken as success. Every other code, and any caught
            // exception, becomes false.
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    // ms
    fun cutVideo(startMs: Long, endMs: Long, videoPath: String, outVideoPath: String):Boolean{
        // Converts both times to HH:MM:SS.mmm. For startMs 61500 and endMs 75250 this gives "-ss
        // 00:01:01.500" and "-t 00:00:13.750".
        val startTime = getTimeStr(startMs)
        val lengthTime = getTimeStr(endMs - startMs)
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-ss")
            .append(startTime)
            .append("-t")
            .append(lengthTime)
            .append("-vcodec")
            .append("copy")
            .append("-acodec")
            .append("copy")
            .append(outVideoPath)
        Log.d(TAG, "cutVideo， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * Input 0 is the video and input 1 is the image. The overlay filter draws the second over the
     * first, with its top-left corner at xpos, ypos in pixels. No codec options are given, so the
     * output is re-encoded.
     */
    fun addImageWatermark(imagePath: String, xpos: Int, ypos: Int, videoPath: String, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(imagePath)
            .append("-filter_complex")
            .append("overlay=${xpos}:${ypos}")
            .append(outVideoPath)
        Log.d(TAG, "addImageWatermark， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * pos 取值 left_top,right_top,left_bottom,right_bottom,center
     */
    fun addImageWatermark(imagePath: String, pos: String, videoPath: String, outVideoPath: String): Boolean {
        // Both coordinates start at "0", so a pos value matching no branch falls back to the
        // top-left corner.
        var x = "0"
        var y = "0"
        // In overlay expressions, W and H are the video size and w and h are the image size. For a
        // 1280x720 video and a 200x100 image, "center" gives x=(1280-200)/2=540 and
        // y=(720-100)/2=310, and "right_bottom" gives x=1080 and y=620.
        when(pos){
            "left_top" -> {
                x = "0"
                y = "0"
            }
            "right_top" ->{
                x = "W-w"
                y = "0"
            }
            "left_bottom" ->{
                x = "0"
                y = "H-h"
            }
            "right_bottom" ->{
                x = "W-w"
                y = "H-h"
            }
            "center" ->{
                x = "(W-w)/2"
                y = "(H-h)/2"
            }
        }
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(imagePath)
            .append("-filter_complex")
            .append("overlay=${x}:${y}")
            .append(outVideoPath)
        Log.d(TAG, "addImageWatermark， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * Converts the whole input with the rgb24 pixel format. The output format follows from the
     * extension of outGifPath.
     */
    fun convertToGif(videoPath: String, outGifPath: String):Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-pix_fmt")
            .append("rgb24")
            .append(outGifPath)
        Log.d(TAG, "convertToGif， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    // ms
    fun convertToGif(startMs: Long, endMs: Long, videoPath: String, outGifPath: String):Boolean{
        // Takes the same millisecond trimming as the ms cutVideo, with -ss and -t after -i, and
        // then applies the rgb24 GIF conversion to only that span.
        val startTime = getTimeStr(startMs)
        val lengthTime = getTimeStr(endMs - startMs)
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-ss")
            .append(startTime)
            .append("-t")
            .append(lengthTime)
            .append("-pix_fmt")
            .append("rgb24")
            .append(outGifPath)
        Log.d(TAG, "convertToGif， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    // ms
    fun convertToGif(startMs: Long, endMs: Long, tmpPalettePath: String, videoPath: String, outGifPath: String):Boolean{
        // Runs two passes. The first builds a palette for the clip and the second maps frames onto
        // it. Here -ss and -t come before -i, so they apply to the input being read.
        val startTime = getTimeStr(startMs)
        val lengthTime = getTimeStr(endMs - startMs)
        val cmdList1 = RxFFmpegCommandList()
        // The first pass samples at 10 fps and scales to 144 px high; -1 keeps the aspect ratio
        // for the width. palettegen then writes a single palette image to tmpPalettePath.
        cmdList1.append("-ss")
            .append(startTime)
            .append("-t")
            .append(lengthTime)
            .append("-i")
            .append(videoPath)
            .append("-vf")
            .append("fps=10,scale=-1:144:flags=lanczos,palettegen")
            .append(tmpPalettePath)
        Log.d(TAG, "convertToGif generate palette， cmd: ${cmdList1.toStr()}")
        // A thrown exception becomes -1, so the check below handles it like any nonzero exit code.
        val cmdResult1 = try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList1.build(), null)
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            -1
        }
        // The second pass reads the palette file, so it is skipped whenever the first pass failed.
        if(cmdResult1 != 0){
            return false
        }

        // Uses the same trim, fps and scale as the first pass so the frames match the palette. [x]
        // labels the scaled video and [1:v] is the palette input that paletteuse applies. The
        // palette file is not deleted here.
        val cmdList2 = RxFFmpegCommandList()
        cmdList2.append("-ss")
            .append(startTime)
            .append("-t")
            .append(lengthTime)
            .append("-i")
            .append(videoPath)
            .append("-i")
            .append(tmpPalettePath)
            .append("-filter_complex")
            .append("fps=10,scale=-1:144:flags=lanczos[x];[x][1:v]paletteuse")
            .append(outGifPath)
        Log.d(TAG, "convertToGif， cmd: ${cmdList2.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList2.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 逆序播放视频，并去除音频
     */
    fun reverseVideoWithRemoveAudio(videoPath: String, outVideoPath: String): Boolean {
        // The reverse filter emits frames only after reading the whole input, so memory grows with
        // clip length. Only the labelled [v] output is mapped, which leaves the audio out. The
        // -preset value sets encoder speed.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-filter_complex")
            .append("[0:v]reverse[v]")
            .append("-map")
            .append("[v]") // -map identifies the stream, discard audio
            .append("-preset")
            .append("superfast")
            .append(outVideoPath)
        Log.d(TAG, "reverseVideoWithRemoveAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * Reverses only the video through -vf. The audio is not filtered, so it keeps its original
     * order in the re-encoded output.
     */
    fun reverseOnlyVideo(videoPath: String, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-vf")
            .append("reverse")
            .append(outVideoPath)
        Log.d(TAG, "reverseOnlyVideo， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * Copies the video stream as is and reverses only the audio, using the areverse filter.
     */
    fun reverseOnlyAudio(videoPath: String, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-c:v")
            .append("copy")
            .append("-af")
            .append("areverse")
            .append(outVideoPath)
        Log.d(TAG, "reverseOnlyAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 逆序播放
     */
    fun reverseVideoAndAudio(videoPath: String, outVideoPath: String): Boolean {
        // Reverses video with reverse and audio with areverse. Both streams are re-encoded, and
        // -preset sets the encoder speed.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-vf")
            .append("reverse")
            .append("-af")
            .append("areverse")
            .append("-preset")
            .append("superfast")
            .append(outVideoPath)
        Log.d(TAG, "reverseVideoAndAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 给mp4增加字幕。srt path，需传absoluteFile path
     */
    fun addSrtSubtitles(srtPath: String, videoPath: String, outVideoPath: String): Boolean {
        // The subtitles filter draws the text into the video frames, so the video is re-encoded.
        // srtPath is placed directly inside the filter argument.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-vf")
            .append("subtitles=${srtPath}")
            .append(outVideoPath)
        Log.d(TAG, "addSrtSubtitles， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 给mp4增加字幕
     */
    fun addAssSubtitles(assPath: String, videoPath: String, outVideoPath: String): Boolean {
        // Works like addSrtSubtitles but uses the ass filter, which renders the ASS file's own
        // styling into the frames.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-vf")
            .append("ass=${assPath}")
            .append(outVideoPath)
        Log.d(TAG, "addAssSubtitles， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun addDrawText(zimuList: List<ZiMu>, fontColor: String, tmpDir: File, videoPath: String, outVideoPath: String): Boolean {
        // The random id keeps this call's text files apart from files other calls leave in tmpDir.
        // None of the files are deleted here.
        val randomId = UUID.randomUUID().toString()
        val buf = StringBuffer()
        // Writes each entry's content to its own file, named <id>_<index>.txt. textfile then reads
        // the text from that file, which keeps the text out of the filter string. Each drawtext is
        // centred horizontally, bottom-aligned, size 30, and shown only inside its time window.
        for((index, it) in zimuList.withIndex()){
            val file = File(tmpDir, randomId + "_$index.txt")
            FileUtils.writeString(file, it.content)
            val filePath = file.absolutePath
            // Integer division truncates the window to whole seconds: startMs 1500 and endMs 4999
            // give between(t,1,4). A trailing comma chains the filters, so the last one is
            // stripped below.
            buf.append("drawtext=:textfile=${filePath}:x=(w-tw)/2:y=h-th:fontcolor=${fontColor}:fontsize=30:enable='between(t,${it.startMs/1000},${it.endMs/1000})',")
        }
        // An empty zimuList leaves buf empty, so the filter argument is an empty string.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-filter_complex")
            .append(buf.toString().removeSuffix(","))
            .append(outVideoPath)
        Log.d(TAG, "addAssSubtitles， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * Has no options, so ffmpeg picks the subtitle formats from the two file extensions.
     */
    fun convertSrtToASS(srtPath: String, assPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(srtPath)
            .append(assPath)
        Log.d(TAG, "convertSrtToASS， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 倍数加速一倍
     */
    fun doubleSpeedUp(videoPath: String, outVideoPath: String): Boolean {
        // setpts=0.5*PTS halves the video timestamps and atempo=2.0 plays the audio twice as fast.
        // Both outputs are mapped, so the input needs an audio stream for [0:a] to resolve.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-filter_complex")
            .append("[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]")
            .append("-map")
            .append("[v]")
            .append("-map")
            .append("[a]")
            .append(outVideoPath)
        Log.d(TAG, "doubleSpeedUp， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 倍数加速
     */
    fun changeSpeed(rate: Float, videoPath: String, outVideoPath: String): Boolean {
        // Detects audio by searching the media-info text for "audiostream_duration". This call is
        // outside the try, so anything it throws reaches the caller.
        val resultStr = RxFFmpegInvoke.getInstance().getMediaInfo(videoPath)
        Log.d(TAG, resultStr)
        val hasAudioStream = resultStr.contains("audiostream_duration")
        val cmdList = RxFFmpegCommandList()
        // With rate 1.5, the video gets setpts=PTS/1.5 and the audio gets atempo=1.5. Without an
        // audio stream, only the video chain is built and mapped. No range check is made on rate
        // here.
        if(hasAudioStream){
            cmdList.append("-i")
                .append(videoPath)
                .append("-filter_complex")
                .append("[0:v]setpts=PTS/${rate}[v];[0:a]atempo=${rate}[a]")
                .append("-map")
                .append("[v]")
                .append("-map")
                .append("[a]")
                .append(outVideoPath)
        }else{
            cmdList.append("-i")
                .append(videoPath)
                .append("-filter_complex")
                .append("[0:v]setpts=PTS/${rate}[v]")
                .append("-map")
                .append("[v]")
                .append(outVideoPath)
        }
        Log.d(TAG, "doubleSpeedUp， cmd: ${cmdList.toStr()}")
        // This method catches Throwable, not just Exception, so errors raised by runCommand also
        // become false.
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Throwable) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    //视频降速 ffmpeg -i input.mp4 -filter_complex "[0:v]setpts=2*PTS[v];[0:a]atempo=0.5[a]" -map "[v]" -map "[a]" outFile.mp4
    fun doubleSpeedDown(videoPath: String, outVideoPath: String): Boolean{
        // The inverse of doubleSpeedUp: timestamps are doubled and audio tempo is halved, so the
        // output plays half as fast. The input must have an audio stream.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-filter_complex")
            .append("[0:v]setpts=2*PTS[v];[0:a]atempo=0.5[a]")
            .append("-map")
            .append("[v]")
            .append("-map")
            .append("[a]")
            .append(outVideoPath)
        Log.d(TAG, "doubleSpeedDown， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    //改变视频（图像）播放速度
    fun changeVideoSpeed(rate: Float, videoPath: String, outVideoPath: String): Boolean{
        // The accepted range is 0.25 to 4, inclusive. rate multiplies the timestamps here, so 2
        // makes the video twice as long (slower) and 0.5 makes it faster. That is the opposite
        // sense of changeSpeed, which divides by rate.
        if(rate < 0.25 || rate > 4){
            Log.d(TAG, "参数rate的值超出取值范围")
            return false
        }
        val cmdList = RxFFmpegCommandList()
        // -an drops the audio, so the output holds only the re-timed video.
        cmdList.append("-i")
            .append(videoPath)
            .append("-an")
            .append("-filter:v")
            .append("setpts=${rate}*PTS")
            .append(outVideoPath)
        Log.d(TAG, "changeVideoSpeed， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    //改变声音（音频）播放速度
    fun changeAudioSpeed(rate: Float, videoPath: String, outVideoPath: String): Boolean{
        // The accepted range is 0.5 to 2, inclusive. Here rate is a tempo, so values above 1 speed
        // the audio up.
        if(rate < 0.5 || rate > 2){
            Log.d(TAG, "参数rate的值超出取值范围")
            return false
        }
        val cmdList = RxFFmpegCommandList()
        // -vn drops the video, so outVideoPath receives audio only.
        cmdList.append("-i")
            .append(videoPath)
            .append("-filter:a")
            .append("atempo=${rate}")
            .append("-vn")
            .append(outVideoPath)
        Log.d(TAG, "changeAudioSpeed， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 获取视频文件的声音部分
     */
    fun retriveAudioToMp3(videoPath: String, outMp3Path: String): Boolean{
        // Encodes with libmp3lame, so this succeeds only if the loaded ffmpeg build includes that
        // encoder.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-vn")     // no video
            .append("-acodec")
            .append("libmp3lame")
            .append(outMp3Path)
        Log.d(TAG, "retriveAudioToMp3， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 关闭视频（媒体）中的 声音（音频）
     */
    fun removeAudio(videoPath: String, outVideoPath: String): Boolean{
        // -an removes every audio stream and the video is copied without re-encoding.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-an")
            .append("-vcodec")
            .append("copy")
            .append(outVideoPath)
        Log.d(TAG, "disableAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun mergeVideoWithNewAudio(audioPath: String, videoPath: String, outVideoPath: String): Boolean {
        // Replaces the audio. The video comes from input 0 and the audio from input 1, encoded as
        // AAC. apad extends the audio with silence without end, so -shortest stops the output at
        // the video's end. A 30 s video with 20 s of audio gets 10 s of silence, and with 40 s of
        // audio it is cut at 30 s.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(audioPath)
            .append("-vcodec")
            .append("copy")
            .append("-acodec")
            .append("aac")
            // 当视频时长大于音频时长时，用静音补齐音频的剩余时长
            .append("-af")
            .append("apad")
            .append("-strict")
            .append("experimental")
            .append("-map")
            .append("0:v:0")
            .append("-map")
            .append("1:a:0")
            // 以最短的流结束输出
            .append("-shortest")
            .append(outVideoPath)
        Log.d(TAG, "mergeVideoWithNewAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun mergeVideoAndAudio(audioPath: String, videoPath: String, outVideoPath: String): Boolean{
        // Mixes the video's own audio with the new track instead of replacing it. Both inputs are
        // padded with silence, so the video must have an audio stream. amix runs for the longest
        // input and evens out levels over 2 s when one input drops out. -shortest ends the output
        // with the video.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(audioPath)
            .append("-filter_complex")
            .append("[0:a]apad[a0];[1:a]apad[a1];[a0][a1]amix=inputs=2:duration=longest:dropout_transition=2[a3]")
            .append("-map")
            .append("0:v:0")
            .append("-map")
            .append("[a3]:a:0")
            // 以最短的流结束输出
            .append("-shortest")
            .append(outVideoPath)
        Log.d(TAG, "mergeVideoAndAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun mergeVideoWithNewAudioWithAudioLoop(audioPath: String, videoPath: String, outVideoPath: String): Boolean {
        // loop=-1 repeats the new audio without end, and size sets how many samples aloop keeps
        // for looping. Only the video and the looped track are mapped, and -shortest stops at the
        // video's end: a 30 s video with an 8 s track hears it 3.75 times.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(audioPath)
            .append("-filter_complex")
            .append("[1:a]aloop=loop=-1:size=2e+09[a1]")
            .append("-map")
            .append("0:v:0")
            .append("-map")
            .append("[a1]:a:0")
            .append("-shortest")
            .append(outVideoPath)
        Log.d(TAG, "mergeVideoWithNewAudioWithAudioLoop， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun mergeVideoAndAudioWithAudioLoop(audioPath: String, videoPath: String, outVideoPath: String): Boolean{
        // Loops the new track and mixes it with the video's own audio via amix. No -map is given,
        // so ffmpeg's default stream selection decides what reaches the output, and -shortest
        // limits its length.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-i")
            .append(audioPath)
            .append("-filter_complex")
            .append("[1:a]aloop=loop=-1:size=2e+09[a1];[0:a][a1]amix")
            .append("-shortest")
            .append(outVideoPath)
        Log.d(TAG, "mergeVideoAndAudio， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    fun retriveVideoThumb(width: Int, height: Int, videoPath: String, outJpgPath: String): Boolean {
        // Seeks 0.001 s into the input and writes image2 output at exactly width x height,
        // whatever the source aspect ratio.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
            .append(videoPath)
            .append("-f")
            .append("image2")
            .append("-ss")
            .append("0.001")
            .append("-t")
            .append("0.001")
            .append("-s")
            .append("${width}x${height}")
            .append(outJpgPath)
        Log.d(TAG, "retriveVideoThumb， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * mp4 转为 ts
     */
    fun convertMp4ToTs(videoPath: String, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        // Copies the streams and applies h264_mp4toannexb, which rewrites H.264 from the MP4
        // framing into the start-code form MPEG-TS carries. This needs H.264 video in the input.
        cmdList.append("-i")
            .append(videoPath)
            .append("-c")
            .append("copy")
            .append("-bsf:v")
            .append("h264_mp4toannexb")
            .append("-f")
            .append("mpegts")
            .append(outVideoPath)
        Log.d(TAG, "convertMp4ToTs， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * ffmpeg -i "concat:1.ts|2.ts|3.ts" -c copy -bsf:a aac_adtstoasc out.mp4
     */
    fun concatTsToMp4(videoFiles: List<String>, outVideoPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        // joinToString builds the concat-protocol input: ["a.ts","b.ts"] becomes
        // "concat:a.ts|b.ts", and an empty list gives just "concat:". Streams are copied, and
        // aac_adtstoasc converts ADTS AAC into the form the MP4 container stores.
        cmdList.append("-i")
            .append(videoFiles.joinToString("|", "concat:"))
            .append("-c")
            .append("copy")
            .append("-bsf:a")
            .append("aac_adtstoasc")
            .append(outVideoPath)
        Log.d(TAG, "convertMp4ToTs， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    /**
     * 截取视频的某一帧，-ss 第几秒 -t 持续时间
     */
    fun retriveVideoThumb(videoPath: String, outJpgPath: String): Boolean {
        val cmdList = RxFFmpegCommandList()
        // Reads the first 5 s, lets the select filter pass only I-frames, and stops after one
        // frame. "\\," in Kotlin yields \, so the comma stays inside eq() and is not read as a
        // filter separator.
        cmdList.append("-i")
            .append(videoPath)
            .append("-ss")
            .append("0")
            .append("-t")
            .append("5")
            .append("-vf")
            .append("select=eq(pict_type\\,I)")
            .append("-vframes")
            .append("1")
            .append("-f")
            .append("image2")
            .append(outJpgPath)
        Log.d(TAG, "retriveVideoThumb， cmd: ${cmdList.toStr()}")
        return try {
            RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), null) == 0
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
            false
        }
    }

    // 毫秒转为 HH:mm:ss.SSS 格式
    private fun getTimeStr(ms: Long): String {
        // With 3725042 ms, seconds is 3725, giving hours 1, minutes 125/60=2, seconds 5 and
        // fraction 042: "01:02:05.042". Hours are not wrapped, so 100 hours or more print three
        // digits. A negative input, as from endMs below startMs, puts minus signs into the fields.
        val seconds = ms / 1000
        return String.format("%02d", seconds / 3600) + ":" +
                String.format("%02d", seconds % 3600 / 60) + ":" +
                String.format("%02d", seconds % 60) + "." +
                String.format("%03d", ms % 1000)
    }
}
