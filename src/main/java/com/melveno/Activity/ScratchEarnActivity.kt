/*
 * Fetches the user's scratch coupons from Urls.GET_COUPON while a loading dialog is shown, and
 * displays them in a two-column grid. onCreate sets up the list and adapter first, then starts the
 * request, and loadData is the callback that fills the list. On a true "status" it builds one
 * ScratchModel per coupon, appends it and refreshes the grid; otherwise it toasts the server's
 * "msg".
 */
package com.melveno.Activity

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.melveno.Adapter.ScratchCardAdapter
import com.melveno.Model.ScratchModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import kotlinx.android.synthetic.main.activity_scratch_earn.*
import org.json.JSONObject

class ScratchEarnActivity : AppCompatActivity() {

    /**
     * This same list instance is handed to the adapter in onCreate and appended to in loadData.
     */
    var arrScratch = ArrayList<ScratchModel>()
    var loading: Dialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scratch_earn)

        LoadToolbar().toolbar(this,"Scratch & Earn")
        LoadAdView(adViewBanner).loadGoogleAdMobBanner()

        recScratchCards.layoutManager= GridLayoutManager(applicationContext,2)
        recScratchCards.adapter= ScratchCardAdapter(this,arrScratch)
        loading= MyDialog(this).loadingDialog()
        loading?.show()
        Parsing(this).post(Urls.GET_COUPON){
            loadData(it)
        }
    }

    fun loadData(jsonObject: JSONObject){
        // Dismissed before the status check, so the dialog closes on both success and failure
        // responses.
        loading?.dismiss()
        // org.json's getBoolean throws a JSONException if "status" is absent or not boolean-like.
        if(jsonObject.getBoolean("status")){
            val dtCoupons=jsonObject.getJSONArray("Coupons")
            // With zero coupons the range 0..-1 is empty, so nothing is added.
            for(i in 0..dtCoupons.length()-1){
                val iCoupon=dtCoupons.getJSONObject(i)
                arrScratch.add(ScratchModel().apply{
                    amount=iCoupon.getString("Amount")
                    id=iCoupon.getString("ID")
                    // Only the exact string "1" marks a card as scratched; any other value, such
                    // as "0" or "", leaves it unscratched.
                    scratched=iCoupon.getString("Status")=="1"
                })
            }
            recScratchCards.adapter?.notifyDataSetChanged()
        }else{
            Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show()
        }
    }
}
