/*
 * Runs a prize wheel screen backed by server calls: parsingdataload() fetches the eight slot
 * labels, spin count, coin total and wait time, and its JSONObject overload fills the views and
 * hands count and time to timerCheck. Tapping play runs Spin(), which animates the wheel to a
 * random slot; once it stops, AfterSpin() posts that slot as the level, and the response overload
 * refreshes coins and count and reruns timerCheck. timerCheck gates play, either offering more
 * chances or counting down and then reloading. Redeeming and extra chances both pass through a
 * reward-video confirmation first, and each request has its own loading dialog field that only its
 * response handler dismisses.
 */
package com.melveno.Nishant

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.Toast

import com.melveno.Others.LoadAdView
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.plattysoft.leonids.ParticleSystem

import java.util.HashMap
import java.util.Random
import java.util.concurrent.TimeUnit

import android.os.CountDownTimer
import kotlinx.android.synthetic.main.activity__spinner.*
import org.json.JSONObject

class SpinnerActivity : AppCompatActivity() {

    /**
     * Prize slot number 1 to 8 from the last spin, or 0 for an unmapped result; null until the
     * first spin ends, and sent to the server as the level.
     */
    var got : Int?=null
    var loading : Dialog? = null
    var spinLeft : Int? = 0
    /**
     * Terms text taken from the load response and shown by the terms link.
     */
    var tandC: String? = null
    /**
     * Coins per unit of balance: redeem divides the coin total by this. Overwritten from the load
     * response when SpinCoinValue parses as an integer.
     */
    var spinCoinValue = 100
    /**
     * The coin total must exceed this to redeem; replaced by MinRedeemPoint when it parses as an
     * integer.
     */
    var minRedeemValue = 100
    /**
     * Loading dialog for the screen-data request only; loading covers the spin and free-spin
     * requests and redeemLoading covers redeem, so each response closes just its own.
     */
    var loadingDialog : Dialog? = null
    var redeemLoading : Dialog? = null
    var waitTimer : CountDownTimer? = null

    /**
     * Scales the view horizontally over one second, pivoting on its left edge; height stays at 1.0
     * and fillAfter keeps the final scale after the animation ends.
     */
    fun scaleView(v: View, startScale: Float, endScale: Float) {
        val animation = ScaleAnimation(startScale, endScale, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f)
        animation.fillAfter = true
        animation.duration = 1000
        v.startAnimation(animation)
    }

    /**
     * Same as scaleView but pivots on the right edge, so the view grows toward its left.
     */
    fun scaleView1(v: View, startScale: Float, endScale: Float) {
        val animation = ScaleAnimation(startScale, endScale, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f)
        animation.fillAfter = true
        animation.duration = 1000
        v.startAnimation(animation)
    }

