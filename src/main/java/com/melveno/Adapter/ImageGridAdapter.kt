/*
 * Fills a grid with images from ImageModel urls and, on tap, starts ImageDetailActivity with the
 * full list and the tapped position. getPos loads each image with a square placeholder and sets
 * the cell's height from the screen width. The tap handler is registered once per holder and reads
 * adapterPosition when clicked.
 */
package com.melveno.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.melveno.Activity.ImageDetailActivity
import com.melveno.Model.ImageModel
import com.melveno.R
import kotlinx.android.synthetic.main.row_image_gallery.view.*
import org.jetbrains.anko.windowManager

class ImageGridAdapter(
        val act: Context?,
        val arrItems: ArrayList<ImageModel>) : RecyclerView.Adapter<ImageGridAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_image_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.getPos(arrItems[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The whole list goes under the "arrVideos" key and the tapped position under
                // "index", so the detail screen can open at that image.
                val intent = Intent(act, ImageDetailActivity::class.java)
                intent.putParcelableArrayListExtra("arrVideos", arrItems)
                intent.putExtra("index", adapterPosition)
                act?.startActivity(intent)
            }
        }

        fun getPos(item: ImageModel) {

            val options = RequestOptions()
            options.placeholder(R.drawable.ic_placeholder_square)
            val builder: RequestBuilder<Drawable> = Glide.with(act!!)
                    .load(item.url)
                    .apply(options)
            builder.into(itemView.img)

            val metrics = DisplayMetrics()
            act.windowManager.defaultDisplay.getMetrics(metrics)
            // The height is a quarter of the screen width less 50 pixels: a screen 1080 px wide
            // gives 1080 / 4 - 50 = 220 px.
            itemView.img.layoutParams.height = (metrics.widthPixels / 4) - 50

        }

    }

}
