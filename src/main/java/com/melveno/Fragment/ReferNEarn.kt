/*
 * Shows the user's referral code and two promotional offers. The code can be copied to the
 * clipboard or shared as text containing a store link with the code as its referrer parameter.
 * After the buttons are wired, a request to refernEarn is posted. Its JSON goes to parsing, which
 * loads the first two offers into promo1 and promo2 with Glide and makes each open its link in a
 * browser.
 */
package com.melveno.Fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Activity.DashboardActivity
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls

import kotlinx.android.synthetic.main.fragment_refer_nearn.view.*
import org.jetbrains.anko.support.v4.browse
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ReferNEarn : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * newInstance supplies an empty Bundle, so param1 and param2 stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    var root: View? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_refer_nearn, container, false)
        // An empty listener makes relMain clickable, so taps on it are consumed rather than
        // reaching views behind it.
        root?.relMain?.setOnClickListener { }

        (requireActivity() as DashboardActivity).findViewById<TextView>(R.id.txtTitle)!!.text =
            "Refer & Earn"
        root?.txtReferalCode?.text = MySharedPrefs(context).getReferralCode()
        root?.icCopy?.setOnClickListener {
            // The clip label is built from the app name, and the copied text is the code currently
            // shown in txtReferalCode.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(
                "${resources.getString(R.string.app_name)} Referral Code",
                root?.txtReferalCode?.text
            )
            clipboard!!.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        // Sends plain text through ACTION_SEND with no chooser. The code appears twice: once in
        // the link, read from MySharedPrefs, and once as displayed in txtReferalCode.
        root?.btnShare?.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
            // Add data to the intent, the receiving app will decide
            // what to do with it.
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Download "+requireActivity().resources.getString(R.string.app_name)+" App & earn money, register from my referral link https://play.google.com/store/apps/details?id=in.melveno&referrer=utm_source%3D" + MySharedPrefs(
                    requireActivity()
                ).getReferralCode() + " . My Referral code is " + root?.txtReferalCode?.text
            )
            startActivity(share)
        }
        // Posted after the views are wired, so parsing can set up the promo images once the
        // response arrives.
        Parsing(requireActivity()).post(Urls.refernEarn) { parsing(it) }
        return root
    }

    /**
     * Marks the fourth bottom navigation item, at index 3, as selected on every resume.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(
            3
        ).isChecked = true
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ReferNEarn().apply {
                arguments = Bundle().apply {
                }
            }
    }

    /**
     * Expects data[0].offer to hold at least two entries. Indexes 0 and 1 are read directly, so a
     * shorter array makes getJSONObject throw JSONException. The placeholder shows until each
     * image loads. A link is checked only when its image is tapped, and an empty link does
     * nothing.
     */
    fun parsing(jsonObject: JSONObject) {
        if (jsonObject.getBoolean("status")) {
            var data = jsonObject.getJSONArray("data").getJSONObject(0)
            val array = data.getJSONArray("offer")
            val requestOptions = RequestOptions()
            requestOptions.placeholder(R.drawable.ic_placeholder_square)

            var data1Offer = array.getJSONObject(0)
            Glide.with(requireActivity()).load(data1Offer.getString("images")).apply(requestOptions)
                .into(root?.promo1!!)
            root?.promo1?.setOnClickListener {
                if (data1Offer.getString("link") != "")
                    browse(data1Offer.getString("link"))
            }
            var data2Offer = array.getJSONObject(1)
            Glide.with(requireActivity()).load(data2Offer.getString("images")).apply(requestOptions)
                .into(root?.promo2!!)
            root?.promo2?.setOnClickListener {
                if (data2Offer.getString("link") != "")
                    browse(data2Offer.getString("link"))
            }
        }

    }
}
