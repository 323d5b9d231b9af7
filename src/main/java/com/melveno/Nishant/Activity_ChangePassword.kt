/*
 * Lets a user change their password. A button click checks the three fields in order, and hitapi
 * runs only when all of them pass. hitapi posts the old and new passwords with the stored user id
 * and token. The response's boolean "status" chooses between a success toast that closes the
 * activity and a toast of the server's "msg". A network error shows a fixed toast instead, and
 * loadingDialog is shared by hitapi and both callbacks, each of which dismisses it.
 */
package com.melveno.Nishant

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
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
import com.melveno.R
import com.melveno.Urls
import com.google.android.gms.ads.AdView
import org.json.JSONObject

class Activity_ChangePassword : AppCompatActivity() {
    /**
     * Kept as a field so the asynchronous callbacks can dismiss the dialog that hitapi shows; it
     * stays null until the first valid submit.
     */
    var loadingDialog : Dialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__change_password)
        LoadToolbar().toolbar(this,"CHANGE PASSWORD")
        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))

        findViewById<Button>(R.id.btResetPassword).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks stop at the first failure, so a click marks at most one field; blank
                // means empty after trimming whitespace.
                if(findViewById<EditText>(R.id.etxtOldPassword).text.toString().trim()==""){
                    findViewById<TextInputLayout>(R.id.tilOldPassword).isErrorEnabled=true
                    findViewById<TextInputLayout>(R.id.tilOldPassword).error="Please enter a Old Password"
                }
                else if(findViewById<EditText>(R.id.etxtNewPassword).text.toString().trim()==""){
                    findViewById<TextInputLayout>(R.id.tilNewPassword).isErrorEnabled=true
                    findViewById<TextInputLayout>(R.id.tilNewPassword).error="Field Cannot Be Blank"
                }
                else if(findViewById<EditText>(R.id.etxtConfirmPassword).text.toString().trim()==""){
                    findViewById<TextInputLayout>(R.id.tilConfirmPassword).isErrorEnabled=true
                    findViewById<TextInputLayout>(R.id.tilConfirmPassword).error="Field Cannot Be Blank"
                }
                else if(findViewById<EditText>(R.id.etxtNewPassword).text.toString()!=findViewById<EditText>(R.id.etxtConfirmPassword).text.toString()){
                    findViewById<TextInputLayout>(R.id.tilConfirmPassword).isErrorEnabled=true
                    findViewById<TextInputLayout>(R.id.tilConfirmPassword).error="Password & Confirm Password doesn't match"
                }
                else{
                    hitapi()
                }
            }
        })

    }

    fun hitapi(){
        // Each call builds a new dialog and overwrites the field, so the dismiss calls act on the
        // latest one.
        loadingDialog=MyDialog(this).loadingDialog()
        loadingDialog?.show()

        AndroidNetworking.initialize(applicationContext)
        // The old password goes as "Password" and the new one as "NewPassword"; the confirmation
        // field is used only for the local match check.
        AndroidNetworking.post(Urls.changepassword)
                .addBodyParameter("Password",findViewById<EditText>(R.id.etxtOldPassword).text.toString())
                .addBodyParameter("NewPassword",findViewById<EditText>(R.id.etxtNewPassword).text.toString())
                .addBodyParameter("user_id",MySharedPrefs(this).getUserId().toString())
                .addBodyParameter("SecrateKey",MySharedPrefs(applicationContext).getToken())
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener{
                    override fun onResponse(response: JSONObject?) {
                        loadingDialog?.dismiss()
                        try {
                            // A null response or a missing "status" or "msg" key throws into the
                            // catch, which only logs it, so no toast appears and the screen stays
                            // open; the dialog is already dismissed above.
                            if(response!!.getBoolean("status")){

                                Toast.makeText(this@Activity_ChangePassword,"Password Changed Successfully",Toast.LENGTH_SHORT).show()

                                // The activity closes only after the server reports success.
                                finish()
                            }
                            else {
                                Toast.makeText(this@Activity_ChangePassword, response.getString("msg"), Toast.LENGTH_SHORT).show()
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                        }
                    }

                    // Here the toast is shown before the dialog is dismissed, the reverse order of
                    // onResponse; either way the screen stays open for another try.
                    override fun onError(anError: ANError?) {
                        Toast.makeText(this@Activity_ChangePassword,"Something Went Wrong Password not Changed",Toast.LENGTH_SHORT).show()
                        loadingDialog?.dismiss()
                    }
                })

    }
}
