/*
 * Shows balance history entries as list rows, each with its headline, amount, date and an optional
 * status label. The row type picks the icon and replaces the headline text. A banner ad appears on
 * every third row. onBindViewHolder hands each entry to the holder's getPos, which sets every view
 * of the row, so recycled rows carry over nothing that getPos sets on both branches.
 */
package com.melveno.Adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.melveno.Model.Model_MyBalance
import com.melveno.Others.LoadAdView
import com.melveno.R

import kotlinx.android.synthetic.main.row_mybalance.view.*

class Adapter_MyBalance(val act: Activity, val arrMybalance: ArrayList<Model_MyBalance>) :
    RecyclerView.Adapter<Adapter_MyBalance.ViewHolder>() {

    var selectedAmount: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_mybalance, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrMybalance.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder fills the row from the entry at this position, so arrMybalance and the list
        // on screen must stay in the same order.
        holder.getPos(arrMybalance[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun getPos(item: Model_MyBalance) {

            itemView.txtHeadLine.text = item.My_BalanceHeadline.toString()
            itemView.txtAmount.text = item.My_BalanceAmount.toString()
            itemView.txtBottomline.text = item.balanceDate

            // A status of only spaces counts as blank after trim and hides the label.
            if (item.status.trim() == "") {
                itemView.txtStatus.visibility = View.GONE
            } else {
                itemView.txtStatus.visibility = View.VISIBLE
                // The when compares the untrimmed status, so "1" shows Success but " 1" matches no
                // branch and leaves the label text unchanged.
                when (item.status) {
                    "0" -> itemView.txtStatus.text = "Pending"
                    "1" -> itemView.txtStatus.text = "Success"
                    "2" -> itemView.txtStatus.text = "Cancel"

                }
            }

            // Every third row shows a banner ad
            if ((adapterPosition % 3) == 2) {
                // Positions 2, 5 and 8 are the third, sixth and ninth rows. The GONE branch below
                // is needed because a recycled view may still have its ad visible from an earlier
                // position.
                itemView.relAdView.visibility = View.VISIBLE
                LoadAdView(itemView.adView)
            } else {
                itemView.relAdView.visibility = View.GONE
            }

            // The type replaces the headline set from My_BalanceHeadline above. An unmatched type
            // keeps that headline and loads no icon.
            if (item.type.equals("MainAmount")) {
                // equals is case-sensitive, so a type of "mainamount" or "Spin" matches no branch.
                Glide.with(act).load(R.drawable.ic_coinsmall).into(itemView.imgMyBalance)
                itemView.txtHeadLine.text = "MelveNo Daily Point Added"
            } else if(item.type.equals("spin")){
                itemView.txtHeadLine.text = "Spin & Earn Point Added"
                Glide.with(act).load(R.drawable.ic_wheelsmall).into(itemView.imgMyBalance)
            }else if (item.type.equals("Withdraw")) {
                Glide.with(act).load(R.drawable.ic_coinsmall).into(itemView.imgMyBalance)
                itemView.txtHeadLine.text = "MelveNo Balance Withdraw"
            }
            else if (item.type.equals("Video")) {
                Glide.with(act).load(R.drawable.ic_coinsmall).into(itemView.imgMyBalance)
                itemView.txtHeadLine.text = "Video Watched"
            }
        }

    }
}
