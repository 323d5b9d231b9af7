/*
 * Shows a settings screen inside DashboardActivity: onCreateView inflates fragment_settings,
 * starts two banner ads and wires each row either to open another activity, to share a referral
 * message, or to open the app's store page. Each time the fragment resumes, loadData refreshes the
 * profile picture and name from MySharedPrefs and sets the host's title, and onResume then checks
 * the fifth bottom-navigation item. loadData reads the root view saved by onCreateView, so it
 * relies on the lifecycle running onCreateView before onResume. The host must be a
 * DashboardActivity, because loadData and onResume both cast requireActivity() to it.
 */
package com.melveno.Fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Activity.DashboardActivity
import com.melveno.Nishant.Activity_ChangePassword
import com.melveno.Nishant.AddBankDetails_Activity
import com.melveno.Nishant.EditUserDetails_Activity
import com.melveno.Nishant.SupportActivity
import com.melveno.Others.LoadAdView
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.google.android.gms.ads.AdView

import de.hdodenhof.circleimageview.CircleImageView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SettingsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Keeps the inflated layout so that loadData can find the profile views again on every resume;
     * it stays null until onCreateView runs.
     */
    var root  : View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root =  inflater.inflate(R.layout.fragment_settings, container, false)
        // Ads are requested once per view creation and not on resume, so coming back to this
        // screen asks for no new banners.
        LoadAdView(root?.findViewById<AdView>(R.id.adView),false).loadGoogleAdMobBanner()
        LoadAdView(root?.findViewById<AdView>(R.id.adView2),false).loadFBSquareBanner()

        // Every row listener is attached through safe calls, so a row missing from the layout is
        // skipped without throwing.
        root?.findViewById<RelativeLayout>(R.id.relProfile)?.setOnClickListener {
            startActivity(Intent(requireActivity(), EditUserDetails_Activity::class.java))
        }

        root?.findViewById<RelativeLayout>(R.id.relBank)?.setOnClickListener {
            startActivity(Intent(requireActivity(), AddBankDetails_Activity::class.java))
        }

        root?.findViewById<RelativeLayout>(R.id.relMyPass)?.setOnClickListener {
            startActivity(Intent(requireActivity(), Activity_ChangePassword::class.java))
        }

        root?.findViewById<RelativeLayout>(R.id.relSupport)?.setOnClickListener {
            startActivity(Intent(requireActivity(), SupportActivity::class.java))
        }

        root?.findViewById<RelativeLayout>(R.id.relShare)?.setOnClickListener {
            // Sends a plain-text ACTION_SEND intent with no chooser; the message puts the referral
            // code in twice, once in the store link's referrer query and once as readable text.
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Download " + requireActivity().resources.getString(R.string.app_name) + " App & earn money, register from my referral link https://play.google.com/store/apps/details?id=in.melveno&referrer=utm_source%3D" + MySharedPrefs(requireActivity()).getReferralCode() + " . My Referral code is " + MySharedPrefs(
                    requireActivity()
                ).getReferralCode()
            )
            startActivity(sendIntent)
        }

        root?.findViewById<RelativeLayout>(R.id.relRateTheApp)?.setOnClickListener {
            val appPackageName = "in.melveno"
            // Tries the market: scheme first; when no activity can handle it,
            // ActivityNotFoundException is caught and the same package page opens as a web URL.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        root?.findViewById<RelativeLayout>(R.id.relUpdateApp)?.setOnClickListener {
            // Same fallback as the rate row, so both rows open the same store page.
            val appPackageName = "in.melveno"
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }


        return root
    }

    companion object {
        /**
         * Creates a new instance of this fragment with an empty argument bundle.
         *
         * @return A new instance of fragment SettingsFragment.
         */
        @JvmStatic
        fun newInstance() =
            SettingsFragment().apply {
                // The bundle is empty, so the arguments block in onCreate has nothing to read.
                arguments = Bundle().apply {
                }
            }
    }

    /**
     * Fills the header title, the profile image and the name from saved preferences; because
     * onResume calls it, values changed while another activity was in front show up when the user
     * returns.
     */
    fun loadData(){
        val sharedPrefs = MySharedPrefs(context)
        (requireActivity() as DashboardActivity).findViewById<TextView>(R.id.txtTitle).text="Settings"
        val options =
            RequestOptions()
                .placeholder(R.drawable.ic_placeholder_square)
        // The !! on context and on the image view need the fragment attached and its view created,
        // and both hold during onResume.
        Glide.with(context!!).load(sharedPrefs.getImage()).apply(options).into(root?.findViewById<CircleImageView>(R.id.imgDp)!!)
        root?.findViewById<TextView>(R.id.txtName)?.text=sharedPrefs.getName()

    }

    override fun onResume() {
        super.onResume()
        // loadData runs first, then the bottom bar item at index 4 is checked; the host menu needs
        // at least five items for getItem to succeed.
        loadData()
        (requireActivity() as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(4).isChecked = true
    }
}
