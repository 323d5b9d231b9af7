/*
 * Shows notification rows. The date and description are copied from each NotificationModel, the
 * title and icon are chosen from its type, and the background alternates by position.
 * onBindViewHolder passes each item to ViewHolder.getPos, which sets every field on each bind so
 * that recycled rows keep nothing from earlier items.
 */
package com.melveno.Adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melveno.Model.NotificationModel
import com.melveno.R
import org.jetbrains.anko.backgroundColor

/**
 * act supplies the resources used to look up the background colours.
 */
class NotificationAdapter(val act: Activity, val arrNotificationModel: ArrayList<NotificationModel>) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    var a: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_notification,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arrNotificationModel.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj = arrNotificationModel[position]
        holder.getPos(obj)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun getPos(item: NotificationModel) {

            itemView.findViewById<TextView>(R.id.txtDate).text = item.date
            itemView.findViewById<TextView>(R.id.txtDesc).text = item.desc

            // Types are matched by exact string. "Video" gets the coin icon, and "SpinAfter" gets
            // the wheel icon. Any other type, null included, is shown as "Main Balance Updated"
            // with the coin icon.
            if (item.type=="Video"){
                itemView.findViewById<ImageView>(R.id.ic).setImageResource(R.drawable.ic_coinsmall)
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Earned by watching video"
            }else if (item.type=="SpinAfter"){
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Earned Spin Coins"
                itemView.findViewById<ImageView>(R.id.ic).setImageResource(R.drawable.ic_wheelsmall)
            }else{
                itemView.findViewById<TextView>(R.id.txtTitle).text = "Main Balance Updated"
                itemView.findViewById<ImageView>(R.id.ic).setImageResource(R.drawable.ic_coinsmall)
            }

            // Alternate row backgrounds
            if (adapterPosition % 2 == 0) {
                // Position 0 is grey, 1 is white, 2 is grey, and so on. Because both branches set
                // a colour, a recycled row never keeps the other shade.
                itemView.backgroundColor = act.resources.getColor(R.color.colorGrey)
            } else {
                itemView.backgroundColor = act.resources.getColor(android.R.color.white)
            }

        }
    }
}
