/*
 * Shows the user's saved bank account and submits a withdrawal of the amount passed in the
 * launching intent. On create it opens a loading dialog and posts to Urls.viewuserdetails, and
 * loadData closes that dialog and fills the account, holder and IFSC fields from the reply.
 * Cashout is refused while the account-number field is blank. Otherwise it posts the amount with
 * type "2" to Urls.WITHDRAW_BALANCE, and response saves the returned balance and opens
 * Success_Activity with the amount, or shows the server message.
 */
package com.melveno.Activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.melveno.Nishant.AddBankDetails_Activity
import com.melveno.Nishant.Success_Activity
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import kotlinx.android.synthetic.main.activity_bank__account__details.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class Bank_Account_Details : AppCompatActivity(){

    /**
     * Covers only the account-details request and is dismissed by loadData.
     */
    var loadingDialog: Dialog? = null
    /**
     * Kept apart from loadingDialog so that response dismisses only the withdrawal's own dialog.
     */
    var withdrawLoadingDialog: Dialog? = null
    var amount:String="0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank__account__details)

        LoadToolbar().toolbar(this,"BANK ACCOUNT DETAILS")
        LoadAdView().loadInterstitial(this)

        loadingDialog = MyDialog(this).loadingDialog()
        loadingDialog?.show()
        // Load the saved bank account of the user
        Parsing(applicationContext).post(Urls.viewuserdetails) { loadData(it) }

        // Stored in a field so that response can pass the same amount on to Success_Activity. It
        // falls back to "" when the extra is absent.
        amount = intent.extras.getString("amount","")

        txtWithdrawAmount.text = "Withdraw Amount: INR $amount"

        txtEdit.setOnClickListener {
            startActivity<AddBankDetails_Activity>()
        }

        btCancel.setOnClickListener {
            finish()
        }

        btCashout.setOnClickListener {
            // loadData is the only code here that fills this field, so cashout waits for a
            // successful details load.
            if (txtAccountNumber.text.toString().trim()==""){
                Toast.makeText(this,"please add bank account first",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            withdrawLoadingDialog = MyDialog(this).loadingDialog()
            withdrawLoadingDialog?.show()
            val map= HashMap<String,String>()
            // The extra is read again here with a default of "0", while the amount field defaults
            // to "".
            map["amount"] = intent.extras.getString("amount","0")
            map["type"] = "2"
            Parsing(applicationContext).post(Urls.WITHDRAW_BALANCE,map,this::response)
        }
    }

    fun response(jsonObject: JSONObject) {
        withdrawLoadingDialog?.dismiss()
        if (jsonObject.getBoolean("status")){
            MySharedPrefs(applicationContext).setBalance(jsonObject.getString("balance"))
            val intent = Intent(applicationContext,Success_Activity::class.java)
            intent.putExtra("amount",amount)
            startActivity(intent)
        }else{
            Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show()
        }
    }

    fun loadData(response: JSONObject) {
        loadingDialog?.dismiss()
        if (response.getBoolean("status")){
            // Only the first entry of the data array is read. Its "holder name" key contains a
            // space.
            val data = response.getJSONArray("data").getJSONObject(0)
            txtAccountNumber.text = data.getString("account")
            txtHolderName.text = data.getString("holder name")
            txtIFSC.text = data.getString("ifsc")
        }else{
            Toast.makeText(this,response.getString("msg"), Toast.LENGTH_SHORT).show()
        }
    }

}
