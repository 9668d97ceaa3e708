// Stand-in for com.youth.banner.loader.ImageLoader (banner 1.4, library not served): the app's subclass puts one
// element of Banner.setImages(...) into the ImageView of a page.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView?)
}
