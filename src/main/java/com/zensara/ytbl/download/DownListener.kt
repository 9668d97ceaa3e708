package com.zensara.ytbl.download

/**
 * Download callbacks, all delivered on the main thread.
 */
interface DownListener {
    fun onStart() {
    }

    /**
     * progress is 0 to 100 (0 while the length is unknown).
     */
    fun onProgressUpdate(bytesRead: Long, contentLength: Long, progress: Long)

    fun onComplete(bean: DownloadHelper.DownloadBean?) {
    }
}
