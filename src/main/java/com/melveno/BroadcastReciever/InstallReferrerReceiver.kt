/*
 * Reads the "referrer" extra from a received broadcast, decodes it as a URL query string and saves
 * its utm_source value as the parent referral; any exception is printed and swallowed.
 */
package com.melveno.BroadcastReciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melveno.Others.MySharedPrefs
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val referrerExtra = intent.getStringExtra("referrer")
            Log.d("Referrer", referrerExtra)
            if(referrerExtra != null && referrerExtra.trim() != ""){
                val referrer = getHashMapFromQuery(referrerExtra)
                val sharedPrefs = MySharedPrefs(context)
                sharedPrefs.setParentReferral(referrer.get("utm_source"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun getHashMapFromQuery(query: String): Map<String, String> {
        // Kotlin's split keeps trailing empty pieces, so dropLastWhile removes them: "a=1&b=2&"
        // yields two parameters, not three.
        var queryValues = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val queryPairs = LinkedHashMap<String, String>()

        for (value in queryValues) {
            // A parameter without "=" is a name with an empty value.
            val pair = URLDecoder.decode(value.substringBefore("="), "UTF-8") to URLDecoder.decode(value.substringAfter("=", ""), "UTF-8")
            // A repeated name keeps its last value but its first position, since LinkedHashMap
            // preserves insertion order.
            queryPairs.put(pair.first, pair.second)
        }
        return queryPairs
    }
}
