/*
 * Displays festival banners in a RecyclerView, loads each BannerModel image with Glide and opens
 * its link when the row is tapped. Rows are inflated in onCreateViewHolder and filled by getPost
 * from onBindViewHolder, while the click handler is attached only once per holder.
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
import kotlinx.android.synthetic.main.row_festival_banner.view.*
import org.jetbrains.anko.browse

class FestivalBannerAdapter(var act: Activity, var arrImages: ArrayList<BannerModel>) : RecyclerView.Adapter<FestivalBannerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return arrImages.size
    }

    override fun onBindViewHolder(holder: FestivalBannerAdapter.ViewHolder, position: Int) {
        holder.getPost(act, arrImages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FestivalBannerAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_festival_banner, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This is set once per holder, and the link is looked up by adapterPosition at tap time,
         * so it follows whichever item the recycled row currently shows.
         */
        init {
            itemView.setOnClickListener {
                act.browse(arrImages[adapterPosition].link)
            }
        }

        fun getPost(act: Activity, item: BannerModel) {

            val options = RequestOptions()
            options.placeholder(R.drawable.ic_placeholder_rect)
            // thumbnail(0.2f) shows a copy at 20% of full size first, and the placeholder stays
            // until either image arrives.
            val builder: RequestBuilder<Drawable> = Glide.with(act)
                    .load(item.image)
                    .apply(options)
                    .thumbnail(0.2f)
            builder.into(itemView.img)

        }

    }

}
