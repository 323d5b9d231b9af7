/*
 * Shows a confirmation screen with a toolbar, an interstitial ad, the "amount" extra prefixed with
 * "INR : ", and the current date. Closing it for any reason other than a configuration change
 * opens DashboardActivity in a freshly cleared task.
 */
package com.melveno.Nishant

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.melveno.Activity.DashboardActivity
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class Success_Activity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun newInstance() = (Fragment_MyBalance()).apply {
            arguments = Bundle()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        LoadAdView().loadInterstitial(this)
        LoadToolbar().toolbar(this, resources.getString(R.string.app_name))
        // The launching intent must carry extras; if the "amount" key is absent, the default ""
        // leaves only the prefix on screen.
        findViewById<TextView>(R.id.txtAmount).text = "INR : "+intent.extras.getString("amount","")
        val tv_currenDate = findViewById<TextView>(R.id.txtDate)
        tv_currenDate.text = parseDateToddMMyyyy()
    }

    /**
     * Whenever this screen is closed, a fresh DashboardActivity task starts and every other
     * activity in the task is cleared. A configuration change (rotation) only recreates it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations) return
        val intent = Intent(this,DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
    /**
     * Formats the current moment with the default locale and time zone as a two-digit day,
     * abbreviated month name and four-digit year.
     */
    fun parseDateToddMMyyyy(): String {
        val outputPattern = "dd MMM yyyy"
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            date = Date()
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return str!!
    }
}
