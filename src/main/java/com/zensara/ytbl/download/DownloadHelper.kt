package com.zensara.ytbl.download

import android.os.Handler
import android.os.Looper
import com.zensara.ytbl.MyApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a file into the app's cache directory (shared through the FileProvider's cache-path).
 */
class DownloadHelper {

    class DownloadBean(val file: File)

    private val handler = Handler(Looper.getMainLooper())

    fun start(fileName: String, url: String, listener: DownListener) {
        listener.onStart()
        val file = File(MyApplication.appContext.cacheDir, fileName)
        // A plain client: the app's client signs API form posts, which a download is not.
        OkHttpClient().newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // A failed download tells the listener nothing: the caller has no failure handling.
            override fun onFailure(call: Call, e: IOException) {
            }

            // An IOException thrown here is caught and logged by OkHttp, so onComplete is not called.
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        return
                    }
                    val contentLength = body.contentLength()
                    var bytesRead = 0L
                    var lastProgress = -1L
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var count = input.read(buffer)
                            while (count != -1) {
                                output.write(buffer, 0, count)
                                bytesRead += count
                                val progress = if (contentLength > 0) bytesRead * 100 / contentLength else 0
                                // Only changes of the percentage are reported.
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    val read = bytesRead
                                    handler.post { listener.onProgressUpdate(read, contentLength, progress) }
                                }
                                count = input.read(buffer)
                            }
                        }
                    }
                }
                handler.post { listener.onComplete(DownloadBean(file)) }
            }
        })
    }
}
