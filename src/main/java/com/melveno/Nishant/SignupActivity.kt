/*
 * Collects sign-up details on a form, prefills the referral field from stored preferences and
 * optionally the name and email from a Google sign-in, then verifies the phone number through
 * Account Kit before registering. The signup button validates the fields in order and launches the
 * Account Kit phone flow. onActivityResult routes each returned result by its request code, and a
 * successful verification whose phone matches the typed number triggers startRegistration. That
 * method posts the form, and register stores the returned ID, referral code, token and a UserModel
 * in MySharedPrefs before opening the dashboard.
 */
package com.melveno.Nishant

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.widget.RadioButton
import android.widget.Toast

import com.melveno.Activity.DashboardActivity
import com.melveno.Model.UserModel
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.MyValidation
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.facebook.accountkit.Account
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.AccountKitCallback
import com.facebook.accountkit.AccountKitError
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.PhoneNumber
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.facebook.accountkit.ui.SkinManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import java.security.MessageDigest
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_signup.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

class SignupActivity : AppCompatActivity() {

    /**
     * Shown in startRegistration and dismissed in register, so it is null until the first
     * registration attempt.
     */
    var loadingDialog: Dialog? = null
    /**
     * Created on each tap of the Google button and used again by updateUI to revoke access once
     * the result arrives.
     */
    var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * RC_SIGN_IN and APP_REQUEST_CODE must differ, because onActivityResult tells the Google and
     * Account Kit results apart only by these codes.
     */
    val RC_SIGN_IN = 7
    val APP_REQUEST_CODE = 1


