/*
 * Shows a list of banner images, one row per BannerModel, and opens a banner's link in a browser
 * when its row is tapped. RecyclerView creates rows through onCreateViewHolder, and
 * onBindViewHolder then passes the model at each position to ViewHolder.getPos, which loads the
 * image with Glide and attaches the click handler.
 */
package com.melveno.Adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.melveno.Model.BannerModel
import com.melveno.R
import kotlinx.android.synthetic.main.row_banner.view.*
import org.jetbrains.anko.browse

class BannerAdapter(
        val act: Activity,
        val arrBanners: ArrayList<BannerModel>) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_banner, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrBanners.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.getPos(arrBanners[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This runs on every bind, so the click listener is replaced each time and a recycled row
         * always opens the link of the item it now shows.
         */
        fun getPos(item: BannerModel) {

            val options = RequestOptions()
            options.placeholder(R.drawable.ic_placeholder_rect)

            val builder: RequestBuilder<Drawable> = Glide.with(act)
                    .load(item.image)
                    .apply(options)
            builder.into(itemView.img)

            itemView.setOnClickListener {
                act.browse(item.link)
            }
        }

    }

}
