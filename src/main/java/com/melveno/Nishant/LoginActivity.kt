/*
 * Runs the login screen: it checks that the email-or-mobile and password fields are not blank,
 * then posts them with the stored FCM token to the login endpoint. On a true status it saves the
 * returned profile and token to shared preferences, opens the dashboard and finishes. A
 * forgot-password dialog checks the email format, posts it through Parsing and passes the server
 * reply to forgotPassword. Each network path keeps its loading dialog in a field so the later
 * callback can dismiss it, and text watchers clear a field's error as soon as the user types.
 */
package com.melveno.Nishant

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melveno.Activity.DashboardActivity
import com.melveno.Model.UserModel
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.MyValidation
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls

import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Shown by parsing() and dismissed in both of its listener callbacks.
     */
    var loadingDialog: Dialog? = null
    /**
     * Shown when a valid forgot-password email is sent and dismissed first thing in
     * forgotPassword.
     */
    var loadingForgotPass: Dialog? = null
    /**
     * Set from the "user_id" value only when a login succeeds, and stays null otherwise.
     */
    var user_id: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // These watchers clear the errors that the login button sets below, so a message goes away
        // once the user edits that field.
        updateEditText(findViewById(R.id.etxtUserName), findViewById(R.id.tilUserName))
        updateEditText(findViewById(R.id.etxtPassword), findViewById(R.id.tilPassword))
        findViewById<TextView>(R.id.btnForgotPassword).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = MyDialog(this@LoginActivity).forgotPassword()
                dialog.findViewById<Button>(R.id.btnContinue).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View) {
                        // An invalid email keeps the dialog open with an error. A valid one shows
                        // the loader, posts the request and closes the dialog without waiting for
                        // the reply.
                        if (!MyValidation.checkEmail(
                                dialog.findViewById<TextInputEditText>(R.id.etEmailForgot).text.toString()
                            )
                        ) {
                            dialog.findViewById<TextInputLayout>(R.id.tilEmailForgot)
                                .setErrorEnabled(true)
                            dialog.findViewById<TextInputLayout>(R.id.tilEmailForgot)
                                .setError("Please enter a valid email address")
                        } else {
                            loadingForgotPass = MyDialog(this@LoginActivity).loadingDialog()
                            loadingForgotPass?.show()
                            val map: HashMap<String, String> = HashMap()
                            map.put(
                                "email",
                                dialog.findViewById<TextInputEditText>(R.id.etEmailForgot).text.toString()
                            )
                            // The reply callback goes to forgotPassword, which reports the result
                            // with its own dialog or toast because this dialog is already gone by
                            // then.
                            Parsing(applicationContext).post(
                                Urls.FORGOT_PASSWORD,
                                map
                            ) { response -> forgotPassword(response) }
                            dialog.dismiss()
                        }
                    }
                })
                dialog.show()
            }
        })
        findViewById<View>(R.id.btnRegister).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity<SignupActivity>()
            }
        })
        findViewById<View>(R.id.btLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A field holding only spaces counts as empty. The username is checked first, so
                // only one error shows per tap. Trimming is only for this check, and parsing()
                // sends the raw text.
                if ("${etxtUserName.text}".trim() == "") {
                    tilUserName.isErrorEnabled = true
                    tilUserName.error = "Please enter a Email Or Mobile"
                } else if ("${etxtPassword.text}".trim() == "") {
                    tilPassword.isErrorEnabled = true
                    tilPassword.error = "Please enter a Password"
                } else {
                    parsing()
                }
            }
        })
    }

    /**
     * The loader is dismissed before the branch, so it closes in both cases. A true status shows
     * the server's msg in a success dialog, and false shows it as a toast. A missing "status" or
     * "msg" key makes org.json throw here.
     */
    fun forgotPassword(jsonObject: JSONObject) {
        loadingForgotPass?.dismiss()
        if (jsonObject.getBoolean("status")) {
            val dialog = MyDialog(this)
            dialog.successDialog(jsonObject.getString("msg")).show()
        } else {
            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the typed email-or-mobile as "Email", the password and the FCM token as form fields,
     * then handles the JSON reply.
     */
    fun parsing() {
        loadingDialog = MyDialog(this).loadingDialog()
        loadingDialog?.show()
        // Initialization runs again on each login attempt, right before the request is built.
        AndroidNetworking.initialize(applicationContext)
        AndroidNetworking.post(Urls.Login)
            .addBodyParameter(
                "Email",
                "${etxtUserName.text}"
            )
            .addBodyParameter(
                "Password",
                "${etxtPassword.text}"
            )
            .addBodyParameter(
                "fcm_token",
                "${MySharedPrefs(applicationContext).getFcmToken()}"
            )
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // On a network or parse failure the loader closes and a generic toast appears. The
                // user stays on this screen to try again.
                override fun onError(anError: ANError?) {
                    loadingDialog?.dismiss()
                    Toast.makeText(this@LoginActivity, "Parsing not Successfully", Toast.LENGTH_SHORT).show()
                }
                override fun onResponse(response: JSONObject?) {
                    Log.d("response", "$response")
                    loadingDialog?.dismiss()
                    try {
                        // A null response throws here, and any missing JSON key throws below. The
                        // catch only prints these, so after the loader has closed the user sees no
                        // message and stays on the login screen.
                        response!!.let {
                            if (it.getBoolean("status")) {
                                val obj = it.getJSONObject("data")
                                val user = UserModel()
                                // Keys must match exactly, including the spaces in "mobile no" and
                                // "referral code". All profile fields and the token are read
                                // before anything is saved, so a missing key leaves preferences
                                // unchanged.
                                user.email = obj.getString("email")
                                user.name = obj.getString("name")
                                user.mobile = obj.getString("mobile no")
                                user.gender = obj.getString("gender")
                                user.dob = obj.getString("dob")
                                user.referral = obj.getString("referral code")
                                user.id = obj.getString("user_id")
                                user_id = obj.getString("user_id")
                                user.image = obj.getString("UserImage")
                                MySharedPrefs(applicationContext).setToken(obj.getString("token"))
                                MySharedPrefs(applicationContext).putUser(user)
                                val intent = Intent(applicationContext, DashboardActivity::class.java)
                                startActivity(intent)
                                // Finishing removes login from the back stack, so pressing back on
                                // the dashboard does not return here.
                                finish()
                            } else {
                                Toast.makeText(this@LoginActivity, it.getString("msg"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Any edit hides the layout's error and disables its error space. The field then requests
     * focus again.
     */
    fun updateEditText(editText: EditText, textInputLayout: TextInputLayout) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textInputLayout.isErrorEnabled = false
                textInputLayout.error = null
                editText.requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
