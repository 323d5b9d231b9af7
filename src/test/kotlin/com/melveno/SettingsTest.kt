/*
 * Robolectric tests of the settings tab and the screens it leads to: profile editing, bank
 * details, password change, support, FAQ, contact and the web pages. Each test runs against the
 * server started in @Before, signs in through TestSupport.signedInUser and builds its screens with
 * start. Clicks go through click, which also asserts that a listener handled them. A screen that
 * opens another is checked through the first intent in its started-activity queue, and that intent
 * is often used to build the next screen, so extras pass just as the app sent them. Results that
 * arrive later are waited for with TestSupport.idleUntil, and saved state is read back from
 * TestSupport.prefs or from the server.
 */
package com.melveno

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import apiserver.ApiServer
import com.melveno.Activity.DashboardActivity
import com.karumi.dexter.DexterActivity
import com.melveno.Nishant.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun server() {
        TestSupport.startServer()
    }

    /**
     * Runs the full setup and returns the live activity; intent may be null for screens that need
     * no extras.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Removes and returns the oldest intent this activity started, so repeated calls walk through
     * the clicks in order.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * performClick returns true only when a click listener ran, so a view that has no listener
     * fails the test here.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Null when the layout shows no error, which the field-order tests use to show that a field
     * was not checked.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Clears the toast record first, so that an older toast cannot satisfy the wait, then waits
     * for the toast the click causes, which may come only after a server reply.
     */
    private fun toastAfter(click: () -> Unit): String {
        ShadowToast.reset()
        click()
        TestSupport.idleUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A plain GET that returns the body as text, used to read the pages the WebViews were pointed
     * at.
     */
    private fun fetch(url: String) =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.string() }

    /** Opens the Dashboard, lets Home store its data (links, referral code), then the Settings tab. */
    private fun settings(): DashboardActivity {
        val dashboard = start(DashboardActivity::class.java)
        // Waits until the contact mail is stored, the sign that Home's reply has been saved into
        // prefs.
        TestSupport.idleUntil { TestSupport.prefs.getContactMail() != "" }
        click(dashboard, R.id.nav_settings)
        // The settings views exist only once the tab switch has been handled.
        TestSupport.idleUntil { dashboard.findViewById<View>(R.id.relProfile) != null }
        return dashboard
    }

    @Test
    fun settingsShowsTheUserAndOpensEachRow() {
        val user = TestSupport.signedInUser()
        val d = settings()
        assertEquals(user.name, text(d, R.id.txtName))
        assertEquals("Settings", text(d, R.id.txtTitle))
        // The settings item of the bottom bar is shown as checked.
        assertTrue(d.findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.nav_settings).isChecked)
        // Each row starts its own screen; next removes one intent per row, so every check sees
        // only the intent from its own click.
        listOf(R.id.relProfile to EditUserDetails_Activity::class.java, R.id.relBank to AddBankDetails_Activity::class.java,
            R.id.relMyPass to Activity_ChangePassword::class.java, R.id.relSupport to SupportActivity::class.java).forEach { (row, cls) ->
            click(d, row)
            assertEquals(cls.name, next(d).component!!.className)
        }
        click(d, R.id.relShare)
        val share = next(d)
        // The referral code comes from Home's stored data, so it must be present before the share
        // text is checked.
        val code = TestSupport.prefs.getReferralCode()!!
        assertTrue(code.isNotEmpty())
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("referrer=utm_source%3D$code . My Referral code is $code"))
        click(d, R.id.relRateTheApp)
        // Activity checks are off by default here, so the store-scheme link is started without any
        // check that an app can handle it.
        assertEquals("market://details?id=in.melveno", next(d).dataString)
    }

    @Test
    fun rateAndUpdateFallBackToTheWebPageWithoutAStoreApp() {
        TestSupport.signedInUser()
        val d = settings()
        val web = "https://play.google.com/store/apps/details?id=in.melveno"
        // With activity checks on, an intent that no activity resolves fails to start, so only the
        // web link registered below can open, and both rows fall back to it.
        shadowOf(d.application).checkActivities(true)
        shadowOf(d.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        for (row in listOf(R.id.relRateTheApp, R.id.relUpdateApp)) {
            click(d, row)
            assertEquals(web, next(d).dataString)
        }
    }

    @Test
    fun editProfilePicksAPhotoAndSavesTheProfile() {
        val user = TestSupport.signedInUser()
        val a = start(EditUserDetails_Activity::class.java)
        assertEquals(listOf(user.name, user.email, user.mobile), listOf(R.id.etxtName, R.id.etEmail, R.id.etMobile).map { text(a, it) })
        // Male is preselected from the stored gender of the signed-in user.
        assertTrue(a.findViewById<RadioButton>(R.id.rbMale).isChecked)

        // DOB picker opens at the stored 1/1/1990; 5 March 1991 is picked
        click(a, R.id.txtDOB)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker counts months from 0, so 0 here is January.
        assertEquals(listOf(1990, 0, 1), picker.datePicker.run { listOf(year, month, dayOfMonth) })
        // updateDate(1991, 2, 5) is 5 March; the field writes day/month/year with the month
        // counted from 1, giving 5/3/1991.
        picker.updateDate(1991, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { !picker.isShowing }
        assertEquals("5/3/1991", text(a, R.id.txtDOB))

        // photo: permission granted, gallery returns a content Uri
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(a, R.id.imgDisplayImage)
        // The picker is started for a result, so its intent is read from the for-result queue.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A42")
        // An 8x6 PNG encoded on the device side; its bytes are compared later with the file the
        // server keeps.
        val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The content resolver serves these bytes when the screen opens the Uri.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // Delivers the Uri to the screen's result handler as a gallery would.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val shown = a.findViewById<ImageView>(R.id.imgDisplayImage)
        // the picked file, cropped to the view (the 48 px placeholder before)
        TestSupport.idleUntil { (shown.drawable as? BitmapDrawable)?.bitmap?.width == shown.width }

        type(a, R.id.etxtName, "New Name")
        a.findViewById<RadioButton>(R.id.rbFemale).performClick()
        // Saving sends the new name, gender, date and photo; the toast appears after the server's
        // reply.
        assertEquals("Profile updated", toastAfter { click(a, R.id.btSaveDetails) })
        val stored = TestSupport.prefs.getUser()
        // The stored user takes the edited fields and keeps its id.
        assertEquals(listOf("New Name", "female", "5/3/1991", user.id), listOf(stored.name, stored.gender, stored.dob, stored.id))
        // ApiServer.start() yields the server's base address, and the stored image must be served
        // from it.
        assertTrue(stored.image!!.startsWith(ApiServer.start()))
        // The served file must match the picked PNG byte for byte, so the photo is uploaded as
        // picked.
        assertTrue(bytes.contentEquals(OkHttpClient().newCall(Request.Builder().url(stored.image!!).build()).execute().use { it.body()!!.bytes() }))
        assertEquals(user.referral, stored.referral)
    }

    @Test
    fun editProfileChecksFieldsInOrderAndShowsARefusal() {
        // The first account exists only to supply an email that is already taken; the second
        // signedInUser call makes the later account the signed-in one.
        val other = TestSupport.signedInUser()
        TestSupport.signedInUser()
        val a = start(EditUserDetails_Activity::class.java)
        type(a, R.id.etxtName, "R2D2"); type(a, R.id.etEmail, "not-mail"); type(a, R.id.etMobile, "12345")
        // Only the first failing field gets an error, and the later fields show none, which proves
        // the order of the checks.
        click(a, R.id.btSaveDetails)
        assertEquals("Please enter a valid name", error(a, R.id.tilName))
        assertEquals(null, error(a, R.id.tilEmail))
        type(a, R.id.etxtName, "Ravi Kumar"); click(a, R.id.btSaveDetails)
        assertEquals("Please enter a valid email address", error(a, R.id.tilEmail))
        assertEquals(null, error(a, R.id.tilMobile))
        type(a, R.id.etEmail, other.email!!); click(a, R.id.btSaveDetails)
        assertEquals("Please enter a valid Mobile No.", error(a, R.id.tilMobile))
        // all valid, but the email belongs to another account: the server's msg, nothing stored
        type(a, R.id.etMobile, "9000000001")
        assertEquals("Email already used by another account", toastAfter { click(a, R.id.btSaveDetails) })
        // After the refusal, the stored name is unchanged.
        assertEquals("Test User", TestSupport.prefs.getName())
        // a profile with no stored date of birth: the picker opens at today
        TestSupport.prefs.putUser(TestSupport.prefs.getUser().apply { dob = "" })
        click(a, R.id.txtDOB)
        val today = Calendar.getInstance()
        assertEquals(listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).map { today.get(it) },
            (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.run { listOf(year, month, dayOfMonth) })
        // a refused storage permission: Dexter asks through its activity, then the toast
        shadowOf(a.application).checkActivities(true)
        click(a, R.id.imgDisplayImage)
        shadowOf(a.application).checkActivities(false) // the system's permission prompt is not here
        // Dexter's activity is built from the intent that the click started, and it makes the
        // permission request itself.
        val dexter = start(DexterActivity::class.java, next(a))
        val asked = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        ShadowToast.reset()
        // Answering the request Dexter made with a denial leads to the app's toast.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "Please Allow permission to access photos" }
    }

    /**
     * Fills the five bank fields in form order: bank name, holder, account number, confirmation,
     * IFSC.
     */
    private fun fillBank(a: Activity, name: String, holder: String, acc: String, confirm: String, ifsc: String) {
        type(a, R.id.etxtBankName, name); type(a, R.id.etxtAccountHolderName, holder)
        type(a, R.id.etxtAccNo, acc); type(a, R.id.etxtConfirmAcc, confirm); type(a, R.id.etxtIFSC, ifsc)
    }

    @Test
    fun bankDetailsAreSavedAndPrefilledNextTime() {
        TestSupport.signedInUser()
        val a = start(AddBankDetails_Activity::class.java)
        fillBank(a, "State Bank", "Ravi Kumar", "123456789012", "123456789012", "SBIN0001234")
        assertEquals("Bank Details Added", toastAfter { click(a, R.id.btSave) })
        // A successful save closes the screen.
        assertTrue(a.isFinishing)

        val again = start(AddBankDetails_Activity::class.java)
        // The form fills from the server some time after opening; a non-empty IFSC field shows
        // that this has happened.
        TestSupport.idleUntil { text(again, R.id.etxtIFSC) != "" }
        // Every saved field comes back except the confirmation field, which stays empty.
        assertEquals(listOf("State Bank", "Ravi Kumar", "123456789012", "SBIN0001234", ""),
            listOf(R.id.etxtBankName, R.id.etxtAccountHolderName, R.id.etxtAccNo, R.id.etxtIFSC, R.id.etxtConfirmAcc).map { text(again, it) })
    }

    @Test
    fun bankDetailsChecksRunInOrder() {
        TestSupport.signedInUser()
        val a = start(AddBankDetails_Activity::class.java)
        // Waits until the dialog shown on opening has closed before typing begins.
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        // Each case breaks one rule while every earlier field is valid, so the expected field
        // shows which check runs first. Account numbers of 8 and 19 digits are both refused while
        // 9 digits pass, and the two IFSC cases differ from the valid SBIN0001234 at the fifth and
        // the fourth character.
        val cases = listOf(
            listOf("", "Ravi", "123456789", "123456789", "SBIN0001234") to (R.id.tilBankName to "Please enter a Bank name"),
            listOf("Bank 1", "Ravi", "123456789", "123456789", "SBIN0001234") to (R.id.tilBankName to "Please enter a Valid Bank Name"),
            listOf("HDFC", "Ravi_K", "123456789", "123456789", "SBIN0001234") to (R.id.tilAccountHolderName to "Please enter a Valid Name"),
            listOf("HDFC", "Ravi", "12345678", "12345678", "SBIN0001234") to (R.id.tilAccNo to "Enter Valid Account No."),
            listOf("HDFC", "Ravi", "1234567890123456789", "1234567890123456789", "SBIN0001234") to (R.id.tilAccNo to "Enter Valid Account No."),
            listOf("HDFC", "Ravi", "123456789", "123456780", "SBIN0001234") to (R.id.tilConfirmAcc to "Account No. doesn't Match"),
            listOf("HDFC", "Ravi", "123456789", "123456789", "SBIN1001234") to (R.id.tilIFSC to "IFSC Pattern not Matched"),
            listOf("HDFC", "Ravi", "123456789", "123456789", "SBI00001234") to (R.id.tilIFSC to "IFSC Pattern not Matched"))
        for ((f, expected) in cases) {
            fillBank(a, f[0], f[1], f[2], f[3], f[4])
            click(a, R.id.btSave)
            // The list of field values labels a failing case in the assertion message.
            assertEquals(f.toString(), expected.second, error(a, expected.first))
        }
        // No case was saved, so the screen stays open.
        assertFalse(a.isFinishing)
        // The server confirms that nothing was stored.
        assertEquals("No bank details added yet", TestSupport.post("viewuserdetails").getString("msg"))
    }

    @Test
    fun changePasswordClosesOnSuccess() {
        // Creating the account with a known password makes the old password known to the test.
        val user = TestSupport.signedInUser(password = "secret12")
        val a = start(Activity_ChangePassword::class.java)
        type(a, R.id.etxtOldPassword, "secret12"); type(a, R.id.etxtNewPassword, "better99"); type(a, R.id.etxtConfirmPassword, "better99")
        assertEquals("Password Changed Successfully", toastAfter { click(a, R.id.btResetPassword) })
        assertTrue(a.isFinishing)
        // Logging in through the server with the new password confirms the change.
        assertTrue(TestSupport.post("userlogin", "Email" to user.email!!, "Password" to "better99").getBoolean("status"))
    }

    @Test
    fun changePasswordShowsErrorsAndARefusal() {
        TestSupport.signedInUser(password = "secret12")
        val a = start(Activity_ChangePassword::class.java)
        // An empty form fails first on the old password.
        click(a, R.id.btResetPassword)
        assertEquals("Please enter a Old Password", error(a, R.id.tilOldPassword))
        type(a, R.id.etxtOldPassword, "secret12"); type(a, R.id.etxtNewPassword, "better99"); type(a, R.id.etxtConfirmPassword, "better98")
        click(a, R.id.btResetPassword)
        assertEquals("Password & Confirm Password doesn't match", error(a, R.id.tilConfirmPassword))
        // Now every field passes the local checks, so the server refuses the wrong old password
        // and its message is toasted.
        type(a, R.id.etxtOldPassword, "wrong123"); type(a, R.id.etxtConfirmPassword, "better99")
        assertEquals("Old password is wrong", toastAfter { click(a, R.id.btResetPassword) })
        assertFalse(a.isFinishing)
    }

    @Test
    fun supportOpensEachTargetAndTheWebPages() {
        TestSupport.signedInUser()
        val d = settings()
        click(d, R.id.relSupport)
        // SupportActivity is built from the intent of the settings row.
        val s = start(SupportActivity::class.java, next(d))
        val p = TestSupport.prefs
        click(s, R.id.llFaq); assertEquals(Activity_Faq::class.java.name, next(s).component!!.className)
        click(s, R.id.llContactUs); assertEquals(Contact_UsActivity::class.java.name, next(s).component!!.className)
        // Each link button opens the link that Home's data stored in prefs.
        for ((id, url) in listOf(R.id.llHelpVideos to p.getHelpVideo(), R.id.btnFB to p.getFbLink(),
                R.id.btnTelegram to p.getTelegramLink(), R.id.btnYoutube to p.getYoutubeLink())) {
            click(s, id)
            assertEquals(url, next(s).dataString)
        }
        // Terms and About load their pages from the stand-in
        for ((id, title, heading) in listOf(Triple(R.id.llTerms, "Terms & Condition", "Terms &amp; Conditions"), Triple(R.id.llAbout, "ABOUT US", "About Us"))) {
            click(s, id)
            val page = start(TermsAndConditions::class.java, next(s))
            assertEquals(title, text(page, R.id.txtTitle))
            assertTrue(fetch(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl).contains("<h2>$heading</h2>"))
        }
    }

    @Test
    fun privacyPolicyPageAndAboutUsScreen() {
        val signup = start(SignupActivity::class.java)
        // The signup screen reaches the same TermsAndConditions screen, showing the privacy title
        // and page.
        click(signup, R.id.txtPrivacyPolicy)
        val page = start(TermsAndConditions::class.java, next(signup))
        assertEquals("Privacy Policy", text(page, R.id.txtTitle))
        assertTrue(fetch(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl).contains("<h2>Privacy Policy</h2>"))
        val about = start(About_UsActivity::class.java)
        assertEquals("ABOUT US", text(about, R.id.txtTitle))
        // The close icon finishes the screen.
        click(about, R.id.icCloseToolbar)
        assertTrue(about.isFinishing)
    }

    @Test
    fun faqListFiltersAndOpensDetails() {
        TestSupport.signedInUser()
        val a = start(Activity_Faq::class.java)
        val list = a.findViewById<RecyclerView>(R.id.rvFaq)
        fun rows(): List<String> {
            // Measures and lays out the list by hand, so its children reflect the current filter
            // before they are read.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtQuestion).text.toString() }
        }
        // The FAQ list fills from the server with four questions.
        TestSupport.idleUntil { list.adapter!!.itemCount == 4 }
        assertEquals("1. How do I earn?", rows()[0])
        val search = a.findViewById<Toolbar>(R.id.myToolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        val box = search.actionView!!.findViewById<EditText>(R.id.search_src_text)
        box.setText("network") // only in an answer
        // Row numbers follow position in the filtered list, so the only match is numbered 1.
        assertEquals(listOf("1. How does referral work?"), rows())
        box.setText("")
        // An empty query brings back all four questions.
        assertEquals(4, list.adapter!!.itemCount)
        box.setText("withdraw")
        // rows() lays out the filtered list first, so that a child exists to be clicked.
        rows(); list.getChildAt(0).performClick()
        // The details screen is built from the row's intent and shows that question and its
        // answer.
        val details = start(Activity_FAQ_Details::class.java, next(a))
        assertEquals("1. When can I withdraw?", text(details, R.id.txtQuestion))
        assertTrue(text(details, R.id.txtAnswer).startsWith("Once your balance"))
    }

    @Test
    fun contactUsShowsStoredLinksAndOpensThem() {
        TestSupport.signedInUser()
        // settings() runs only so that Home stores the links that Contact Us then shows.
        settings()
        val p = TestSupport.prefs
        val a = start(Contact_UsActivity::class.java)
        assertEquals(p.getContactMail(), text(a, R.id.txtEmailLink))
        click(a, R.id.txtEmailLink)
        val mail = next(a)
        // The mail row starts a send-to intent whose only recipient is the stored address.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf(p.getContactMail()), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Each link row shows its stored link and opens that same link in a view intent.
        for ((id, url) in listOf(R.id.txtTelegramLink to p.getTelegramLink(), R.id.txtFacebookLink to p.getFbLink(), R.id.txtInstaLink to p.getInstaLink())) {
            assertEquals(url, text(a, id))
            click(a, id)
            val open = next(a)
            assertEquals(listOf(Intent.ACTION_VIEW, url), listOf(open.action, open.dataString))
        }
    }
}