    /**
     * Redeem reply: on a true status it shows the new coin total from data and stores the returned
     * user balance in shared prefs; a false status only closes the loading dialog.
     */
    private fun redeemCoins(jsonObject : JSONObject){
        redeemLoading?.dismiss()
        if (jsonObject.getBoolean("status")){
            val data = jsonObject.getJSONObject("data")
            txtCoins.text = data.getString("spin_coin")
            MySharedPrefs(this).setBalance(data.getString("user_bal"))
            Toast.makeText(this, "Spin Coins Redeem Successfully", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets play state from the spin count string. With "0" spins, play is disabled and greyed; a
     * zero wait then shows the more-chances button, otherwise a countdown runs and reloads the
     * screen when it ends. Any other count enables play and clears the tint. time is in
     * milliseconds and must parse as a Long.
     */
    fun timerCheck(spinCount : String , time : String){
        txtTagNumber.text =  spinCount
        if (spinCount == "0") {
            // backgroundTintList needs API 21, and KITKAT_WATCH is 20, so only API 21 and up get
            // the grey tint.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH)
                btnPlay.backgroundTintList = resources.getColorStateList(R.color.color_grey)
            txtTagPlay.isEnabled = false
            if (time.toLong() == 0L){
                btnMoreChances.visibility = View.VISIBLE
            }else{
                btnMoreChances.visibility = View.GONE
                    // One wait countdown at a time; onDestroy cancels the one left running.
                    waitTimer?.cancel()
                    waitTimer = object : CountDownTimer(time.toLong(),1000){
                        override fun onFinish() {
                            parsingdataload()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Minutes and leftover seconds, unpadded: 125000 ms gives 2 minutes
                            // and 125 - 120 = 5 seconds, so the label reads "WAIT 2 : 5".
                            val hms = String.format(
                                    "%d : %d",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes
                                                (millisUntilFinished))
                            )
                            txtTagPlay.text = "WAIT $hms"
                        }

                    }.start()
            }
        }else{
            btnMoreChances.visibility = View.GONE
            txtTagPlay.text = "Play"
            txtTagPlay.isEnabled = true
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH)
                btnPlay.backgroundTintList = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__spinner)
        LoadAdView().loadInterstitial(this)
        parsingdataload()
        LoadAdView(adViewBanner)

        // The wheel stays hidden until a successful load response makes it visible, so unfilled
        // slot labels are not shown.
        loSpinner.visibility = View.INVISIBLE

        // After one second, the redeem label and coin count grow in from 20% width, each from the
        // opposite edge.
        Handler().postDelayed({          scaleView(txtRedeem, 0.2f, 1f)
            scaleView1(txtCoins, 0.2f,1f)

        },1000)

        txtTagPlay.setOnClickListener{

            // The spin count is read back from its label, which the load, spin and free-spin
            // replies keep current; disabling play stops a second spin while this one runs.
            if (txtTagNumber.text.toString().toInt()>0) {
                Spin()
                LoadAdView().loadInterstitial(this)
                txtTagPlay.isEnabled = false
            }else{
                MyDialog(this)
                        .SorrySpinner("Sorry, Please try next time")
                        .show()
            }
        }

        btnMoreChances.setOnClickListener{
            // Free spins are requested only after the reward-video confirmation; getMoreChanges
            // handles the reply.
            MyDialog(this).confirmRewardVideo({
                loading = MyDialog(this).loadingDialog()
                loading?.show()
                Parsing(this).post(Urls.FREE_SPIN_UPDATE) { getMoreChanges(it) }
            })
                    .show()
        }

        btClose_Spinner.setOnClickListener {
            this.finish()
        }

        txtTermsAndCondition.setOnClickListener {
            MyDialog(this).spinnerTerms(tandC.toString()).show()
        }

        txtRedeem.setOnClickListener {
            if (txtCoins.text.toString().toFloat() <= 0){
                Toast.makeText(this, "You don't have sufficient coins to redeem", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Coins must be strictly above minRedeemValue: with the default of 100, a total of
            // exactly 100 is refused.
            if (txtCoins.text.toString().toFloat() <= minRedeemValue){
                Toast.makeText(this, "You don't have sufficient coins to redeem", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            MyDialog(this).confirmRewardVideo({redeemFinalStep()}).show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running wait countdown so its onFinish cannot reload this screen after it is
        // destroyed.
        waitTimer?.cancel()
    }

    /**
     * Opens the redeem dialog with the coins and their balance worth, coins / spinCoinValue; for
     * example 250 coins at 100 gives 2.5. Confirm sends both values as spin_coin and user_bal, and
     * redeemCoins handles the reply.
     */
    fun redeemFinalStep() {
        val redeemDialog = MyDialog(this).Redeem_Dialog(txtCoins.text.toString(),
                (txtCoins.text.toString().toFloat() / spinCoinValue).toString())
        redeemDialog.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val params = HashMap<String, String>()
            params["spin_coin"] = txtCoins.text.toString()
            params["user_bal"] = (txtCoins.text.toString().toFloat()/spinCoinValue).toString()
            redeemLoading = MyDialog(this).loadingDialog()
            redeemLoading?.show()
            redeemDialog.dismiss()
            Parsing(this).post(Urls.redeemSpin, params, ::redeemCoins)
        }
        redeemDialog.show()
    }

    /**
     * Free-spin reply: on success it calls timerCheck with a zero wait, so a returned count of "0"
     * shows more chances again and any other count enables play.
     */
    fun getMoreChanges(jsonObject : JSONObject){
        loading?.dismiss()
        if (jsonObject.getBoolean("status"))
            timerCheck(jsonObject.getString("spin"), "0")
        else
            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
    }
    /**
     * Returns a uniform value in start..endInclusive: for 0..7, nextInt(8) + 0 gives 0 to 7.
     */
    fun IntRange.random() =  Random().nextInt(endInclusive + 1 - start) +  start

    fun Spin(){
        val start = 0
        val end = 7
        //Just use the function defined above to generate a random number
        val randomNumber= (start..end).random()
        // Each of the eight slots spans 45 degrees, and 36000 adds 100 full turns so the wheel
        // visibly spins; slot 3 gives 36135 degrees.
        val angle = randomNumber*45+36000

        // got still holds the previous spin's result here, or null on the first spin.
        Log.d("Spinner", "GOT => "+got+" & Angle "+angle)
        val rotate = RotateAnimation(0f, angle.toFloat(), RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration= 15000
        rotate.fillAfter=true
        rlWheel.startAnimation(rotate)
        rotate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {

                // Derives the slot back from the angle: (36135 - 36000) / 45 = 3, mapped to got =
                // 4. Play is re-enabled once the request is sent, and the reply's timerCheck may
                // disable it again.
                Handler().postDelayed({
                    val result = (angle - 36000)/45
                    Log.d("Spinner ", "to => $angle & Result => $result")
                    when(result){
                        0-> got = 1
                        1-> got = 2
                        2-> got = 3
                        3-> got = 4
                        4-> got = 5
                        5-> got = 6
                        6-> got = 7
                        7-> got = 8

                        else ->{got = 0}
                    }
                    AfterSpin()
                    Log.d("Spinner ", "to => $angle & Resul => $result")
                    txtTagPlay.isEnabled = true

                }, 100)
            }


            override fun onAnimationStart(animation: Animation?) {

            }

        })

    }

    /**
     * Spin reply: reads the first data entry, updates the coin and spin labels, reruns timerCheck
     * with the new count and TotalTime, shows the coins won, and fires coin particles from
     * viewCoinsStarter unless new_coins is "0".
     */
    fun AfterSpin(response : JSONObject){

                loading?.dismiss()
                Log.d("Response", response.toString())
                if (response.getBoolean("status")){
                    val data = response.getJSONArray("data")
                    val jsonData = data.getJSONObject(0)
                    val count = jsonData.getString("usercount")
                    val coins = jsonData.getString("coins")
                    txtCoins.text = coins
                    txtTagNumber.text = count
                    timerCheck(jsonData.getString("usercount"), jsonData.getString("TotalTime"))
                    MyDialog(this).spinCongratulationsDialog(jsonData.getString("new_coins")).show()
                    if (jsonData.getString("new_coins") != "0"){
                        ParticleSystem(this, 10, R.drawable.ic_coinsmall, 10000)
                                .setSpeedModuleAndAngleRange(0f, 0.3f, 0, 180)
                                .setRotationSpeed(144f)
                                .setAcceleration(0.00005f, 45)
                                .oneShot(viewCoinsStarter, 3)
                    }
                }else
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts got as the level to the spin check endpoint; the method reference resolves to the
     * JSONObject overload above, which handles the reply.
     */
    fun AfterSpin(){
        loading = MyDialog(this).loadingDialog()
        loading?.show()
        Log.d("Level Log", got.toString())
        val param = HashMap<String, String>()
        param["level"] = got.toString()
        Parsing(applicationContext).post(Urls.spincheck, param, ::AfterSpin)
    }

    /**
     * Load reply: fills the eight slot labels from the first data entry and the count, terms and
     * coins from top-level fields, then reveals the wheel. The dialog is closed before parsing, so
     * a bad reply still closes it, and any exception is only logged.
     */
    fun parsingdataload(response : JSONObject) {
        loadingDialog?.dismiss()
        Log.d("Response", Urls.SpinAct + " \n " +response)
        try {
            if (response.getBoolean("status")){
                val corData = response.getJSONArray("data").getJSONObject(0)
                txtText1.text = corData.getString("place1")
                txtText2.text = corData.getString("place2")
                txtText3.text = corData.getString("place3")
                txtText4.text = corData.getString("place4")
                txtText5.text = corData.getString("place5")
                txtText6.text = corData.getString("place6")
                txtText7.text = corData.getString("place7")
                txtText8.text = corData.getString("place8")
                txtTagNumber.text = response.getString("spin_count")
                tandC= response.getString("spin_terms")
                txtCoins.text = response.getString("spin_coins")
                timerCheck(response.getString("spin_count"), response.getString("TotalTime"))
                loSpinner.visibility = View.VISIBLE
                // Each of these has its own try, so a missing or non-integer value keeps the
                // previous setting without undoing the fields already set.
                try {
                    minRedeemValue = response.getString("MinRedeemPoint").toInt()
                }catch (e : Exception){ e.printStackTrace() }
                try {
                    spinCoinValue = response.getString("SpinCoinValue").toInt()
                }catch (e : Exception){ e.printStackTrace() }
            }else
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show()
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    /**
     * Shows the loading dialog and requests the screen data; called from onCreate and when a wait
     * countdown ends.
     */
    fun parsingdataload() {
        loadingDialog = MyDialog(this).loadingDialog()
        loadingDialog?.show()
        Parsing(applicationContext).post(Urls.SpinAct) { parsingdataload(it) }
    }

}
