/*
 * Lets the user withdraw from the stored balance. onCreate shows the balance, fills the amount
 * spinner and wires Submit and Cancel. Submit checks the chosen amount against the balance and
 * requires a non-empty password. It then shows a progress dialog and posts the password to
 * Urls.CHECK_PASS. The reply goes to checkPass, which dismisses that dialog and either opens
 * PaymentOptionActivity with the amount or shows the server's message.
 */
package com.melveno.Activity

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.melveno.Keys
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.util.HashMap

class WithdrawBalanceActivity : AppCompatActivity() {
    /**
     * Set by the Submit handler just before the password request and dismissed in checkPass when
     * the reply arrives.
     */
    var checkPassLoading: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_balance)
        LoadToolbar().toolbar(this@WithdrawBalanceActivity, "WITHDRAW " + resources.getString(R.string.app_name) + " BALANCE")
        // The user is read once here; the Submit check below uses this same snapshot of the
        // balance.
        val user = MySharedPrefs(this.applicationContext).getUser()
        val txtBalance = findViewById<TextView>(R.id.txtBalance)
        txtBalance.text = "Balance : INR ${user.balance}"

        LoadAdView().loadInterstitial(this)

        LoadAdView(findViewById<AdView>(R.id.adView))

        try {
            // Only the last entry of Keys.arrAmounts goes into the list, so the spinner offers a
            // single choice.
            val list = arrayListOf(Keys.arrAmounts[Keys.arrAmounts.lastIndex])
            val spinner: Spinner = findViewById(R.id.spinnerAmount)
            spinner.adapter = ArrayAdapter(this@WithdrawBalanceActivity.applicationContext, android.R.layout.simple_list_item_1, list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val etAdPassword = findViewById<EditText>(R.id.etDreamAdPassword)
        // Clears the "Password Cannot be empty" error as soon as the user types again.
        etAdPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                etAdPassword.error = null
            }

        })

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            try {
                val spinnerAmount = findViewById<Spinner>(R.id.spinnerAmount)
                // A missing selection, an amount that does not parse as a float, or a null balance
                // all throw here and end in the "select a valid amound" toast in the catch.
                val amountText = spinnerAmount.selectedItem?.toString() ?: throw NullPointerException()
                val amount = amountText.toFloat()
                val balance = user.balance?.toFloat() ?: throw NullPointerException()
                // The amount may be at most the balance; an amount equal to the balance is allowed.
                if (amount > balance) {
                    Toast.makeText(this@WithdrawBalanceActivity, "Amount is greater than balance", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else if (amount <= 0) {
                    Toast.makeText(this@WithdrawBalanceActivity, "Should be more than 0", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } catch (e: Exception) {
                Toast.makeText(this@WithdrawBalanceActivity, "select a valid amound", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
                return@setOnClickListener
            }

            val adPassword = findViewById<EditText>(R.id.etDreamAdPassword)
            if (adPassword.text.toString() == "") {
                adPassword.error = "Password Cannot be empty"
                return@setOnClickListener
            }
            checkPassLoading = ProgressDialog.show(this@WithdrawBalanceActivity, "", "Checking Password")
            checkPassLoading?.show()
            val map = HashMap<String, String>()
            map["password"] = adPassword.text.toString()
            // Hands checkPass to Parsing.post as the function that takes the JSONObject reply.
            Parsing(this@WithdrawBalanceActivity.applicationContext).post(Urls.CHECK_PASS, map, ::checkPass)
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Reads "status". If it is true, it passes the spinner's selection as the "amount" string
     * extra. That selection is read at the time of the reply. If it is false, it shows "msg".
     * org.json throws if either key is missing.
     */
    fun checkPass(jsonObject: JSONObject) {
        checkPassLoading?.dismiss()
        if (jsonObject.getBoolean("status")) {
            val spinnerAmount = findViewById<Spinner>(R.id.spinnerAmount)
            startActivity<PaymentOptionActivity>("amount" to spinnerAmount.selectedItem.toString())
        } else {
            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
        }
    }
}
