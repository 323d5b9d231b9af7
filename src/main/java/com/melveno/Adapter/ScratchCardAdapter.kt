/*
 * Shows a grid of scratch cards and lets the user reveal and claim each one. Binding sizes each
 * row, writes its amount, picks one of three watermark colours from the position, and shows or
 * hides the cover from the model's scratched flag. Tapping a covered row opens a scratch dialog
 * with the same amount and colour. Claiming posts the coupon, sets the flag and hides the row's
 * cover, and later binds read that same flag from the shared list.
 */
package com.melveno.Adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.Button
import com.clock.scratch.ScratchView
import com.melveno.Model.ScratchModel
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import kotlinx.android.synthetic.main.row_scratch_card.view.*
import org.json.JSONObject

class ScratchCardAdapter (
    val act: Activity,
    val arrScreatchCards: ArrayList<ScratchModel>

) : RecyclerView.Adapter<ScratchCardAdapter.ViewHolder>() {

    var selected: Int? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
            .inflate(
            R.layout.row_scratch_card,
            parent,
            false
        ))

    override fun getItemCount() = arrScreatchCards.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrScreatchCards[position]
        holder.getPos(item)


    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        init {

            // The listener is set once per holder, so it reads adapterPosition at tap time instead
            // of a bound item, which keeps it correct after the holder is rebound to another row.
            itemView.touchable.setOnClickListener {

                val model= arrScreatchCards[adapterPosition]

                val dialog=MyDialog(act).scratchDialog(arrScreatchCards[adapterPosition].amount)

                val view=dialog.findViewById<TextView>(R.id.txtScratchView)

                view.text="Amount : ₹ "+model.amount

                // Uses the same mod-3 rule as getPos so the dialog matches its row, e.g. position
                // 4 gives 4 % 3 = 1, which selects green.
                if(adapterPosition%3==0) {
                    dialog.findViewById<ScratchView>(R.id.scratchView).setWatermark(R.drawable.icn_scratch_red)
                }else if(adapterPosition%3==1){
                    dialog.findViewById<ScratchView>(R.id.scratchView).setWatermark(R.drawable.icn_scratch_green)
                }
                else if(adapterPosition%3==2){
                    dialog.findViewById<ScratchView>(R.id.scratchView).setWatermark(R.drawable.icn_scratch_blue)
                }

                dialog.findViewById<Button>(R.id.btnClaim).setOnClickListener {

                    // The coupon is posted and marked as scratched only inside the confirmation's
                    // callback.
                    MyDialog(act).confirmRewardVideo {

                        val map= HashMap<String, String>()
                        map["CouponID"]=model.id
                        map["CouponAmount"]=model.amount

                        // The request carries the coupon's id and amount, and its reply is handed
                        // to response, which only updates the stored balance.
                        Parsing(act).post(Urls.COUPON_USED,map,this::response)

                        dialog.dismiss()

                        // Kept in the model, so a rebound row stays uncovered.
                        model.scratched = true
                        itemView.scratchView.visibility=View.GONE
                        itemView.touchable.visibility=View.GONE



                    }.show()



                }


                // When erasing completes, the dialog's scratch layer is hidden entirely.
                dialog.findViewById<ScratchView>(R.id.scratchView).setEraseStatusListener(object :ScratchView.EraseStatusListener{
                    override fun onCompleted(view: View?) {

                        dialog.findViewById<ScratchView>(R.id.scratchView).visibility=View.GONE
                    }

                    override fun onProgress(percent: Int) {

                    }

                })

                dialog.show()
            }


        }

        fun response(jsonObject: JSONObject) {



            // The balance is saved only when status is true, and org.json's getBoolean and
            // getString throw a JSONException if the key is absent.
            if(jsonObject.getBoolean("status")){

                MySharedPrefs(act).setBalance(jsonObject.getString("Balance"))

            }


        }

        fun getPos(item: ScratchModel) {

            // For 2 column
            val displayMetrics = DisplayMetrics()

            act.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Height is half the screen width to fit two columns, e.g. a 1080 px wide screen
                // gives rows 540 px tall.
                itemView.relMain.layoutParams.height = displayMetrics.widthPixels/2
            itemView.txtScratchView.text="Amount : ₹ "+item.amount


            itemView.txtScratchView.setOnClickListener {

                val toast = Toast.makeText(act, "hello", Toast.LENGTH_SHORT)
                toast.show()
            }


            if(adapterPosition%3==0) {
                itemView.scratchView.setWatermark(R.drawable.icn_scratch_red)
            }else if(adapterPosition%3==1){
                itemView.scratchView.setWatermark(R.drawable.icn_scratch_green)
            }
            else if(adapterPosition%3==2){
                itemView.scratchView.setWatermark(R.drawable.icn_scratch_blue)
            }


            // Both branches are needed because holders are reused: a holder that last showed a
            // claimed card must get its cover back when it is bound to an unclaimed one.
            if(item.scratched){
                itemView.scratchView.visibility=View.GONE
                itemView.touchable.visibility=View.GONE
            }else {
                itemView.scratchView.visibility = View.VISIBLE
                itemView.touchable.visibility=View.VISIBLE
            }



        }
    }
}
