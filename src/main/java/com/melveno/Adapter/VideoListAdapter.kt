// The app's video list adapter, for VideoListingActivity.PlaceholderFragment: a tap opens
// VideoDetailActivity with the extras it reads.
package com.melveno.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.melveno.Activity.VideoDetailActivity
import com.melveno.Model.VideoModel
import com.melveno.R
import kotlinx.android.synthetic.main.row_video_list.view.*

class VideoListAdapter(
        val act: Context?,
        val arrItems: ArrayList<VideoModel>) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    // The row is inflated with attachToRoot false because RecyclerView adds each row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_video_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrItems.size
    }

    // Every bind rewrites the thumbnail and both counts, so a recycled holder keeps nothing from
    // its previous item.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.getPos(arrItems[position])
    }

    // Inner, so the holder can read the adapter's act and arrItems.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The click listener is set once per holder and reads adapterPosition at tap time, so
            // a recycled holder opens the item it shows now.
            itemView.setOnClickListener {
                val intent = Intent(act, VideoDetailActivity::class.java)
                // VideoDetailActivity reads the list with getParcelableArrayListExtra("arrVideos")
                // and the tapped position with getIntExtra("index", 0).
                intent.putParcelableArrayListExtra("arrVideos", arrItems)
                intent.putExtra("index", adapterPosition)
                // With a null act the tap does nothing.
                act?.startActivity(intent)
            }
        }

        fun getPos(item: VideoModel) {

            // A video without a thumbnail keeps the placeholder.
            val options = RequestOptions()
            options.placeholder(R.drawable.ic_placeholder_square)
            // act!! throws NullPointerException when the adapter was given a null context, unlike
            // the tap, which skips it.
            val builder: RequestBuilder<Drawable> = Glide.with(act!!)
                    .load(item.thumbnail)
                    .apply(options)
            builder.into(itemView.imgThumbnail)

            // Text is joined as is, so a views value of "120" shows "120 Views".
            itemView.txtVideoViews.text = item.views + " Views"
            itemView.txtVideoLikes.text = item.likes + " Likes"
        }

    }

}
