/*
 * Runs the dashboard's home screen. It shows the user's balances and referral code, festival and
 * offer banners, social media counts, shortcuts to the earning screens and a countdown driven by
 * local broadcasts. Every view lookup goes through the inflated root, so each handler only updates
 * the screen while root is set. Data arrives from the Home POST request in loadHome, which writes
 * prefs and refills the three adapter lists. updateUI then reads the prefs back into the header
 * views. onCreateView must run before any handler, because it registers the timer receiver, binds
 * the adapters and fires the first load.
 */
package com.melveno.Fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.TransitionManager
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Activity.DashboardActivity
import com.melveno.Activity.GalleryActivity
import com.melveno.Activity.NotificationsActivity
import com.melveno.Activity.ScratchEarnActivity
import com.melveno.Activity.VideoListingActivity
import com.melveno.Adapter.BannerAdapter
import com.melveno.Adapter.FestivalBannerAdapter
import com.melveno.Adapter.SocialMediaAdapter
import com.melveno.Keys
import com.melveno.Model.BannerModel
import com.melveno.Model.SocialMediaModel
import com.melveno.Nishant.Activity_Faq
import com.melveno.Nishant.Offers_Activity
import com.melveno.Nishant.SpinnerActivity
import com.melveno.Others.LoadAdView
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures
import com.github.florent37.viewtooltip.ViewTooltip

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.android.synthetic.main.fragment_home.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Expects to be hosted by DashboardActivity: onResume and onPause cast the activity without
 * checking, so any other host throws ClassCastException there.
 */
class HomeFragment : Fragment(){


    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds whichever progress dialog is showing, either the home load or the daily check-in; each
     * response handler dismisses it first.
     */
    var loadingDialog: Dialog ?= null
    var myPrefs: MySharedPrefs?= null
    var root: View ?= null
    /**
     * loadHome clears and refills these same list objects and then notifies the adapters that
     * onCreateView handed them to.
     */
    val arrFestivalBanners = ArrayList<BannerModel>()
    val arrBanners = ArrayList<BannerModel>()
    val arrSocialModel = ArrayList<SocialMediaModel>()
    /**
     * True means the next imgMore click applies fragment_home2; each click flips it, so the two
     * constraint layouts alternate.
     */
    var openFlag = true

    companion object {
        @JvmStatic
        fun newInstance() = HomeFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Checks navigation item index 2, clears the title and shows the user info strip on every
     * resume. updateUI then rereads prefs, so a balance changed on another screen appears on
     * return.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as DashboardActivity).navigation.menu.getItem(2).setChecked(true)
        (requireActivity() as DashboardActivity).txtTitle.text = ""
        (requireActivity() as DashboardActivity).relUserInfo.visibility = View.VISIBLE
        (requireActivity() as DashboardActivity).updateToolbar()
        updateUI()
    }

    /**
     * Hides the user info strip that onResume showed, so it only appears while this fragment is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        (requireActivity() as DashboardActivity).relUserInfo.visibility = View.GONE
    }

    // onCreateView registers timerUpdate again for the next view.
    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(timerUpdate)
    }


// TIMER CODE START
fun onTimerTick(millisUntilFinished: Long) {
    root?.timerProgress?.visibility = View.VISIBLE
    root?.txtTimer?.visibility = View.VISIBLE
    root?.timerProgress?.max = 5 * 60 * 1000
    root?.timerProgress?.progress = millisUntilFinished.toInt()
    root?.txtTimer?.text = String.format("%d : %d",
        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(
                millisUntilFinished
            )
        )
    )
}

/**
 * Writes "0 : 0" before hiding, so the text is already reset if the views are shown again.
 */
fun onTimerFinish() {
    root?.txtTimer?.text = String.format("%d : %d", 0, 0)
    root?.timerProgress?.visibility = View.GONE
    root?.txtTimer?.visibility = View.GONE
}

fun noTimer() {
    root?.timerProgress?.visibility = View.GONE
    root?.txtTimer?.visibility = View.GONE
}

/**
 * Only shows the views and sets the maximum; the bar's progress and text keep their old values
 * until the first TIMER_UPDATE tick.
 */
