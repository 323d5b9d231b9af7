/*
 * Lists drawer entries from NavigationModel, each row showing an icon loaded with Glide and a
 * title. Each holder gets one click listener when it is created. A click first closes the drawer,
 * then acts on the clicked item's title: it starts an activity, switches the dashboard's bottom
 * navigation tab, or shows an "Under Development" toast. The tab switches and the drawer close
 * assume act is a DashboardActivity.
 */
package com.melveno.Adapter

import android.app.Activity
import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.melveno.Activity.DashboardActivity
import com.melveno.Activity.GalleryActivity
import com.melveno.Activity.NotificationsActivity
import com.melveno.Activity.ScratchEarnActivity
import com.melveno.Activity.VideoListingActivity
import com.melveno.Model.NavigationModel
import com.melveno.Nishant.EditUserDetails_Activity
import com.melveno.Nishant.Offers_Activity
import com.melveno.Nishant.SpinnerActivity
import com.melveno.Nishant.SupportActivity
import com.melveno.R
import org.jetbrains.anko.startActivity

/**
 * act is nullable. Starting activities and showing the toast are skipped when act is null, but
 * getPos requires act to be non-null.
 */
class NavigationDrawerAdapter(val act: Activity?, val arrItems: ArrayList<NavigationModel>) :
    RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_navigation_drawer,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arrItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj = arrItems[position]
        holder.getPos(obj)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The listener is set once per holder rather than on every bind. It looks up
         * arrItems[adapterPosition] at click time, so a recycled holder acts for the item it
         * currently shows.
         */
        init {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // An Activity is always a Context, so this test fails only when act is null.
                    // The drawer is found by drawer_layout on the dashboard.
                    if (act is Context) {
                        (act as DashboardActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
                            .closeDrawer(GravityCompat.START)
                    }

                    // Titles must match these literals exactly, including case and the "&". A new
                    // drawer entry needs its own branch here, or it falls through to the toast.
                    // "Settings", "My Network" and "My Balance" start no activity. Instead they
                    // set the bottom navigation's selectedItemId, which selects that tab as if it
                    // had been tapped.
                    when (arrItems[adapterPosition].title) {
                        "Spin & Earn" -> {

                            if (act != null) {
                                act.startActivity<SpinnerActivity>()
                            }

                        }
                        "Settings" -> {

                            (act as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                                R.id.nav_settings
                        }

                        "My Network" -> {

                            (act as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                                R.id.nav_my_network
                        }

                        "My Profile" -> {

                            if (act != null) {
                                act.startActivity<EditUserDetails_Activity>()
                            }
                        }
                        "Support" -> {

                            if (act != null) {
                                act.startActivity<SupportActivity>()
                            }
                        }

                        "My Balance" -> {

                            (act as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_my_bal
                        }

                        "Scratch & Earn" ->  if (act != null) {
                            act.startActivity<ScratchEarnActivity>()
                        }

                        "Image" ->  if (act != null) {
                            act.startActivity<GalleryActivity>()
                        }

                        "Video" ->  if (act != null) {
                            act.startActivity<VideoListingActivity>()
                        }

                        "Offers" ->  if (act != null) {
                            act.startActivity<Offers_Activity>()
                        }
                        "Notification" -> if (act != null) {
                            act.startActivity<NotificationsActivity>()
                        }

                        else -> {
                            // Any title not listed above lands here, for example "settings" in
                            // lower case.
                            if (act != null) {
                                Toast.makeText(act, "Under Development", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }
                }

            })

        }

        fun getPos(item: NavigationModel) {

            // Glide ties the image load to act's lifecycle. The icon can be any source that
            // Glide's load accepts.
            Glide.with(act!!).load(item.icon).into(itemView.findViewById(R.id.icon) as ImageView)
            // The title shown is the same string that the click handler matches on, so a displayed
            // label cannot differ from its routing key.
            itemView.findViewById<TextView>(R.id.title).text = item.title

        }
    }
}
