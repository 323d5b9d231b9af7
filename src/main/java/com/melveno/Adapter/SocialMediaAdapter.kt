/*
 * Lists social media entries as rows that show a count, a type and an image loaded with Glide,
 * with each image sized from the screen width. Tapping a row opens that entry's url through Anko's
 * browse.
 */
package com.melveno.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Model.SocialMediaModel
import com.melveno.R
import kotlinx.android.synthetic.main.row_social_media.view.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.windowManager

class SocialMediaAdapter (
    val act: Context?,
    val arrItems: ArrayList<SocialMediaModel>) : RecyclerView.Adapter<SocialMediaAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
            R.layout.row_social_media,
            parent,
            false
        ))

    override fun getItemCount() = arrItems.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrItems[position]
        holder.getPos(item)


    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        init {

            // adapterPosition is read at click time, so a recycled holder opens the url of the row
            // it now shows, and the safe call makes the tap do nothing when act is null.
            itemView.setOnClickListener {

                this@SocialMediaAdapter.act?.browse(arrItems[adapterPosition].url)

            }


        }

        fun getPos(item: SocialMediaModel) {

            val requestOptions = RequestOptions()
            requestOptions.placeholder(R.drawable.ic_placeholder_square)

            itemView.txtCount.text=item.count
            itemView.txtType.text=item.type


            // getPos needs a non-null act because the !! throws otherwise, and after it act is
            // smart-cast, so the next call needs no check.
            Glide.with(act!!).load(item.image).apply(requestOptions).into(itemView.img)

            val displayMetrics = DisplayMetrics()

            act.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Image height is a quarter of the screen width, e.g. 1080 px gives 270 px.
            itemView.img.layoutParams.height = displayMetrics.widthPixels/4


        }
    }
}
