/*
 * Lists shopping offers as numbered rows with date and HTML description, adding a banner ad on
 * every third row. Tapping a row opens Activity_Inner_Offer_Loot_and_Shoping with the offer's
 * fields as extras. An offer whose type is "1" passes its YouTube link and sets from to true. Any
 * other type sends an empty YouTube extra and sets from to false.
 */
package com.melveno.Adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melveno.Model.Model_ShopingOffer
import com.melveno.Nishant.Activity_Inner_Offer_Loot_and_Shoping
import com.melveno.Others.LoadAdView
import com.melveno.R

import kotlinx.android.synthetic.main.row_offers.view.*

class Adapter_Shopingoffer(val act: Activity, val arrShopingOffer: ArrayList<Model_ShopingOffer>) : RecyclerView.Adapter<Adapter_Shopingoffer.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_offers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrShopingOffer.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.getPos(arrShopingOffer[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun getPos(item: Model_ShopingOffer) {

            // Numbering is one-based from the holder's adapter position: position 0 shows "1. "
            // before the title.
            itemView.txtOfferTitle.text = ((adapterPosition + 1)).toString() + ". " + item.title_Shop
            itemView.txtOfferDate.text = item.date_Shop.toString()
            // Html.fromHtml turns markup in the description into styled text instead of showing
            // the tags.
            itemView.txtOfferDiscription.text = Html.fromHtml(item.description_Shop.toString())


            // Every third row shows a banner ad
            itemView.relAdView.visibility = View.GONE
            // Hiding first and showing only on matching positions resets recycled rows. Position 2
            // shows the ad and positions 0, 1 and 3 do not.
            if ((adapterPosition % 3) == 2) {
                itemView.relAdView.visibility = View.VISIBLE
                LoadAdView(itemView.adView)
            }

            itemView.setOnClickListener {

                val intent = Intent(act, Activity_Inner_Offer_Loot_and_Shoping::class.java)
                act.startActivity(intent)
            }

            // adapterPosition is read when the tap happens, so the numbered title sent matches the
            // row's position at that moment.
            itemView.setOnClickListener {
                if (item.type == "1") {
                    val intent = Intent(act, Activity_Inner_Offer_Loot_and_Shoping::class.java)
                    intent.putExtra("from", true)
                    intent.putExtra("id", item.offer_id.toString())
                    intent.putExtra("title", ((adapterPosition + 1)).toString() + ". " + item.title_Shop)
                    intent.putExtra("date", item.date_Shop.toString())
                    intent.putExtra("description", item.description_Shop.toString())
                    intent.putExtra("app_or_site_link", item.link_Shop.toString())
                    intent.putExtra("youtube", item.youtube_link.toString())
                    act.startActivity(intent)
                } else {
                    val intent = Intent(act, Activity_Inner_Offer_Loot_and_Shoping::class.java)
                    intent.putExtra("from", false)
                    intent.putExtra("id", item.offer_id.toString())
                    intent.putExtra("title", ((adapterPosition + 1)).toString() + ". " + item.title_Shop)
                    intent.putExtra("date", item.date_Shop.toString())
                    intent.putExtra("description", item.description_Shop.toString())
                    intent.putExtra("app_or_site_link", item.link_Shop.toString())
                    // The receiving screen gets an empty string rather than no youtube extra, so
                    // it can always read the key.
                    intent.putExtra("youtube", "")
                    act.startActivity(intent)
                }


            }
        }
    }
}
