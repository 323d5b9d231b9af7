/*
 * Lists LevelOneModel contacts, each with a name, number, initial badge and active or inactive
 * status. getPos fills each row when onBindViewHolder calls it. Each row's overflow icon opens a
 * popup menu that either opens a chat web link or opens the phone dialer for that row's number.
 */
package com.melveno.Adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melveno.Model.LevelOneModel
import com.melveno.R
import kotlinx.android.synthetic.main.row_level_one.view.*
import org.jetbrains.anko.browse

class LevelOneAdapter(
        val act: Activity,
        val arrLevelModel: ArrayList<LevelOneModel>) : RecyclerView.Adapter<LevelOneAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_level_one, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrLevelModel.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.getPos(arrLevelModel[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The model is read by adapterPosition when the icon is tapped, so a recycled holder
            // acts on the row it currently shows.
            itemView.imgMore.setOnClickListener {
                val model = arrLevelModel[adapterPosition]
                val menu = PopupMenu(act, it)
                menu.menuInflater.inflate(R.menu.menu_level_one, menu.menu)
                menu.setOnMenuItemClickListener { item ->
                    when (item?.itemId) {
                        R.id.menuWhatsapp -> {
                            // This opens a browser link that puts the stored number after +91 and
                            // leaves the text parameter empty.
                            act.browse("https://api.whatsapp.com/send?phone=+91${model.number}&text=")
                        }
                        R.id.menuCall -> {
                            // ACTION_DIAL only opens the dialer with the number filled in, and the
                            // user still has to start the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:${model.number}")
                            act.startActivity(intent)
                        }
                    }
                    // Returning true for every item marks the click as handled, including ids not
                    // matched above.
                    true
                }
                menu.show()
            }
        }

        @SuppressLint("NewApi")
        fun getPos(item: LevelOneModel) {
            itemView.txtIcon.text = item.name[0].toString()

            // Only the exact string "0" counts as inactive and gets a red badge, and any other
            // status value shows Active in green.
            if (item.status == "0") {
                itemView.txtStatus.text = "Inactive"
                itemView.txtIcon.setBackgroundResource(R.drawable.bg_oval_red)
            } else {
                itemView.txtIcon.setBackgroundResource(R.drawable.bg_oval_green)
                itemView.txtStatus.text = "Active"
            }
            itemView.txtNumber.text = item.number
            itemView.txtName.text = item.name
        }

    }

}
