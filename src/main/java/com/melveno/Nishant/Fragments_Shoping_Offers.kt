/*
 * Shows a list of shopping offers fetched from the server, in the same way as the loot-offers
 * screen. onCreateView attaches Adapter_Shopingoffer over arrShopingOffers and passes the inflated
 * view to parsingoffers. parsingoffers posts the user id and stored token while a loading dialog
 * is shown. A true status refills the list from "data" and notifies the adapter; a false status
 * shows a toast. The dialog is closed as soon as any reply or error arrives.
 */
package com.melveno.Nishant

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melveno.Adapter.Adapter_Shopingoffer
import com.melveno.Model.Model_ShopingOffer
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.melveno.Urls

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_shoping_offers.view.*

import org.json.JSONObject

class Fragments_Shoping_Offers : Fragment() {

    val arrShopingOffers = ArrayList<Model_ShopingOffer>()

    /**
     * Null when inflated without a parent container; it is used for the layout manager and
     * AndroidNetworking.initialize.
     */
    var ctx:Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shoping_offers, container, false)
        ctx = container?.context

        view.rvShoppingOffer.layoutManager = LinearLayoutManager(ctx)
        view.rvShoppingOffer.adapter = Adapter_Shopingoffer(requireActivity(),arrShopingOffers)
        // The view is passed in rather than stored, so the response callback reaches the
        // RecyclerView through the captured root parameter.
        parsingoffers(view)

        return view

    }

    fun parsingoffers(root:View){
        val dialog = MyDialog(requireActivity()).loadingDialog()

        dialog.show()

        AndroidNetworking.initialize(ctx)

        AndroidNetworking.post(Urls.shopingoffer)
            .addBodyParameter("user_id",MySharedPrefs(requireActivity()).getUserId())
            .addBodyParameter("SecrateKey",MySharedPrefs(context).getToken())
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {

                    Log.d("#$%ShoppingOffer","$response")

                    try {

                        // Dismissing before any parsing means a null response or a malformed body
                        // still closes the dialog, even though the catch below does not dismiss
                        // it.
                        dialog.dismiss()

                        val status = response!!.getBoolean("status")

                        if (status){

                            val jsonArray = response.getJSONArray("data")

                            // Each reply replaces the rows, so a rebuilt view lists every offer
                            // once; an empty "data" array leaves the list empty.
                            arrShopingOffers.clear()
                            for (i in 0..jsonArray.length()-1)
                            {
                                val dataobj = Model_ShopingOffer()
                                val offerJson = jsonArray.getJSONObject(i)
                                // The id comes from "shopoffer_id" and the link from "shop_url";
                                // youtube_link is never set here. A missing key throws and ends
                                // the loop in the catch, and the adapter is not notified.
                                dataobj.offer_id = offerJson.getString("shopoffer_id")
                                dataobj.title_Shop = offerJson.getString("title")
                                dataobj.date_Shop = offerJson.getString("date")
                                dataobj.description_Shop = offerJson.getString("description")
                                dataobj.link_Shop = offerJson.getString("shop_url")
                                // Tag "2" separates these rows from the loot offers, which share
                                // this model and adapter with "1".
                                dataobj.type = "2"
                                arrShopingOffers.add(dataobj)
                            }

                            root.rvShoppingOffer.adapter?.notifyDataSetChanged()

                        }else{
                            // Runs only when status is false; requireActivity() throws if the
                            // fragment was detached, and the catch then just prints the trace.
                            Toast.makeText(requireActivity(),"No Data Found",Toast.LENGTH_SHORT).show()
                        }

                    }catch (e: Exception)
                    {
                        e.printStackTrace()
                    }


                }//end onResponse

                override fun onError(anError: ANError?) {

                    dialog.dismiss()

                    // The user may have left the screen by now; then there is no one to tell.
                    activity?.let { Toast.makeText(it,"SomeThing Went Wrong",Toast.LENGTH_SHORT).show() }


                }//end onError

            })



    }//end parsingOffer


}//end class