    /**
     * DatePickerDialog reports months counting from 0, so one is added before display: picking 5
     * March 2001 gives month 2 and shows 5/3/2001.
     */
    private val myDateListener = DatePickerDialog.OnDateSetListener { view, year, month, day -> showDate(year, month + 1, day) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        txtLogin.setOnClickListener {
            finish()
        }
        txtTandC.setOnClickListener {
            startActivity<TermsAndConditions>("title" to "Terms & Condition", "url" to Urls.TERMS)
        }
        txtPrivacyPolicy.setOnClickListener {
            startActivity<TermsAndConditions>("title" to "Privacy Policy", "url" to Urls.PRIVACY_POLICY)
        }
        val mySharedPrefs = MySharedPrefs(applicationContext)
        val parentReferral = mySharedPrefs.getParentReferral()
        // Only a non-empty stored referral is copied, so an empty preference leaves the field as
        // the layout set it.
        if (parentReferral != ""){
            etReffer.setText(parentReferral)
        }
        etDob.setOnClickListener {
            val strDate = MySharedPrefs(applicationContext).getUser().dob
            if (strDate != null) {
                val listDate = strDate.split("/")
            }
            // The picker always opens at 1 January 2000, since month 0 is January.
            DatePickerDialog(this, myDateListener, 2000, 0, 1).show()

        }
        llGoogleLogin.setOnClickListener({
            // Configure Google Sign In
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
            // The options request the email scope so that updateUI can fill the email field.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
            val signInIntent = mGoogleSignInClient?.signInIntent

            startActivityForResult(signInIntent, RC_SIGN_IN)
        })

        btnSignup.setOnClickListener({
            // The checks run in field order and stop at the first failure, so each tap shows at
            // most one error.
            if (!MyValidation.checkName(etName.text.toString())) {
                etName.error = "Please enter a valid Name"
                return@setOnClickListener
            }
            if (!MyValidation.checkEmail(etEmail.text.toString())) {
                etEmail.error = "Please enter a valid Email Address"
                return@setOnClickListener
            }
            if (!MyValidation.checkMobile(etPhone.text.toString())) {
                etPhone.error = "Please enter a valid Phone No."
                return@setOnClickListener
            }
            if (!MyValidation.checkPassword(etPassword.text.toString())) {
                etPassword.error = "Please enter a Password longer than 6 characters"
                return@setOnClickListener
            }
            if (!chkTerms.isChecked){
                Toast.makeText(this, "Please Agree terms & Conditions", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The skin colours the Account Kit screens with the app's primary colour and the
            // mobile drawable.
            val skin = SkinManager.Skin.CLASSIC
            val primaryColor = resources.getColor(R.color.colorPrimary)
            val drawable = R.drawable.mobile
            val tint = SkinManager.Tint.WHITE
            val textTint = 55.0
            val skinManager = SkinManager(skin, primaryColor, drawable, tint, textTint)
            val intent = Intent(applicationContext, AccountKitActivity::class.java)
            val configurationBuilder = AccountKitConfiguration.AccountKitConfigurationBuilder(
                    LoginType.PHONE,
                    AccountKitActivity.ResponseType.TOKEN)

            // This +91 prefix must match the one in onActivityResult, where the verified number is
            // compared with "+91" plus the typed digits.
            configurationBuilder.setDefaultCountryCode("+91")

            configurationBuilder.setUIManager(skinManager)

            // Prefills the typed number so the user verifies that same number. The user can still
            // change it inside the flow, which is why the result is checked again.
            configurationBuilder.setInitialPhoneNumber(PhoneNumber("+91", etPhone.text.toString()))
            configurationBuilder.setReceiveSMS(true)

            intent.putExtra(
                    AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                    configurationBuilder.build())
            // The result comes back to onActivityResult under APP_REQUEST_CODE.
            startActivityForResult(intent, APP_REQUEST_CODE)

        })
    }

    /**
     * Builds day/month/year without zero padding, for example 7/1/2000. This text is sent as Dob
     * and stored in the saved user.
     */
    private fun showDate(year: Int, month: Int, day: Int) {
        etDob.text = StringBuilder().append(day).append("/")
                .append(month).append("/").append(year)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent returns a Task holding either the account or the
            // failure, and handleSignInResult unwraps it.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // A missing intent or extra gives null here, which the branch below treats as a silent
            // no-op.
            val loginResult = data?.getParcelableExtra(AccountKitLoginResult.RESULT_KEY) as AccountKitLoginResult?

            var toastMessage: String?
            if (loginResult == null) {
                // No result, as when the user backs out of verification: ignored like a cancel.
            } else if (loginResult.getError() != null) {
                // An error is only shown as a toast, and registration does not start.
                toastMessage = loginResult.getError()!!.errorType.message
                Toast.makeText(this@SignupActivity.applicationContext, toastMessage, Toast.LENGTH_SHORT).show()
            } else if (loginResult.wasCancelled()) {
            } else {
                // Token responses identify the account by its ID, while code responses use the
                // first 10 characters of the authorization code.
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken()!!.accountId
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode()!!.substring(0, 10))
                }

                // Fetches the verified account asynchronously, so registration starts only inside
                // onSuccess.
                val account = AccountKit.getCurrentAccount(object : AccountKitCallback<Account> {
                    override fun onSuccess(verifiedAccount: Account?) {
                        // The verified number's text must equal "+91" plus the typed digits:
                        // typing 9876543210 needs +919876543210. A null account becomes the text
                        // "null" and fails the match.
                        if ("" + (verifiedAccount?.phoneNumber)==("+91"+etPhone.text.toString())){
                            startRegistration()
                        }else{
                            Toast.makeText(this@SignupActivity, "Please enter same mobile when verifying mobile no.", Toast.LENGTH_SHORT).show()
                        }
                        Log.d("FBACCOUNT", "id => ${verifiedAccount?.id}\n Phone ${verifiedAccount?.phoneNumber ?: null}")
                    }

                    // A failed account lookup shows the library's error message and does not
                    // register.
                    override fun onError(error: AccountKitError?) {
                        Toast.makeText(this@SignupActivity, error?.errorType?.message, Toast.LENGTH_SHORT).show()
                    }

                })

            }
        }
    }


    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Passing ApiException makes getResult rethrow a failed sign-in as that exception,
            // which sends control to the catch block.
            val account = completedTask.getResult(ApiException::class.java)

            // Signed in successfully, show authenticated UI.
            updateUI(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Log.d("Google Login", "signInResult:failed code=" + e.statusCode)
            updateUI(null)
        }

    }

    /**
     * Copies the Google name and email into the form. The user still has to press the signup
     * button and verify the phone.
     */
    fun updateUI(account: GoogleSignInAccount?) {
        // On a failed Google sign-in the account is null, and the typed name and email stay.
        if (account != null) {
            etName.setText(account.displayName.toString())
            etEmail.setText(account.email)
        }
        // Revokes the app's Google grant after the fields are read, so the account is not left
        // connected.
        mGoogleSignInClient?.revokeAccess()
    }

    /**
     * Runs only after the Account Kit number matches, and reads every field at the moment of
     * sending.
     */
    fun startRegistration() {
        var referralCode = etReffer.text.toString()
        // A blank or whitespace-only referral is replaced by a fixed code before sending, so
        // Referral_code is never empty.
        if (referralCode.trim() == "") {
            referralCode = "aaaaa"
        }
        val map = HashMap<String, String>()
        map.put("Name", etName.text.toString())
        map.put("Mobile_no", etPhone.text.toString())
        map.put("Password", etPassword.text.toString())
        map.put("Dob", etDob.text.toString())
        // The gender sent is the tag of the checked radio button, not its label.
        map.put("Gender", findViewById<RadioButton>(rgGender.checkedRadioButtonId).tag.toString())
        map.put("Referral_code", referralCode)
        map.put("Email", etEmail.text.toString())
        map.put("FCM", MySharedPrefs(applicationContext).getFcmToken().toString())
        loadingDialog = MyDialog(this).loadingDialog()
        loadingDialog?.show()
        // Parsing posts the map and calls register with the parsed JSON, and register dismisses
        // the dialog shown above.
        Parsing(applicationContext).post(Urls.REGISTER, map, { register(it) })

    }

    private fun register(jsonObject: JSONObject) {
        loadingDialog?.dismiss()
        // A true status must carry a data array whose first object has ID, ReferralCode and token.
        // getJSONArray and getString throw JSONException if any of these is missing.
        if (jsonObject.getBoolean("status")) {
            val jsonArray = jsonObject.getJSONArray("data")
            val dataObj = jsonArray.getJSONObject(0)
            MySharedPrefs(applicationContext).setUserId(dataObj.getString("ID"))
            MySharedPrefs(applicationContext).setReferralCode(dataObj.getString("ReferralCode"))
            MySharedPrefs(applicationContext).setToken(dataObj.getString("token"))
            // The saved user is built from the form fields, except for the referral code and ID,
            // which come from the server's response.
            val user = UserModel()
            user.email = etEmail.text.toString()
            user.name = etName.text.toString()
            user.mobile = etPhone.text.toString()
            val rbGender = findViewById<RadioButton>(rgGender.checkedRadioButtonId)
            user.gender = rbGender.tag.toString()
            user.dob = etDob.text.toString()
            user.referral = dataObj.getString("ReferralCode")
            user.id = dataObj.getString("ID")
            MySharedPrefs(applicationContext).putUser(user)
            startActivity<DashboardActivity>()
            // Finishing removes signup from the back stack, so Back from the dashboard does not
            // return here.
            finish()

        } else {
            // On failure the server's msg is shown and the form stays filled for another try.
            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Takes a SHA digest of each signing certificate of the package and logs it Base64-encoded,
     * one line per signature. Any lookup failure is logged instead of thrown.
     */
    fun printHashKey(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
                Log.i("AppLog", "key:" + hashKey + "=")
            }
        } catch (e: Exception) {
            Log.e("AppLog", "error:", e)
        }

    }
}
