/*
 * Shows the notification list. A loading dialog opens and a POST request goes to
 * Urls.NOTIFICATION. When the reply arrives, loadData closes the dialog, turns each entry of the
 * "data" array into a NotificationModel and adds it to arrNotifications. That list is shared with
 * the RecyclerView adapter, which is then refreshed. callParsing is passed as a lambda to
 * UsefullFeatures.noInternet together with the root layout relMain.
 */
package com.melveno.Activity

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager

import com.melveno.Adapter.NotificationAdapter
import com.melveno.Model.NotificationModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_notifications.*

import org.json.JSONObject

class NotificationsActivity : AppCompatActivity() {

    var loadingDialog: Dialog? = null
    /**
     * The adapter holds this same list, so adding to it and then notifying is enough to show new
     * rows.
     */
    var arrNotifications: ArrayList<NotificationModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        LoadToolbar().toolbar(this, "Notification")
        LoadAdView().loadInterstitial(this)
        recNotifications.layoutManager = LinearLayoutManager(this)
        recNotifications.adapter = NotificationAdapter(this, arrNotifications)
        UsefullFeatures(this).noInternet(relMain) {
            callParsing()
        }
    }

    fun callParsing() {
        loadingDialog = MyDialog(this).loadingDialog()
        loadingDialog?.show()
        // The request uses the application context, not the activity.
        Parsing(applicationContext).post(Urls.NOTIFICATION) {jsonObject ->
            loadData(jsonObject)
        }
    }

    fun loadData(jsonObject: JSONObject) {
        loadingDialog?.dismiss()
        if (jsonObject.getBoolean("status")) {
            val jsonArray = jsonObject.getJSONArray("data")
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)
                val obj = NotificationModel().apply {
                    type = jsonObj.getString("Module")
                    // The title is the same fixed text for every entry; only type, desc and date
                    // come from the JSON fields Module, Notification and Date.
                    title = "Spin & Earn Points Added"
                    desc = jsonObj.getString("Notification")
                    date = jsonObj.getString("Date")
                }
                arrNotifications.add(obj)
            }
            // The refresh happens only inside the status check, so a false status leaves the list
            // and screen unchanged once the dialog is dismissed.
            recNotifications.adapter?.notifyDataSetChanged()
        }
    }
}
