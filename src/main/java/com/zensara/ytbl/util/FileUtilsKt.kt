/*
 * Top-level helpers, exposed to Java as FileUtilsKt, that launch a package install, save bitmaps
 * and text to files, read manifest meta-data and turn bitmaps into bytes. The text writeFile
 * converts its string to bytes and hands it to the byte-array writeFile, which always closes its
 * RandomAccessFile through IOUtilclose. saveBitmapFile takes its file name from createFileName.
 * Most failures are absorbed: exceptions are printed or dropped, and callers see them only as a
 * false return or a missing or partial file.
 */
@file:JvmName("FileUtilsKt")

package com.zensara.ytbl.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.zensara.ytbl.MyApplication
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 若能安装则执行安装自动安装
 */
fun startInstall(context: Context, file: File?) {
    // A null file makes the call do nothing.
    if (file != null) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){ //如果在Android7.0以上,使用FileProvider获取Uri
            // From Android 7.0 a file Uri cannot be handed to another app, so a content Uri is
            // built; the authority must match the app's declared FileProvider, and the read grant
            // lets the installer open it.
            val contentUri = FileProvider.getUriForFile(context, "com.zensara.ytbl.fileProvider", file)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive")
        }
        // FLAG_ACTIVITY_NEW_TASK is set in both branches so a non-Activity context can start the
        // installer.
        context.startActivity(intent)
    }
}

/**
 * 将图片保存到本地
 */

fun saveBitmapFile( bitmap:Bitmap):File{
    val rootDirectory = Environment.getExternalStorageDirectory()
    val fileName = createFileName()
    // Two saves in the same second get the same name, and the later one overwrites the earlier.
    val file = File("${rootDirectory.absolutePath}/makeMoney/image/${fileName}")
    // The image folder is made on first use.
    file.parentFile?.mkdirs()
    try {
        BufferedOutputStream(FileOutputStream(file)).use { bos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // The file is returned even when writing failed, so it may be missing or partial.
    return file
}

/**
 * 生成图片文件名
 */
fun createFileName( ):String{
    val gc = GregorianCalendar()
    val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    return "${dateFormat.format(gc.time)}.jpg"
}

fun getUrlFileName(url: String): String? {
    val separator = "/"
    val urlPaths = url.split(separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    urlPaths.forEach {
        if (it.contains("?"))
            it.indexOf("?").let {j-> if (j!=-1) return it.substring(0,j) }
    }
    return if (urlPaths.isNotEmpty()) urlPaths[urlPaths.size - 1] else null
}

fun writeFile(content: String, path:String, append: Boolean, isNewline:Boolean): Boolean {
    if (isNewline) {
        // toByteArray encodes UTF-8, and isNewline adds CRLF after the text.
        return writeFile("$content${"\r\n"}".toByteArray(), path,append)
    }else{
        return writeFile(content.toByteArray(), path,append)
    }
}

fun writeFile(content: ByteArray,path:String, append: Boolean): Boolean {
    var res = false
    var file = File(path)
    var raf: RandomAccessFile? = null
    try {
        // Without append the file is recreated empty, so the write below starts at offset 0.
        if (file.exists()) {
            if (!append) {
                file.delete()
                file.createNewFile()
            }
        } else {
            file.createNewFile()
        }
        if (file.canWrite()) {
            raf = RandomAccessFile(file, "rw")
            // Seeking to the current length turns every write into an append.
            raf!!.seek(raf!!.length())
            raf!!.write(content)
            res = true
        }
    } catch (e: Exception) {
    } finally {
        // Any exception leaves res false, and the file is closed either way.
        IOUtilclose(raf)
    }
    return res
}



fun getExternalStorageRootPath(): String {
    val rootDirectory = Environment.getExternalStorageDirectory()
    return rootDirectory.absolutePath + File.separator
}

const val DATE_FORMAT_YARE_MONTH_DAY_ = "yyyy-MM-dd HH:mm:ss"
fun getCurTimeStr(): String {
    val dateFormat = SimpleDateFormat(DATE_FORMAT_YARE_MONTH_DAY_)

    return dateFormat.format(Date())
}


/**
 * A null argument is ignored, and errors from close are swallowed.
 */
fun IOUtilclose(closeable: Closeable?) {
    if (closeable == null) {
        return
    }
    try {
        closeable.close()
    } catch (e: Exception) {
    }

}

fun getMetaValue(metaKey: String): String {
    var metaValue: String? = null
    var applicationInfo: ApplicationInfo?
    try {
        applicationInfo = MyApplication.appContext.packageManager
                .getApplicationInfo(MyApplication.appContext.packageName,
                        PackageManager.GET_META_DATA)
        metaValue = applicationInfo?.metaData?.getString(metaKey)

    } catch (e: PackageManager.NameNotFoundException) {
    }

    // A missing key, missing meta-data or a failed lookup all yield "test".
    return metaValue ?: "test"
}

fun Bitmap.bitmap2ByteArray():ByteArray{
    val baos = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG,100,baos)
    // The receiver is recycled once compressed, so callers must not use it afterwards.
    this.recycle()
    val bytes = baos.toByteArray()
    try {
        baos.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return bytes
}

/**
 * The JvmName keeps this static apart from the extension, which compiles to the same JVM
 * signature.
 */
@JvmName("bitmap2ByteArrayOf") fun bitmap2ByteArray(bitmap: Bitmap) = bitmap.bitmap2ByteArray()
