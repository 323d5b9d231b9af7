/*
 * Confirms a withdrawal of the intent's amount and shows the stored user's mobile number. A user
 * with a blank mobile number is sent to EditUserDetails_Activity, and this screen finishes.
 * Cashout needs the conditions checkbox ticked and then posts the amount with type "1" to
 * Urls.WITHDRAW_BALANCE. response dismisses the dialog, saves the returned balance in
 * MySharedPrefs and opens Success_Activity with the amount, or shows the server's message.
 */
package com.melveno.Activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.melveno.Nishant.EditUserDetails_Activity
import com.melveno.Nishant.Success_Activity
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import kotlinx.android.synthetic.main.activity_cashout.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class CashoutActivity : AppCompatActivity(){

    var loadingDialog: Dialog? = null
    /**
     * Kept so that response can pass the amount on to Success_Activity.
     */
    var amount: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout)

        LoadToolbar().toolbar(this,"CONFIRMATION")
        LoadAdView(adView)
        LoadAdView().loadInterstitial(this)

        val user = MySharedPrefs(this).getUser()
        amount = intent.extras.getString("amount","")
        txtWithdrawalAmount.text = "Withdraw Amount : INR ${intent.extras.getString("amount","")}"
        txtMobile.text=user.mobile

        // Without a mobile number the user is sent to edit the profile first
        if (user.mobile?.trim() == ""){
            startActivity<EditUserDetails_Activity>()
            Toast.makeText(this,"Please add first to cashout",Toast.LENGTH_SHORT).show()
            // onCreate keeps running after finish, so the listeners below are still attached while
            // the screen closes.
            finish()
        }

        btnCancel.setOnClickListener {
            finish()
        }

        btnCashout.setOnClickListener {
            // No dialog is shown and no request is sent until the box is ticked.
            if (!checkBox.isChecked){
                Toast.makeText(this,"Please agree the conditions",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            loadingDialog=MyDialog(this).loadingDialog()
            loadingDialog?.show()
            val map = HashMap<String,String>()
            // This reads the extra with a default of "0", unlike the amount field, which defaults
            // to "".
            map["amount"] = intent.extras.getString("amount","0")
            map["type"] = "1"
            Parsing(applicationContext).post(Urls.WITHDRAW_BALANCE,map,this::response)
        }

    }

    fun response(jsonObject: JSONObject) {
        loadingDialog?.dismiss()
        // On success, the server's balance string replaces the balance stored locally.
        if (jsonObject.getBoolean("status")){
            MySharedPrefs(applicationContext).setBalance(jsonObject.getString("balance"))
            val intent = Intent(applicationContext,Success_Activity::class.java)
            intent.putExtra("amount",amount)
            startActivity(intent)
        }else{
            Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show()
        }
    }
}
