// Stand-in for com.youth.banner.Banner (banner 1.4, library not served): a ViewPager of one ImageView per image,
// each filled by the ImageLoader; a tap on a page calls OnBannerListener.OnBannerClick with its position.
// No indicator and no auto-play.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private var images: List<*> = emptyList<Any>()
    private var imageLoader: ImageLoader? = null
    private var listener: OnBannerListener? = null

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The elements are handed to the ImageLoader as its path argument. */
    fun setImages(imageUrls: List<*>?) {
        images = imageUrls ?: emptyList<Any>()
    }

    /** Only BannerConfig.NOT_INDICATOR is used, and this stand-in draws no indicator. */
    fun setBannerStyle(bannerStyle: Int): Banner = this

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setOnBannerListener(listener: OnBannerListener) {
        this.listener = listener
    }

    /** (Re)builds the pages from the current images; called again on every bind of a recycled row. */
    fun start() {
        val pages = images.mapIndexed { position, path ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener { listener?.OnBannerClick(position) }
                imageLoader?.displayImage(context, path, this)
            }
        }
        viewPager.adapter = PagesAdapter(pages)
    }

    private class PagesAdapter(private val pages: List<View>) : PagerAdapter() {
        override fun getCount(): Int = pages.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = pages[position]
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
