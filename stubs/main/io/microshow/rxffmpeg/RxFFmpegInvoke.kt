// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves: runs the machine's
// ffmpeg and ffprobe programs (Debian's ffmpeg package) instead of a bundled native library.
package io.microshow.rxffmpeg

import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit

class RxFFmpegInvoke private constructor() {

    interface IFFmpegListener {
        fun onFinish()

        fun onError(message: String)
    }

    /** Runs the command line (the program first) and answers its exit code. */
    fun runCommand(command: Array<String>, listener: IFFmpegListener?): Int {
        val (code, output) = run(listOf(*command))
        if (code == 0) listener?.onFinish() else listener?.onError(output.takeLast(2000))
        if (code != 0) Log.e(TAG, "exit $code: ${command.joinToString(" ")}\n${output.takeLast(2000)}")
        return code
    }

    /**
     * The file's format duration and each stream's duration in seconds, as
     * "duration=..;videostream_duration=..;audiostream_duration=..;" (a stream that the file lacks is left out).
     */
    fun getMediaInfo(path: String): String {
        val (code, output) = run(listOf("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,duration",
            "-of", "default=noprint_wrappers=1", path))
        if (code != 0) return ""
        val info = StringBuilder()
        var type = ""
        for (line in output.lines()) {
            when {
                line.startsWith("codec_type=") -> type = line.substringAfter('=')
                line.startsWith("duration=") && type.isEmpty() -> info.append(line).append(';')
                line.startsWith("duration=") -> {
                    info.append(type).append("stream_").append(line).append(';')
                    type = ""
                }
            }
        }
        return info.toString()
    }

    private fun run(command: List<String>): Pair<Int, String> {
        val log = File.createTempFile("rxffmpeg", ".log")
        try {
            val process = ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start()
            process.outputStream.close()
            // Unlike RxFFmpeg, a run over ten minutes is killed here and answers -1.
            if (!process.waitFor(10, TimeUnit.MINUTES)) {
                process.destroyForcibly()
                return -1 to "timed out"
            }
            return process.exitValue() to log.readText()
        } finally {
            log.delete()
        }
    }

    companion object {
        private const val TAG = "RxFFmpegInvoke"
        private val instance = RxFFmpegInvoke()

        @JvmStatic
        fun getInstance() = instance
    }
}
