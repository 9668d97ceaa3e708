/*
 * Shows a list of drawable resource ids as images. getItemCount sizes the list from imgList,
 * onCreateViewHolder inflates one item layout per holder, and onBindViewHolder has Glide load the
 * id at each position into that holder's ImageView.
 */
package com.zensara.ytbl.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zensara.ytbl.R

class AboutBannerAdapter(var context: Context,
                         var imgList:List<Int>
) :
    RecyclerView.Adapter<AboutBannerAdapter.AboutViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AboutViewHolder {
        return AboutViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.cloud_item_about_us, parent, false))
    }

    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onBindViewHolder(
        holder: AboutViewHolder,
        position: Int
    ) {
        Glide.with(context)
            .load(imgList[position])
            .into(holder.imageView)
    }

    class AboutViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        init {
            // The ImageView is looked up once when the holder is created, so each rebind reuses it
            // instead of searching the view tree again.
            imageView = itemView.findViewById(R.id.image)
        }
    }
}
