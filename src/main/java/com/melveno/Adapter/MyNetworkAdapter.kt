/*
 * Shows one row per MyNetworkModel in a RecyclerView hosted by a Fragment. onBindViewHolder hands
 * each item to ViewHolder.getPos, which fills four text fields. getPos colours rows whose level is
 * "1" blue and gives every other row the layout's own colour again. It also gives only the row at
 * position 0 a click listener, which opens LevelOneActivity. Holders are recycled, so every bind
 * resets both the listener and the colours that an earlier item may have left behind.
 */
package com.melveno.Adapter

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melveno.Activity.LevelOneActivity
import com.melveno.Fragment.MyNetworkFragment
import com.melveno.Model.MyNetworkModel
import com.melveno.R
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * act must be a MyNetworkFragment whenever the first row can be clicked, because the click handler
 * casts it. Rows follow the order of arrMyNetwork, which is read directly and never copied.
 */
class MyNetworkAdapter(val act: Fragment, val arrMyNetwork: ArrayList<MyNetworkModel>) :
    RecyclerView.Adapter<MyNetworkAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_my_network,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arrMyNetwork.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj = arrMyNetwork[position]
        holder.getPos(obj)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // The layout's own text colour, for rows other than level one.
        private val plainColor = itemView.findViewById<TextView>(R.id.txtLevel).textColors

        fun getPos(item: MyNetworkModel) {

            // Only the first row opens the level details screen
            if (adapterPosition == 0) {

                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // act.context is null once the fragment is detached, so a late click does
                        // nothing instead of starting the activity.
                        val context = act.context
                        if (context != null) {
                            // The extra is stored under the key "parent"; LevelOneActivity has to
                            // read that same key.
                            context.startActivity<LevelOneActivity>("parent" to (act as MyNetworkFragment).getParentInfo())
                        }
                    }
                })

            } else {
                // A holder recycled from the first row drops its listener.
                itemView.setOnClickListener(null)
            }

            // The level string is shown with a prefix, so level "2" becomes "Level 2".
            itemView.findViewById<TextView>(R.id.txtLevel).text = "Level " + item.level
            itemView.findViewById<TextView>(R.id.txtActive).text = item.active
            itemView.findViewById<TextView>(R.id.txtInactive).text = item.inactive
            itemView.findViewById<TextView>(R.id.txtPayout).text = item.payout

            // Colour is chosen by the level text, not by position; the listener above is chosen by
            // position. A level of "01" or " 1" fails this exact string match and stays plain.
            if (item.level == "1") {
                itemView.findViewById<TextView>(R.id.txtLevel).textColor = Color.BLUE
                itemView.findViewById<TextView>(R.id.txtActive).textColor = Color.BLUE
                itemView.findViewById<TextView>(R.id.txtInactive).textColor = Color.BLUE
                itemView.findViewById<TextView>(R.id.txtPayout).textColor = Color.BLUE
            } else {
                // plainColor was captured when the holder was built, before any blue was applied,
                // so it brings back the layout's original colours.
                itemView.findViewById<TextView>(R.id.txtLevel).setTextColor(plainColor)
                itemView.findViewById<TextView>(R.id.txtActive).setTextColor(plainColor)
                itemView.findViewById<TextView>(R.id.txtInactive).setTextColor(plainColor)
                itemView.findViewById<TextView>(R.id.txtPayout).setTextColor(plainColor)
            }

        }
    }
}
