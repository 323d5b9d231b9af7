/*
 * Shows a bank-details form, fills it from the server, and posts the user's entries back. onCreate
 * creates and shows the shared loadingDialog, starts the showdetails fetch, and attaches an
 * error-clearing watcher to each field. The Save handler checks fields in a fixed order and calls
 * addbankparsing only when every check passes. Each network callback dismisses the dialog, so it
 * closes whichever way a request ends.
 */
package com.melveno.Nishant

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.MyValidation
import com.melveno.R
import com.melveno.Urls
import com.google.android.gms.ads.AdView

import org.json.JSONObject

class AddBankDetails_Activity : AppCompatActivity() {
    /**
     * Shared by onCreate and the callbacks of both requests. It is assigned once in onCreate and
     * shown again for each save.
     */
    var loadingDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank_details)
        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
        LoadToolbar().toolbar(this@AddBankDetails_Activity, "MY BANK ACCOUNT")
        // Must be assigned before showdetails runs, because that request's callbacks dismiss it.
        loadingDialog = MyDialog(this@AddBankDetails_Activity).loadingDialog()
        loadingDialog?.show()
        showdetails()
        // Each field is paired with its layout so that typing clears the error the Save handler
        // put on that layout.
        var edtBank = findViewById<EditText>(R.id.etxtBankName)
        var tilBank = findViewById<TextInputLayout>(R.id.tilBankName)
        updateEditText(edtBank, tilBank)
        var edtHolder = findViewById<EditText>(R.id.etxtAccountHolderName)
        var tilHolder = findViewById<TextInputLayout>(R.id.tilAccountHolderName)
        updateEditText(edtHolder, tilHolder)
        var edtAcc = findViewById<EditText>(R.id.etxtAccNo)
        var tilAcc = findViewById<TextInputLayout>(R.id.tilAccNo)
        updateEditText(edtAcc, tilAcc)
        var edtConfirmAcc = findViewById<EditText>(R.id.etxtConfirmAcc)
        var tilConfirmAcc = findViewById<TextInputLayout>(R.id.tilConfirmAcc)
        updateEditText(edtConfirmAcc, tilConfirmAcc)
        var edtIfsc = findViewById<EditText>(R.id.etxtIFSC)
        var tilIfsc = findViewById<TextInputLayout>(R.id.tilIFSC)
        updateEditText(edtIfsc, tilIfsc)
        // The checks stop at the first failure, so only one error shows per tap. For example, with
        // a blank bank name and a blank IFSC, only the bank-name error appears.
        findViewById<Button>(R.id.btSave).setOnClickListener {
            // Trimming here makes whitespace-only input count as blank. The later MyValidation
            // calls and the match check get the untrimmed text.
            if(

                    findViewById<EditText>(R.id.etxtBankName).text.toString().trim() == ""
                   ){
                var tilBank = findViewById<TextInputLayout>(R.id.tilBankName)
                        tilBank.isErrorEnabled = true
                        tilBank.error = "Please enter a Bank name"

            }else if(!MyValidation.checkName(findViewById<EditText>(R.id.etxtBankName).text.toString())){
                        var tilBank = findViewById<TextInputLayout>(R.id.tilBankName)
                        tilBank.isErrorEnabled = true
                        tilBank.error = "Please enter a Valid Bank Name"

            }
            else if(

                    findViewById<EditText>(R.id.etxtAccountHolderName).text.toString().trim()==""
                    ){
                var tilholder = findViewById<TextInputLayout>(R.id.tilAccountHolderName)
                tilholder.isErrorEnabled = true
                tilholder.error = "Please enter a Holder Name"

            }
            else if(!MyValidation.checkName(findViewById<EditText>(R.id.etxtAccountHolderName).text.toString())){
                var  tilholder = findViewById<TextInputLayout>(R.id.tilAccountHolderName)
                tilholder.isErrorEnabled = true
                tilholder.error = "Please enter a Valid Name"

            }
            else if(
                    findViewById<EditText>(R.id.etxtAccNo).text.toString().trim() == ""
                    ){
                var tilbankno = findViewById<TextInputLayout>(R.id.tilAccNo)
                tilbankno.isErrorEnabled=true
                tilbankno.error = "Account Number Cannot be blank"

            }
            else if(!MyValidation.bankAccNo(findViewById<EditText>(R.id.etxtAccNo).text.toString())) {
                var tilbankno = findViewById<TextInputLayout>(R.id.tilAccNo)
                tilbankno.isErrorEnabled=true
                tilbankno.error = "Enter Valid Account No."
            }
            else if(
                    findViewById<EditText>(R.id.etxtConfirmAcc).text.toString().trim()==""
                    ){
                var tilconfirm = findViewById<TextInputLayout>(R.id.tilConfirmAcc)
                tilconfirm.isErrorEnabled=true
                tilconfirm.error = "Please Confirm Account No."
            }
            else if(

                    findViewById<EditText>(R.id.etxtAccNo).text.toString() !=
                    findViewById<EditText>(R.id.etxtConfirmAcc).text.toString()


                    ){
                // Reached when the two fields differ as exact untrimmed strings, so a trailing
                // space in only one field lands here.
                var tilconfirm = findViewById<TextInputLayout>(R.id.tilConfirmAcc)
                tilconfirm.isErrorEnabled=true
                tilconfirm.error = "Account No. doesn't Match"
            }
            else if(
                    findViewById<EditText>(R.id.etxtIFSC).text.toString().trim()==""
                    ){
                var tilIFSC = findViewById<TextInputLayout>(R.id.tilIFSC)
                tilIFSC.isErrorEnabled =true
                tilIFSC.error = "IFSC Cannot be Blank"
            }
            else if(!MyValidation.ifscNumber(findViewById<EditText>(R.id.etxtIFSC).text.toString())){
                var tilIFSC = findViewById<TextInputLayout>(R.id.tilIFSC)
                tilIFSC.isErrorEnabled =true
                tilIFSC.error = "IFSC Pattern not Matched"
            }

            else{
                // Reached only when every check passed. At this point the account and confirm
                // fields hold equal text.
                addbankparsing()
            }



        }

    }



    // Clears the field's error as soon as the user edits it
    fun updateEditText(editText: EditText, textInputLayout: TextInputLayout) {
        // Adds a new watcher on each call, so calling this twice for one field stacks two
        // watchers.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Fires on any change, including the setText calls in showdetails. The prefill
            // therefore also clears errors and moves focus through each field it fills.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textInputLayout.isErrorEnabled = false
                textInputLayout.error = null
                editText.requestFocus()
            }

        })
    }
    /**
     * Posts the stored user id and token. On a true status it copies the first record of "data"
     * into four fields. The confirm field is not filled, so the user must retype the account
     * number before Save passes.
     */
    fun showdetails() {
        AndroidNetworking.initialize(applicationContext)
        AndroidNetworking.post(Urls.viewuserdetails)
                .addBodyParameter("user_id", MySharedPrefs(this@AddBankDetails_Activity).getUserId())
                .addBodyParameter("SecrateKey", MySharedPrefs(applicationContext).getToken())
                .build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject?) {

                // A null response (through !!), a missing key or an empty array throws here. It is
                // caught and printed, and the fields stay as they were.
                try {
                    Log.d("Response", response.toString())
                    if (response!!.getBoolean("status")) {
                        val jsonArray = response.getJSONArray("data")
                        // Only the first record is read. Any others are ignored.
                        val bankDetails = jsonArray.getJSONObject(0)
                        findViewById<EditText>(R.id.etxtBankName).setText(bankDetails.getString("bank"))
                        findViewById<EditText>(R.id.etxtAccNo).setText(bankDetails.getString("account"))
                        findViewById<EditText>(R.id.etxtAccountHolderName).setText(bankDetails.getString("holder name"))
                        findViewById<EditText>(R.id.etxtIFSC).setText(bankDetails.getString("ifsc"))
                    }
                }catch (e: Exception)
                {
                    e.printStackTrace()
                }
                // Placed after the try/catch so the dialog closes whether or not parsing
                // succeeded.
                loadingDialog?.dismiss()
            }

            // A failed request leaves the fields empty and shows no message.
            override fun onError(anError: ANError?) {
                loadingDialog?.dismiss()
            }


        })


    }

    /**
     * Sends the validated form with the user id and token, and shows the dialog again for the
     * duration of the request.
     */
    fun addbankparsing() {
        loadingDialog?.show()
        AndroidNetworking.initialize(applicationContext)
        AndroidNetworking.post(Urls.addbank)
                .addBodyParameter("BankName", findViewById<EditText>(R.id.etxtBankName).text.toString())
                .addBodyParameter("Account_holder_name", findViewById<EditText>(R.id.etxtAccountHolderName).text.toString())
                .addBodyParameter("Account_no", findViewById<EditText>(R.id.etxtConfirmAcc).text.toString())
                .addBodyParameter("Ifsc", findViewById<EditText>(R.id.etxtIFSC).text.toString())
                .addBodyParameter("user_id", MySharedPrefs(this@AddBankDetails_Activity).getUserId())
                .addBodyParameter("SecrateKey", MySharedPrefs(applicationContext).getToken())
                .build().getAsJSONObject(object : JSONObjectRequestListener {

            override fun onResponse(response: JSONObject?) {
                try {
                    // A true status closes the screen. A false status keeps it open with the
                    // entered values so the user can try again.
                    if (response!!.getBoolean("status")) {
                        finish()
                        // Uses the activity as its context; the toast still shows after finish()
                        // has been called.
                        Toast.makeText(this@AddBankDetails_Activity, "Bank Details Added", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@AddBankDetails_Activity, "Not Added Yet", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs on every onResponse path, including after a caught exception.
                loadingDialog?.dismiss()
            }

            override fun onError(anError: ANError?) {
                // Covers failures reported through onError; the form is left as it was.
                Toast.makeText(this@AddBankDetails_Activity, "Something Went Wrong", Toast.LENGTH_SHORT).show()
                loadingDialog?.dismiss()
            }

        })

    }
}
