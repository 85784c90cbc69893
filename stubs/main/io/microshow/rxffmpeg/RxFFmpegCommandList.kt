// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves: a command line for the
// ffmpeg program. It starts with the program and -y, as an editing command overwrites its output.
package io.microshow.rxffmpeg

class RxFFmpegCommandList : ArrayList<String>() {
    init {
        add("ffmpeg")
        add("-y")
    }

    fun append(arg: String): RxFFmpegCommandList {
        add(arg)
        return this
    }

    fun build(): Array<String> = toTypedArray()

    fun toStr(): String = joinToString(" ")
}
