/*
 * Bitmap helpers, exposed to Java as ImageUtilKt, that save a drawable resource as a PNG on the
 * external storage root, read an image's size there without decoding its pixels, draw a QR code
 * with ZXing, scale a resource, rasterise a Drawable, and stack two bitmaps with a small square of
 * the second placed low on the first. Each function works only on its arguments and keeps no
 * state. saveImage and getImageWidthAndHeight resolve names against the same root, so an image
 * saved by one can be measured by the other.
 */
@file:JvmName("ImageUtilKt")

package com.zensara.ytbl.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Environment
import android.util.Log
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.io.FileOutputStream
import java.util.Hashtable


/**
 * 将资源图片以PNG格式保存到外部存储根目录
 * @param drawableRes
 * @param drawableName
 */
fun saveImage(context: Context, drawableRes: Int, drawableName: String) {
    val drawable = context.resources.getDrawable(drawableRes)
    // Resources that are not bitmaps fail this cast, and the exception is thrown because it is
    // outside the try.
    val bitmap = (drawable as BitmapDrawable).bitmap //获取资源图片

    val rootDirectory = Environment.getExternalStorageDirectory()
    //图片文件路径
    val filePath = rootDirectory.absolutePath + "/" + drawableName
    try {
        //写入文件
        val fos = FileOutputStream(filePath)
        // Errors from opening or writing the file are logged, not thrown.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()
    } catch (e: Exception) {
        Log.e("TAG", "", e)
    }

}

/**
 * 根据图片文件名获取图片长, 宽
 * 返回集合中第一个值为图片的宽, 第二个值为图片的高
 * @param imageName
 * @return
 */
fun getImageWidthAndHeight(imageName: String): List<Int> {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    val rootDirectory = Environment.getExternalStorageDirectory()
    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight and return null, so
    // even large images cost little.
    BitmapFactory.decodeFile(rootDirectory.absolutePath + "/" + imageName, options) // 只解码尺寸，不生成bitmap
    /**
     * options.outHeight为原始图片的高
     */
    val wh = ArrayList<Int>()
    // The width comes first and the height second.
    wh.add(options.outWidth)
    wh.add(options.outHeight)

    return wh

}

fun createQRImage(url: String?, width: Int, height: Int): Bitmap? {
    try {
        // 判断URL合法性
        if (url == null || "" == url || url.isEmpty()) {
            return null
        }
        // 图像数据转换，使用了矩阵转换
        val hints = Hashtable<EncodeHintType, String>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8" // 设置字符编码
        val bitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
                width, height, hints)
        // Pixels are stored row by row at y*width+x; with width 200, pixel (3,2) is at index 403.
        val pixels = IntArray(width * height)
        // 下面这里按照二维码的算法，逐个生成二维码的图片，
        // 两个for循环是图片横列扫描的结果
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK
                } else {
                    pixels[y * width + x] = Color.WHITE
                }
            }
        }
        // 生成二维码图片的格式，使用ARGB_8888
        var bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    } catch (e: WriterException) {
        e.printStackTrace()
    }

    return null
}

fun zoomImage(context: Context,resId:Int,w:Int,h:Int):Drawable{
    val res = context.resources
    val bitmap = BitmapFactory.decodeResource(res, resId)
    // Passing true filters while scaling; the full-size decode is a separate bitmap.
    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, w,
            h, true)
    return BitmapDrawable(res, scaledBitmap)

}

fun drawableToBitmap(drawable: Drawable): Bitmap {
    val w = drawable.intrinsicWidth
    val h = drawable.intrinsicHeight
    // Translucent drawables keep their alpha in ARGB_8888, while opaque ones use RGB_565 at 2
    // bytes per pixel instead of 4.
    val config = if (drawable.opacity != PixelFormat.OPAQUE)
        Bitmap.Config.ARGB_8888
    else
        Bitmap.Config.RGB_565
    val bitmap = Bitmap.createBitmap(w, h, config)
    //注意，下面三行代码要用到，否则在View或者SurfaceView里的canvas.drawBitmap会看不到图
    val canvas = Canvas(bitmap)
    // A drawable's default bounds are empty, so nothing would be drawn without this.
    drawable.setBounds(0, 0, w, h)
    drawable.draw(canvas)
    return bitmap
}

//绘制叠加图层
fun compoundImage(v:View,bitmap1:Bitmap,bitmap2:Bitmap):Drawable{
    val drawables = arrayOf<Drawable>(
            BitmapDrawable(bitmap1), BitmapDrawable(bitmap2))
    val ld = LayerDrawable(drawables)
    ld.setLayerInset(0, 0, 0, 0, 0)//bitmap1 完全填充

    // For a 200x200 bitmap1 the overlay side is 50, left=75, right=125, top=(150*3)/4=112 and
    // bottom=162.
    val left = (bitmap1.width - bitmap1.width / 4) / 2
    val right = left + bitmap1.width / 4
    val top = (bitmap1.height - bitmap1.width / 4) * 3 / 4
    val bottom = top + bitmap1.width / 4
    // Insets are distances from each edge, so with the numbers above they are 75, 112, 75 and 38,
    // and the overlay is square whatever bitmap2's shape.
    ld.setLayerInset(1, left, top, bitmap1.width - right, bitmap1.height - bottom)
    return ld
}
