/*
 * Shows the withdrawal amount passed in under the "amount" extra and lets the user pick Paytm or
 * bank transfer with two radio buttons that are kept mutually exclusive. On submit it forwards the
 * same amount under the same key to either CashoutActivity or Bank_Account_Details, while cancel
 * just goes back.
 */
package com.melveno.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.RadioButton
import android.widget.TextView
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import kotlinx.android.synthetic.main.activity_payment_option.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.startActivity

class PaymentOptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_option)

        LoadAdView().loadInterstitial(this)
        LoadToolbar().toolbar(this, "CHOOSE PAYMENT OPTION")

        // A missing "amount" key yields an empty string, so the label then reads "Withdraw Amount
        // : INR " with nothing after it.
        val withdrawalAmount = intent.extras.getString("amount", "")
        MySharedPrefs(this).getUser()

        LoadAdView(adView)
        val txtWithdrawalAmount = findViewById<TextView>(R.id.txtWithdrawalAmount)
        txtWithdrawalAmount.text = "Withdraw Amount : INR $withdrawalAmount"

        val paytmButton = findViewById<RadioButton>(R.id.rbPaytm)
        //We need to avoid two radio button check at a time
        paytmButton.onCheckedChange { _, checked ->
            rbBank.isChecked = !checked
        }
        val bankButton = findViewById<RadioButton>(R.id.rbBank)
        // Each listener sets the other button to the opposite state; Android only fires a check
        // listener on an actual change, so the pair settles after one round instead of looping.
        bankButton.onCheckedChange { _, checked ->
            rbPaytm.isChecked = !checked
        }
        btnSubmit.setOnClickListener {
            // Any state other than Paytm checked, including neither button selected, routes to the
            // bank details screen.
            if (rbPaytm.isChecked) {
                startActivity<CashoutActivity>("amount" to withdrawalAmount)
            } else {
                startActivity<Bank_Account_Details>("amount" to withdrawalAmount)
            }
        }

        btnCancel.setOnClickListener {
            onBackPressed()
        }
    }
}