fun startTimer() {
    root?.timerProgress?.visibility = View.VISIBLE
    root?.txtTimer?.visibility = View.VISIBLE
    root?.timerProgress?.max = 5 * 60 * 1000
}
    /**
     * Dispatches on the "key" extra: TIMER_START shows the timer, TIMER_STOP finishes it and
     * TIMER_UPDATE passes the "time" long to onTimerTick. Any other key is ignored. The intent
     * must carry extras, because they are dereferenced without a null check.
     */
    val timerUpdate: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val key = intent.extras.getString("key", "")
                if (key == Keys.TIMER_START)
                    startTimer()
                else if (key == Keys.TIMER_STOP)
                    onTimerFinish()
                else if (key == Keys.TIMER_UPDATE)
                    onTimerTick(intent.extras.getLong("time"))
            }
        }
    }

    /**
     * Starts a local countdown from the remaining milliseconds stored in prefs, ticking once a
     * second with the same formatting as onTimerTick. A stored value that is not numeric makes
     * toLong throw. When the stored value is blank, both timer views are hidden instead.
     */
    fun runTimer() {
        var sharedPrefs = MySharedPrefs(context)
        if(sharedPrefs.getTimerTime()!="")
        {
            root?.timerProgress?.visibility = View.VISIBLE
            root?.txtTimer?.visibility = View.VISIBLE
            val time = sharedPrefs.getTimerTime()?.toLong()
            root?.timerProgress?.max = (5 * 60 * 1000)
            object : CountDownTimer(time!!, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    root?.timerProgress?.progress = (millisUntilFinished.toInt())
                    root?.txtTimer?.text = String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                millisUntilFinished
                            )
                        )
                    )
                }

                override fun onFinish() {
                    root?.txtTimer?.text = String.format("%d : %d", 0, 0)
                    root?.timerProgress?.visibility = View.GONE
                    root?.txtTimer?.visibility = View.GONE
                }
            }.start()
        }
        else
        {
            root?.timerProgress?.visibility = View.GONE
            root?.txtTimer?.visibility = View.GONE
        }
    }

    // TIMER CODE END

    @SuppressLint("NewApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        root = inflater.inflate(R.layout.fragment_home, container, false)
        // The empty listener makes the root clickable, so taps on blank areas are consumed here
        // and do not reach views underneath the fragment.
        root?.setOnClickListener {  }
        myPrefs = MySharedPrefs(context)

        // The receiver is only registered when an activity context exists. The timer stays hidden
        // until a TIMER_START or TIMER_UPDATE broadcast arrives.
        if (getActivity()?.applicationContext!=null) {
            root?.timerProgress?.visibility = View.GONE
            root?.txtTimer?.visibility = View.GONE
            var localBroadcastManager = LocalBroadcastManager.getInstance(getActivity()!!.applicationContext)
            localBroadcastManager.registerReceiver(timerUpdate, IntentFilter(Keys.LOCAL_BROADCAST_INTENT))
        }

        // Starts the 30-second interstitial cycle once per created view.
        loadingTimerInterstitial()

        LoadAdView(root?.adView)
        LoadAdView(root?.adView2)

        root?.festivalBanner?.layoutManager = LinearLayoutManager(context)
        root?.festivalBanner?.adapter = FestivalBannerAdapter(requireActivity(),arrFestivalBanners)
        // The refresh button belongs to the activity, so it is only wired when the host really is
        // DashboardActivity; it reruns the same load as the initial call below.
        if(requireActivity() is DashboardActivity)
            (requireActivity() as DashboardActivity).imgRefresh.setOnClickListener {
                UsefullFeatures(requireActivity()).noInternet(root?.relHome) {
                    callParsing()
                }
            }


        // The check-in POST is only sent from inside the confirmRewardVideo callback. The progress
        // dialog is stored in loadingDialog so that dailyCheckInResponse can dismiss it.
        root?.btnDailyCheckIn?.setOnClickListener {
            MyDialog(getActivity()).confirmRewardVideo {
                loadingDialog = ProgressDialog.show(activity, "", "Daily Check-in", true)
                loadingDialog?.show()
                Parsing(context).post(Urls.DAILY_CHECKIN) {
                    dailyCheckInResponse(it)
                }
            }.show()
        }

        root?.llOffers?.setOnClickListener {
            requireActivity().startActivity<Offers_Activity>()
        }
        root?.llImages?.setOnClickListener {
            requireActivity().startActivity<GalleryActivity>()
        }
        root?.llVideos?.setOnClickListener {
            requireActivity().startActivity<VideoListingActivity>()
        }
        root?.llSpinEarn?.setOnClickListener {
            requireActivity().startActivity<SpinnerActivity>()
        }
        root?.llScratch?.setOnClickListener {
            requireActivity().startActivity<ScratchEarnActivity>()
        }

        setHasOptionsMenu(true)

        root?.icInfoMyBalance?.setOnClickListener {
            UsefullFeatures(activity).tooltip(it,"Your ${context?.resources?.getString(R.string.app_name)} Balance",
                ViewTooltip.Position.RIGHT)
        }

        root?.icInfoExpectedBalance?.setOnClickListener {
            UsefullFeatures(activity).tooltip(it,"Your Monthly Expected Balance",
                ViewTooltip.Position.LEFT)
        }

        root?.icInfoWithdraw?.setOnClickListener {
            UsefullFeatures(activity).tooltip(it,"Amount You Withdraw",
                ViewTooltip.Position.LEFT)
        }

        // The message takes the referral code from prefs for the link and from the displayed
        // txtReferalCode for the text. Both come from the same loadHome data once updateUI has
        // run.
        root?.txtShare?.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
            val shareMessage = "Download ${requireActivity().resources.getString(R.string.app_name)} App & earn money, register from my referral link https://play.google.com/store/apps/details?id=in.melveno&referrer=utm_source%3D${MySharedPrefs(requireActivity()).getReferralCode()} . My Referral code is ${root?.txtReferalCode?.text}"
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(intent)
        }

        root?.recBanner?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        root?.recBanner?.adapter = BannerAdapter(
            requireActivity(),
            arrBanners
        )

        // Four columns match the four social entries that loadHome always adds, so they fill one
        // row.
        root?.recSocialMedia?.layoutManager = GridLayoutManager(context,4)
        root?.recSocialMedia?.adapter = SocialMediaAdapter(
            requireActivity(),
            arrSocialModel
        )

        // The clipboard service is forced non-null; if it is missing, the click throws.
        root?.icCopy?.setOnClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("${requireActivity().resources.getString(R.string.app_name)} Referral Code", root?.txtReferalCode?.text)
            clipboard!!.primaryClip = clip
            Toast.makeText(requireActivity(),"Copied to clipboard",Toast.LENGTH_SHORT).show()
        }

        root?.imgMore?.setOnClickListener {
            if(openFlag)
            {
                updateConstraints(R.layout.fragment_home2)
            }
            else
            {
                updateConstraints(R.layout.fragment_home1)
            }
            openFlag = !openFlag
        }

        // One second after creation, a simulated imgMore click applies fragment_home2 with the
        // animated transition and leaves openFlag false. Exceptions from that click are printed,
        // not thrown.
        Handler().postDelayed({
            try {
                root?.imgMore?.performClick()
            } catch ( error: Exception) {
                error.printStackTrace()
            }
        }, 1000)

        // Initial load; loadHome later fills the lists bound above.
        UsefullFeatures(requireActivity()).noInternet(root?.relHome) {
            callParsing()
        }

        return root
    }


    /**
     * A true status stores the returned Balance and refreshes the header. The button is hidden and
     * msg is toasted whatever the status. Missing keys throw JSONException from inside the
     * response callback.
     */
    fun dailyCheckInResponse(jsonObject: JSONObject) {
        loadingDialog?.dismiss()
        if(jsonObject.getBoolean("status"))
        {
            MySharedPrefs(context).setBalance(jsonObject.getString("Balance"))
            updateUI()
        }
        root?.btnDailyCheckIn?.visibility = View.GONE
        Toast.makeText(requireActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show()
    }

    /**
     * Skipped entirely in development mode. Otherwise, after 30 s, an interstitial is loaded if at
     * least 30 s have passed since the stored last-interstitial time. For example, with that time
     * 45000 ms ago, sec is 45 and an ad loads. With it 20000 ms ago, sec is 20, the current time
     * is stored and the cycle ends. Only the ad callback restarts the countdown, and a stored 0
     * returns with no ad and no restart.
     */
    fun loadingTimerInterstitial() {
        if(!Keys.DEVELOMENT_MODE)
        {
            object : CountDownTimer(30000, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    Log.d("INTERSTITIAL HOME","Timer => "+millisUntilFinished)
                }

                override fun onFinish() {
                    // The try covers parse failures on the stored time and requireActivity failing
                    // once the fragment has left its activity; either one ends the cycle after
                    // printing.
                    try {
                        var lastInterTime = MySharedPrefs(context).getLastInterTime()?.toLong()
                        if(lastInterTime==0L)
                            return;
                        var mill = System.currentTimeMillis() - lastInterTime!!
                        var sec = TimeUnit.MILLISECONDS.toSeconds(mill)
                        if(sec>=30) {
                            LoadAdView().loadInterstitial(requireActivity(), method = {
                                loadingTimerInterstitial()
                            })
                        }
                        else
                            MySharedPrefs(context).setLastInterTime(System.currentTimeMillis().toString())
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.start()
        }
    }

    /**
     * The dialog is shown before the request and dismissed at the top of loadHome, whatever the
     * status.
     */
    fun callParsing() {
        loadingDialog = MyDialog(requireActivity()).loadingDialog()
        loadingDialog?.show()
        Parsing(context).post(Urls.Home) {
            loadHome(it)
        }
    }

    /**
     * Rebuilds MySharedPrefs on each call, so values written by loadHome or the check-in appear
     * immediately. context and imgDp are forced non-null, so this must run only while the fragment
     * is attached and its view exists.
     */
    private fun updateUI() {
        myPrefs = MySharedPrefs(context)
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.ic_placeholder_square)
        Glide.with(context!!)
            .load(myPrefs?.getUser()?.image)
            .apply(requestOptions).thumbnail(0.3f)
            .into(root?.imgDp!!)
        root?.apply {
            txtName?.text = myPrefs?.getUser()?.name
            txtReferalCode?.text = myPrefs?.getUser()?.referral
            txtBalance?.text = myPrefs?.getBalance()
            txtExpectedMonthlyBalance?.text = myPrefs?.getExpectedBalance()
            txtWithdrawal?.text = myPrefs?.getWithdrawalAmount()
        }
    }

    /**
     * When status is false, only the dialog is dismissed; prefs, lists and views keep their
     * previous values. Only the first element of the "data" array is read.
     */
    private fun loadHome(jsonObject: JSONObject) {
        loadingDialog?.dismiss()
        if(jsonObject.getBoolean("status"))
        {
            val jsonArray = jsonObject.getJSONArray("data")
            val data = jsonArray.getJSONObject(0)
            val myPrefs = MySharedPrefs(context)
            myPrefs.apply {
                setMinWithdraw(data.getString("MintWithBalance"))
                setReferralCode(data.getString("referral_code"))
                setBalance(data.getString("mybalance"))
                setExpectedBalance(data.getString("expectedmonthlyincome"))
                setWithdrawalAmount(data.getString("withdrawlamount"))
            }
            val jsonArrayAmounts = data.getJSONArray("WithAmountAvail")
            // Replaces the shared Keys.arrAmounts with a new list rather than clearing it, so code
            // still holding the old list keeps the old amounts.
            Keys.arrAmounts = ArrayList()
            for (i in 0 until jsonArrayAmounts.length()) {
                Keys.arrAmounts.add(jsonArrayAmounts.getString(i))
            }

            arrFestivalBanners.clear()
            val jsonArrayFestival = data.getJSONArray("festive")
            for (i in 0 until jsonArrayFestival.length()) {
                val jsonObj = jsonArrayFestival.getJSONObject(i)
                arrFestivalBanners.add(BannerModel().apply {
                    image = jsonObj.getString("images")
                    // Festival entries may lack "url" and keep the model's default link, while
                    // offer entries below require "link".
                    if(jsonObj.has("url"))
                        link = jsonObj.getString("url")
                })
            }

            if(data.getBoolean("today_check_in"))
                root?.btnDailyCheckIn?.visibility = View.GONE
            else
                root?.btnDailyCheckIn?.visibility = View.VISIBLE

            myPrefs.setBlockStatus(data.getString("blocked_user_status"))

            arrBanners.clear()
            val jsonArrayOffer = data.getJSONArray("offer")
            for (i in 0 until jsonArrayOffer.length()) {
                val jsonObj = jsonArrayOffer.getJSONObject(i)
                arrBanners.add(BannerModel().apply {
                    image = jsonObj.getString("images")
                    link = jsonObj.getString("link")
                })
            }


            // Always rebuilt as exactly four entries in fixed order, each taking its count and
            // page from the matching keys in data.
            arrSocialModel.clear()
            arrSocialModel.add(SocialMediaModel().apply {
                name = "Facebook"
                image = R.drawable.facebook
                type = "Fans"
                count = data.getString("fb_like")
                url = data.getString("fb")
            })
            arrSocialModel.add(SocialMediaModel().apply {
                name = "Telegram"
                type = "Subscribers"
                image = R.drawable.telegram
                count = data.getString("tgm_like")
                url = data.getString("tgm")
            })
            arrSocialModel.add(SocialMediaModel().apply {
                name = "Youtube"
                image = R.drawable.youtube
                type = "Subscribers"
                count = data.getString("ytube_like")
                url = data.getString("yutbe")
            })
            arrSocialModel.add(SocialMediaModel().apply {
                name = "Instagram"
                image = R.drawable.instagram
                type = "Followers"
                count = data.getString("inst_like")
                url = data.getString("ins")
            })


            // "contact" is read from the top-level response, not from data.
            var contact = jsonObject.getJSONObject("contact")
            MySharedPrefs(context).setFbLink(contact.getString("facebook"))
            MySharedPrefs(context).setInstaLink(contact.getString("instagram"))
            MySharedPrefs(context).setTelegramLink(contact.getString("telegram"))
            MySharedPrefs(context).setYoutubeLink(contact.getString("youtube"))
            MySharedPrefs(context).setContactMail(contact.getString("mail"))
            MySharedPrefs(context).setHelpVideo(contact.getString("help_video_url"))

            // Runs after the prefs writes above, so the header shows the newly stored balance,
            // expected balance and withdrawal amount.
            updateUI()

            // Notifying after all three lists are refilled redraws each list once with its full
            // new contents.
            root?.festivalBanner?.adapter?.notifyDataSetChanged()
            root?.recBanner?.adapter?.notifyDataSetChanged()
            root?.recSocialMedia?.adapter?.notifyDataSetChanged()
        }
    }


    fun adViewedCompleted() {

    }

    /**
     * Clones the constraints of the given layout resource, applies them to the live
     * constraintLayout, then starts a 2000 ms ChangeBounds transition with an overshoot
     * interpolator.
     */
    private fun updateConstraints(@LayoutRes id: Int) {
        val set = ConstraintSet()
        set.clone(context, id)
        set.applyTo(root?.constraintLayout)

        val changeBounds = ChangeBounds()
        changeBounds.interpolator = OvershootInterpolator()// Animation type
        changeBounds.duration = 2000
        TransitionManager.beginDelayedTransition(root?.constraintLayout!!, changeBounds)
    }

    /**
     * Both handled items still fall through to the superclass result; other ids only get the
     * superclass handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId)
        {
            R.id.itemNotification -> {
                requireActivity().startActivity<NotificationsActivity>()
            }
            R.id.itemAsk -> {
                requireActivity().startActivity<Activity_Faq>()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first replaces any items already in the toolbar menu with menu_home instead of
        // appending to them.
        menu?.clear()
        inflater?.inflate(R.menu.menu_home, menu)
    }

}
