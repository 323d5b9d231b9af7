/*
 * Lets the signed-in user edit their name, email, mobile number, date of birth, gender and
 * picture, starting from the user stored in MySharedPrefs. Every tap on save checks the fields in
 * order and stops at the first bad one. If all pass, it uploads the form and any picked image with
 * a loading dialog shown. updateUser receives the JSON reply, closes that dialog, writes the
 * returned fields back to the stored user on success and shows the server's message. The date and
 * image pickers only fill the form; nothing is sent until save.
 */
package com.melveno.Nishant

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Model.UserModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.MyValidation
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_user_details.*

import org.json.JSONObject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class EditUserDetails_Activity : AppCompatActivity() {
    /**
     * Stays null until the gallery returns a file, and it is sent under "user_image" on every
     * save.
     */
    var image: File?=null
    /**
     * year, month and day are filled just before the date picker opens; month holds the picker's
     * zero-based value.
     */
    var year: Int? = null
    var month: Int? = null
    var day: Int? = null
    /**
     * Set by the save click and dismissed in updateUser, so it spans one upload round trip.
     */
    var loadingDialog: Dialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_details)

        // Fills the views from the stored user before any listener is attached, so the form opens
        // with the saved values.
        getdetails()
        LoadToolbar().toolbar(this,"MY PROFILE")
        LoadAdView(adViewBanner)
        LoadAdView().loadInterstitial(this)

        // Each edit text is paired with the layout whose error the save button sets for that same
        // field.
        UsefullFeatures(applicationContext).onTextChange(etxtName,tilName)
        UsefullFeatures(applicationContext).onTextChange(etEmail,tilEmail)
        UsefullFeatures(applicationContext).onTextChange(etMobile,tilMobile)

        imgDisplayImage?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // On a tap, a granted permission opens the gallery straight away and a denied one
                // shows a toast. The rationale case lets the request go on, so the user sees the
                // system prompt again.
                Dexter.withActivity(this@EditUserDetails_Activity)
                        .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(object : PermissionListener {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                // The picked file comes back through onActivityResult, which
                                // EasyImage reads.
                                EasyImage.openGallery(this@EditUserDetails_Activity, 1);
                            }

                            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                                Toast.makeText(this@EditUserDetails_Activity, "Please Allow permission to access photos", Toast.LENGTH_SHORT).show()
                            }

                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                                token?.continuePermissionRequest()
                            }
                        }).check()
            }
        })

        txtDOB.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                var dob=MySharedPrefs(applicationContext).getUser().dob
                // The saved DOB is expected as day/month/year, the same form showDate writes. For
                // "5/3/1990" this gives year 1990, month 2 and day 5. A missing DOB, or one with
                // fewer than three parts, opens the picker at today's date. The picker opens at the
                // saved date, not at a date picked since.
                var date_array=(dob ?: "").split("/")
                if (date_array.size < 3) date_array = SimpleDateFormat("d/M/yyyy").format(Date()).split("/")
                year=date_array[2].toInt()
                month =date_array[1].toInt()-1
                day=date_array[0].toInt()

                DatePickerDialog(this@EditUserDetails_Activity,myDateListener, year!!,month!!,day!!).show()
            }

        })
        btSaveDetails.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // The checks run as one chain, in the order name, email, mobile, DOB, then gender.
                // Only the first failure shows an error and nothing is uploaded.
                if (!MyValidation.checkName(etxtName.text.toString())) {
                    tilName.isErrorEnabled = true
                    tilName.error = "Please enter a valid name"
                } else if (!MyValidation.checkEmail(etEmail.text.toString())) {
                    tilEmail.isErrorEnabled = true
                    tilEmail.error = "Please enter a valid email address"
                } else if (!MyValidation.checkMobile(etMobile.text.toString())) {
                    tilMobile.isErrorEnabled = true
                    tilMobile.error = "Please enter a valid Mobile No."
                }else if(txtDOB.text.toString().trim()=="dd/mm/yyyy"){
                    Toast.makeText(this@EditUserDetails_Activity,"Please select DOB",Toast.LENGTH_SHORT).show()
                } else
                {
                    // If neither radio button is checked, the return leaves the click handler
                    // before any dialog or upload.
                    val gender:String
                    if(rbMale.isChecked)
                    {
                        gender="male"
                    }
                    else if(rbFemale.isChecked)
                    {
                        gender="female"
                    }
                    else
                    {
                        Toast.makeText(this@EditUserDetails_Activity,"Please Select a gender",Toast.LENGTH_SHORT).show()
                        return
                    }

                    // The keys are the request's field names. Dob is sent as the text in txtDOB,
                    // which is in day/month/year form once the picker has set it.
                    var values=HashMap<String,String>()
                    values.put("Mobile_no",etMobile.text.toString())
                    values.put("Dob",txtDOB.text.toString())
                    values.put("Gender",gender)
                    values.put("Email",etEmail.text.toString())
                    values.put("Name",etxtName.text.toString())


                    loadingDialog=MyDialog(this@EditUserDetails_Activity).loadingDialog()
                    if(loadingDialog!=null)
                    {
                        loadingDialog!!.show()
                    }
                    // updateUser is passed as a function reference to handle the reply. The image,
                    // null or not, goes out with the form values.
                    Parsing(this@EditUserDetails_Activity).upload(Urls.UPDATE_PROFILE,values,::updateUser,image,"user_image")

                }
            }
        })
    }

    fun setDate(view: View) {
        showDialog(999);
        Toast.makeText(applicationContext, "ca", Toast.LENGTH_SHORT)
                .show();
    }

    private val myDateListener = object:DatePickerDialog.OnDateSetListener {
        override fun onDateSet(picker: DatePicker?,
                                       selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    private fun showDate(year: Int, month: Int, day: Int) {
        // Parts are not zero-padded, so 5 March 1990 becomes "5/3/1990". The DOB click splits this
        // same form on "/".
        txtDOB.setText((day).toString() + "/" + (month).toString() + "/"+ year )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage reads the result and calls back only for its own picker requests; other
        // results pass through unhandled here.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                // Only the first returned file is kept. It shows at once as a preview but reaches
                // the server only on the next save.
                image=imageFiles[0]
                var options=RequestOptions()
                options.placeholder(R.drawable.ic_placeholder_square)
                Glide.with(this@EditUserDetails_Activity).load(image).apply(options).into(imgDisplayImage)
            }
            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                super.onImagePickerError(e, source, type)
            }
        })
    }
    fun getdetails()
    {
        // The placeholder shows while Glide loads the stored image URL.
        var user=MySharedPrefs(this).getUser()
        var options=RequestOptions()
        options.placeholder(R.drawable.ic_placeholder_square)
        Glide.with(this).load(user.image).apply(options).into(imgDisplayImage)
        txtDisplayName.setText(user.name)
        txtContactNumber.setText(user.mobile)
        etxtName.setText(user.name)
        etEmail.setText(user.email)
        etMobile.setText(user.mobile)
        txtDOB.setText(user.dob)
        // Any gender other than exactly "male", including a missing one, checks the female button.
        if(user.gender=="male")
        {
            rbMale.isChecked=true
            rbFemale.isChecked=false
        }
        else
        {
            rbMale.isChecked=false
            rbFemale.isChecked=true
        }

    }
    fun updateUser(jsonObject: JSONObject)
    {
        // Dismissing first closes the dialog whatever the status, so a failed update does not
        // leave it on screen.
        if(loadingDialog!=null)
        {
            loadingDialog!!.dismiss()
        }
        // A false status leaves the stored user as it was, and the form keeps whatever the user
        // typed.
        if(jsonObject.getBoolean("status"))
        {
            // Only the first object in the data array is read. A missing key makes getString throw
            // a JSONException, and that stops the method before the user is stored or the message
            // shown.
            var data=jsonObject.getJSONArray("data").getJSONObject(0)
            var user= MySharedPrefs(this).getUser()
            user.name=data.getString("name")
            user.email=data.getString("email")
            user.mobile=data.getString("mobile no")
            user.gender=data.getString("gender")
            user.dob=data.getString("dob")
            user.image=data.getString("UserImage")
            user.id=data.getString("user_id")
            // The reply's fields replace the stored ones (the referral code and balances it lacks
            // stay), so the next DOB tap opens at the new date.
            MySharedPrefs(this).putUser(user)

        }
        // The message toast shows whether the update succeeded or not.
        Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show()

    }
}
