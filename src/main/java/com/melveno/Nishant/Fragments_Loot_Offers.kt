/*
 * Shows a list of loot offers fetched from the server. onCreateView wires a RecyclerView to
 * arrLootOffers through Adapter_Shopingoffer and then calls parsingoffers. parsingoffers shows a
 * loading dialog and posts the user id and stored token. A true status turns the JSON reply into
 * Model_ShopingOffer rows in that same list and notifies the adapter; a false status shows a toast
 * instead. Every outcome of the request dismisses the dialog.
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

import kotlinx.android.synthetic.main.fragment_loot_offers.view.*

import org.json.JSONObject

class Fragments_Loot_Offers : Fragment() {

    /**
     * The adapter is built on this list. Each response refills it and then notifies the adapter, so
     * it starts empty.
     */
    val arrLootOffers = ArrayList<Model_ShopingOffer>()
    /**
     * Taken from the container in onCreateView, so it stays null when the view is inflated without
     * a parent; parsingoffers hands it to AndroidNetworking.initialize.
     */
    var ctx: Context? = null
    /**
     * Kept in a field because the response callback runs after onCreateView has returned and needs
     * the RecyclerView to notify its adapter.
     */
    var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        root = inflater.inflate(R.layout.fragment_loot_offers,container,false)


        ctx = container?.context

        // The adapter must be attached before parsingoffers starts, since the reply only refills
        // the list and notifies; it never sets a new adapter.
        root?.rvLootOffer?.layoutManager = LinearLayoutManager(ctx)
        root?.rvLootOffer?.adapter = Adapter_Shopingoffer(requireActivity(),arrLootOffers)

        parsingoffers()

        return root

    }//end OnCreate

    fun parsingoffers(){

        // Both callbacks capture this dialog and every branch below dismisses it, so it stays up
        // until the server answers or the request fails.
        var dialog = MyDialog(requireActivity()).loadingDialog()

        dialog.show()

        AndroidNetworking.initialize(ctx)

        // The body carries the user id and the token read from MySharedPrefs; the reply arrives
        // later on the listener below.
        AndroidNetworking.post(Urls.lootoffer)
            .addBodyParameter("user_id",MySharedPrefs(requireActivity()).getUserId())
            .addBodyParameter("SecrateKey",MySharedPrefs(context).getToken())
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    Log.d("#$%LootOffer","$response")

                    try{

                        // A null response makes !! throw, and a missing or non-boolean status
                        // makes getBoolean throw; both land in the catch, which still dismisses
                        // the dialog.
                        val status = response!!.getBoolean("status")

                        if (status){

                            dialog.dismiss()


                            val jsonArray = response.getJSONArray("data")

                            // Each reply replaces the rows, so a rebuilt view lists every offer
                            // once. An empty "data" array gives the range 0..-1 and an empty list.
                            arrLootOffers.clear()
                            for (i in 0..jsonArray.length()-1)
                            {
                                val dataobj = Model_ShopingOffer()
                                val offerJson = jsonArray.getJSONObject(i)
                                // Any missing key makes getString throw a JSONException, which
                                // stops the loop at that offer and jumps to the catch, skipping
                                // notifyDataSetChanged.
                                dataobj.offer_id = offerJson.getString("lootoffer_id")
                                dataobj.title_Shop = offerJson.getString("title")
                                dataobj.date_Shop = offerJson.getString("date")
                                dataobj.description_Shop = offerJson.getString("description")
                                dataobj.link_Shop = offerJson.getString("app_link")
                                dataobj.youtube_link = offerJson.getString("youtube_link")
                                // Rows from this screen are tagged "1"; the shopping-offers screen
                                // fills the same model and adapter with "2".
                                dataobj.type = "1"

                                arrLootOffers.add(dataobj)
                            }

                            root?.rvLootOffer?.adapter?.notifyDataSetChanged()
                        }else{
                            dialog.dismiss()

                            // requireActivity() throws if the fragment is no longer attached; that
                            // exception is caught below, after the dialog was already dismissed.
                            Toast.makeText(requireActivity(),"No Data Found",Toast.LENGTH_SHORT).show()
                        }

                    }catch (e: Exception)
                    {
                        dialog.dismiss()
                        e.printStackTrace()
                    }


                }//end onResponse

                override fun onError(anError: ANError?) {

                    dialog.dismiss()

                    // The user may have left the screen by now; then there is no one to tell.
                    activity?.let { Toast.makeText(it,"Something Went Wrong",Toast.LENGTH_SHORT).show() }

                }//end onError

            })//end AndroidNetowrking


    }//parsingpffers
}//end class
