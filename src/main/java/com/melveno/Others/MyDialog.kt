/*
 * Builds the app's custom dialogs around one Dialog created in init, with a themed style, no title
 * bar and a transparent window background. Each builder method calls setContentView on that same
 * Dialog, sets its cancel behavior, wires views of the new layout through synthetic properties and
 * returns it for the caller to show. Calling a second builder on one MyDialog therefore replaces
 * the first layout. confirmRewardVideo is different because it returns a separate AlertDialog.
 * Several layouts contain an adView that is passed to LoadAdView.
 */
package com.melveno.Others

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import com.melveno.R
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.dialog_confirmation.*
import kotlinx.android.synthetic.main.dialog_congratulations_spinner.*
import kotlinx.android.synthetic.main.dialog_forgot_password.*
import kotlinx.android.synthetic.main.dialog_loading.*
import kotlinx.android.synthetic.main.dialog_scratch_card.*
import kotlinx.android.synthetic.main.dialog_spinner_reedem.*
import kotlinx.android.synthetic.main.dialog_spinner_sorry.*
import kotlinx.android.synthetic.main.dialog_spinner_terms.*
import kotlinx.android.synthetic.main.dialog_success.*

class MyDialog(val act:Activity?)
{
    var dialog:Dialog

    init
    {
        dialog= Dialog(act, R.style.Theme_Dialog)
        // requestFeature must run before any content is set, so it belongs in init, ahead of every
        // setContentView call.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun loadingDialog():Dialog
    {
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        val animZoom = AnimationUtils.loadAnimation(act, R.anim.bouce)
        // The synthetic imgLogo lookup works only because setContentView has already installed the
        // loading layout.
        dialog.imgLogo.startAnimation(animZoom)
        return dialog
    }

    fun successDialog(msg:String):Dialog
    {
        dialog.setContentView(R.layout.dialog_success)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.txtMsg.text=msg
        return dialog
    }

        fun scratchDialog(msg:String):Dialog
        {
            dialog.setContentView(R.layout.dialog_scratch_card)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.txtScratchView.text=msg
            return dialog
        }


    fun loadingAds():Dialog
    {
        dialog.setContentView(R.layout.dialog_showing_ads)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun forgotPassword():Dialog
    {
        dialog.setContentView(R.layout.dialog_forgot_password)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        // Typing in the email field clears any error shown on its wrapping layout; this method
        // never sets that error.
        dialog.etEmailForgot.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dialog.tilEmailForgot.error = null
                dialog.tilEmailForgot.isErrorEnabled = false
            }
        })

        return dialog
    }

    fun confirmRewardVideo(callback:()->Unit): Dialog
    {

        // Builds a new AlertDialog instead of using the shared dialog, and the Back button cannot
        // close it, so the user must pick a button.
        val builder = AlertDialog.Builder(act)
        builder.setTitle("")
        builder.setCancelable(false)
        builder.setMessage("Watch full reward video.")

        builder.setPositiveButton("Ok"){ di, which ->
            act?.let { Toast.makeText(it, "loading ad...",Toast.LENGTH_SHORT).show() }
            // A fresh MyDialog supplies the ad loading dialog, so this instance's dialog is not
            // reused; it is passed to loadReward together with callback.
            val loadingDialog=MyDialog(act).loadingAds()
            loadingDialog.show()
            di.dismiss()
            LoadAdView().loadReward(act,callback,loadingDialog)
        }

        // This button only shows a toast, and AlertDialog closes itself after any button click.
        builder.setNegativeButton("Cancel"){ dialog, which ->
            act?.let { Toast.makeText(it, "cancel",Toast.LENGTH_SHORT).show() }
        }

        return builder.create()
    }

    fun spinCongratulationsDialog(coins:String):Dialog
    {

        // The string "0" selects the sorry layout and shows no count, and any other string shows
        // the congratulations layout with that text.
        if (coins == "0")
        {
            dialog.setContentView(R.layout.dialog_spinner_sorry)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)


        }
        else
        {
            dialog.setContentView(R.layout.dialog_congratulations_spinner)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.txtCoins.text = coins

        }

        // Both layouts must contain icClose, which is hidden here until showCloseButton makes it
        // visible and attaches a dismiss listener.
        dialog.findViewById<ImageView>(`in`.melveno.R.id.icClose).visibility=View.GONE

        // the close button only appears once the banner ad has loaded
        val loadAd = LoadAdView(dialog.findViewById<AdView>(R.id.adView))
        loadAd.bannerAd(this::showCloseButton)

        return dialog
    }

    // Used as a callback for bannerAd; it looks up views on the shared dialog, so it acts on
    // whatever layout is set at the moment it runs.
    fun showCloseButton()
    {
        dialog.findViewById<ImageView>(`in`.melveno.R.id.icClose).visibility=View.VISIBLE

        dialog.findViewById<ImageView>(`in`.melveno.R.id.icClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }

    fun spinnerTerms(text:String=""):Dialog
    {
        dialog.setContentView(R.layout.dialog_spinner_terms)
        // With cancelable off, neither Back nor an outside touch closes the dialog, so
        // icCloseTerms is the only way to dismiss it.
        dialog.setCancelable(false)
        LoadAdView(dialog.findViewById<AdView>(R.id.adView))

        dialog.icCloseTerms.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                dialog.dismiss()
            }
        })

        // The text is parsed as HTML only when it is not empty; otherwise the layout's own text
        // stays.
        if (text != "")
            dialog.txtTerms.text = Html.fromHtml(text)

        return dialog
    }

    fun SorrySpinner(text:String=""):Dialog
    {
        dialog.setContentView(R.layout.dialog_spinner_sorry)
        dialog.setCancelable(false)
        LoadAdView(dialog.findViewById<AdView>(R.id.adView))


        dialog.findViewById<ImageView>(`in`.melveno.R.id.icClose).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                dialog.dismiss()
            }
        })

        // Plain text with no HTML parsing, unlike spinnerTerms; an empty argument keeps the
        // layout's default message.
        if (text != "")
            dialog.txtSorry.text = text

        return dialog
    }


    fun Redeem_Dialog(spinPoints:String="",converted:String=""):Dialog
    {
        dialog.setContentView(R.layout.dialog_spinner_reedem)
        dialog.setCancelable(false)
        LoadAdView(dialog.findViewById<AdView>(R.id.adView))


        dialog.icCloseRedeem.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                dialog.dismiss()
            }
        })

        // Each value overwrites its view only when supplied, so either one can stay at the layout
        // default.
        if (spinPoints != "")
            dialog.txtSpinPoints.text = spinPoints

        if (converted != "")
            dialog.txtConverted.text = converted

        return dialog
    }

    fun confirmationDialog(message:String):Dialog
    {
        // setCancelable is not called here, so Back keeps whatever setting earlier builder calls
        // left on the shared dialog. Only btnNo is wired; other buttons in the layout are left for
        // the caller.
        dialog.setContentView(R.layout.dialog_confirmation)

        dialog.btnNo.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                dialog.dismiss()
            }
        })

        dialog.setCanceledOnTouchOutside(false)

        LoadAdView(dialog.findViewById<AdView>(R.id.adView))
        dialog.txtMessage.text=message


        return dialog
    }

}
