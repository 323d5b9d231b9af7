/*
 * Drives the sign-in flows end to end under Robolectric: splash routing, login, forgot password,
 * sign-up with phone verification, Google prefill, the install referrer, the push token and the
 * validation rules. Each test types into views by id, clicks, and then reads the outcome from the
 * next started activity, the latest toast or dialog, view errors and MySharedPrefs. Replies from
 * ApiServer come back on OkHttp threads, so any assertion that depends on one first waits through
 * TestSupport.idleUntil. Several tests clear the stored user or token first, so that whatever is
 * read afterwards can only have come from the flow under test.
 */
package com.melveno

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import apiserver.ApiServer
import com.facebook.accountkit.ui.AccountKitActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.melveno.Activity.DashboardActivity
import com.melveno.Firebase.MyFirebaseMessagingService
import com.melveno.Model.UserModel
import com.melveno.Nishant.LoginActivity
import com.melveno.Nishant.SignupActivity
import com.melveno.Nishant.Splash
import com.melveno.Others.MyValidation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Every test talks to ApiServer, so it is started before each one; the base URL it returns is
     * not needed here.
     */
    @Before
    fun server() {
        TestSupport.startServer()
    }

    private val prefs get() = TestSupport.prefs
    private var seq = 0
    /**
     * Suffix for unique emails and phones: nanoTime modulo 100,000,000 has at most eight digits,
     * and seq keeps two calls in the same nanosecond apart. For example, 12345678 plus seq 0 pads
     * to "012345678", so "8" plus it is a ten-digit mobile number that checkMobile accepts.
     */
    private fun unique() = (System.nanoTime() % 100_000_000 + seq++).toString().padStart(9, '0')
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes the started activity off the shadow's queue and gives null when nothing was started.
     */
    private fun Activity.nextScreen() = shadowOf(this).nextStartedActivity?.component?.className

    private fun splashRoutesTo(): String {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // The splash moves on only when its video completes, so the test fires the completion
        // listener itself before reading where it went.
        shadowOf(splash.findViewById<VideoView>(R.id.vvSplash)).onCompletionListener.onCompletion(null)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    /**
     * Only fills in and submits the form; the server's reply arrives later, so callers wait for
     * it.
     */
    private fun login(name: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etxtUserName, name)
        login.type(R.id.etxtPassword, password)
        login.click(R.id.btLogin)
        return login
    }

    /**
     * Sets just the four text fields; the date of birth, the terms box and submitting are left to
     * the caller.
     */
    private fun signupForm(name: String, email: String, phone: String, password: String): SignupActivity {
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.type(R.id.etName, name); signup.type(R.id.etEmail, email)
        signup.type(R.id.etPhone, phone); signup.type(R.id.etPassword, password)
        return signup
    }

    /** Runs the Account Kit stand-in the sign-up started and hands its result back; [meanwhile] runs before. */
    private fun verifyPhone(signup: SignupActivity, meanwhile: () -> Unit = {}) {
        val request = shadowOf(signup).nextStartedActivityForResult
        assertEquals(AccountKitActivity::class.java.name, request.intent.component!!.className)
        // Creating the verification activity with the sign-up's own intent makes it set its result
        // code and intent, which are then handed back to the sign-up screen.
        val verifier = shadowOf(Robolectric.buildActivity(AccountKitActivity::class.java, request.intent).create().get())
        meanwhile()
        shadowOf(signup).receiveResult(request.intent, verifier.resultCode, verifier.resultIntent)
    }

    @Test
    fun splashRoutesToLoginWithoutUserAndToDashboardWithOne() {
        assertEquals(LoginActivity::class.java.name, splashRoutesTo())
        // Any stored user id, here "7", is enough to send the splash to the dashboard instead of
        // login.
        TestSupport.prefs.setUserId("7")
        assertEquals(DashboardActivity::class.java.name, splashRoutesTo())
    }

    @Test
    fun loginStoresUserAndTokenAndOpensDashboard() {
        val user = TestSupport.signedInUser()
        val token = prefs.getToken()
        // Stored user and token are wiped so that after login they can only hold what the login
        // reply stored.
        prefs.putUser(UserModel()); prefs.setToken(null)
        val login = login(user.email!!, "secret12")
        TestSupport.idleUntil { login.isFinishing }
        assertEquals(DashboardActivity::class.java.name, login.nextScreen())
        val stored = prefs.getUser()
        assertEquals(listOf(user.id, user.name, user.mobile, user.referral, user.dob), listOf(stored.id, stored.name, stored.mobile, stored.referral, stored.dob))
        // Login has to store the same token that registration produced.
        assertEquals(token, prefs.getToken())
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsTheServersMsg() {
        val user = TestSupport.signedInUser()
        // A name of only spaces counts as empty, and the error appears without any request being
        // sent.
        val login = login("  ", "secret12")
        val tilUser = login.findViewById<TextInputLayout>(R.id.tilUserName)
        assertEquals("Please enter a Email Or Mobile", tilUser.error)
        login.type(R.id.etxtUserName, user.mobile!!)
        assertNull(tilUser.error)
        login.type(R.id.etxtPassword, "")
        login.click(R.id.btLogin)
        assertEquals("Please enter a Password", login.findViewById<TextInputLayout>(R.id.tilPassword).error)
        // A null loadingDialog shows that no request was started while the password was empty.
        assertNull(login.loadingDialog)
        login.type(R.id.etxtPassword, "wrongpass")
        login.click(R.id.btLogin)
        // A wrong password hides the loading dialog, shows the server's message as a toast and
        // keeps the login screen open.
        TestSupport.idleUntil { !login.loadingDialog!!.isShowing }
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun forgotPasswordRefusesABadEmailThenShowsTheSuccessDialog() {
        val user = TestSupport.signedInUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btnForgotPassword)
        val dialog = ShadowDialog.getLatestDialog()
        // An address without "@" is rejected inside the dialog, and the dialog stays open.
        dialog.findViewById<EditText>(R.id.etEmailForgot).setText("user.example.com")
        dialog.findViewById<TextView>(R.id.btnContinue).performClick()
        assertEquals("Please enter a valid email address", dialog.findViewById<TextInputLayout>(R.id.tilEmailForgot).error)
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etEmailForgot).setText(user.email)
        dialog.findViewById<TextView>(R.id.btnContinue).performClick()
        // A valid address closes the input dialog at once, before the reply arrives; the success
        // message then appears in a new dialog.
        assertFalse(dialog.isShowing)
        TestSupport.idleUntil { !login.loadingForgotPass!!.isShowing }
        val success = ShadowDialog.getLatestDialog()
        assertTrue(success.isShowing)
        assertEquals("Password reset instructions sent to ${user.email}", success.findViewById<TextView>(R.id.txtMsg).text.toString())
    }

    @Test
    fun forgotPasswordForAnUnknownEmailShowsTheServersMsg() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btnForgotPassword)
        val dialog = ShadowDialog.getLatestDialog()
        // The unique address cannot match any registered user.
        dialog.findViewById<EditText>(R.id.etEmailForgot).setText("nobody${unique()}@example.com")
        dialog.findViewById<TextView>(R.id.btnContinue).performClick()
        TestSupport.idleUntil { !login.loadingForgotPass!!.isShowing }
        assertEquals("No account with this email", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signupVerifiesThePhoneRegistersAndTheUserCanLogIn() {
        val n = unique()
        val signup = signupForm("Ravi Kumar", "ravi$n@example.com", "8$n", "secret123")
        signup.click(R.id.etDob)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months start at zero, so 6 is July, and the field shows
            // day/month/year as "9/7/1995".
            updateDate(1995, 6, 9)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the date callback run before the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("9/7/1995", signup.text(R.id.etDob))
        signup.findViewById<CheckBox>(R.id.chkTerms).isChecked = true
        signup.click(R.id.btnSignup)
        verifyPhone(signup)
        TestSupport.idleUntil { signup.isFinishing }
        assertEquals(DashboardActivity::class.java.name, signup.nextScreen())
        val stored = prefs.getUser()
        // Gender is stored as "male" even though the form never set one.
        assertEquals(listOf("Ravi Kumar", "ravi$n@example.com", "8$n", "9/7/1995", "male"),
            listOf(stored.name, stored.email, stored.mobile, stored.dob, stored.gender))
        // Id, referral code and token are not typed in; they come from the registration reply.
        assertTrue(stored.id!!.isNotEmpty() && stored.referral!!.isNotEmpty() && prefs.getToken()!!.isNotEmpty())

        // The user registered by sign-up logs in through Login with the mobile number.
        prefs.putUser(UserModel())
        val login = login("8$n", "secret123")
        TestSupport.idleUntil { login.isFinishing }
        assertEquals(stored.id, prefs.getUserId())
    }

    @Test
    fun signupChecksFieldsInOrderAndNeedsTheVerifiedNumber() {
        val n = unique()
        // Each field in turn holds a bad value while the ones before it are good.
        val signup = signupForm("Ravi 2", "ravi$n.example.com", "98765", "123456")
        val fields = listOf(R.id.etName, R.id.etEmail, R.id.etPhone, R.id.etPassword)
        val fixes = listOf("Ravi Kumar", "ravi$n@example.com", "8$n", "1234567")
        val messages = listOf("Please enter a valid Name", "Please enter a valid Email Address", "Please enter a valid Phone No.",
            "Please enter a Password longer than 6 characters")
        // Each click stops at the first bad field, in the order name, email, phone, password, and
        // no verification is started until all four pass.
        for (i in fields.indices) {
            signup.click(R.id.btnSignup)
            assertEquals(messages[i], signup.findViewById<EditText>(fields[i]).error?.toString())
            assertNull(shadowOf(signup).peekNextStartedActivityForResult())
            signup.type(fields[i], fixes[i])
        }
        signup.click(R.id.btnSignup)
        assertEquals("Please Agree terms & Conditions", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(signup).peekNextStartedActivityForResult())

        signup.findViewById<CheckBox>(R.id.chkTerms).isChecked = true
        // backing out of verification brings no result: the form stays as it is
        signup.click(R.id.btnSignup)
        // A cancelled verification comes back with no data, and no registration request follows.
        shadowOf(signup).receiveResult(shadowOf(signup).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(signup.loadingDialog)
        signup.click(R.id.btnSignup)
        // The phone is changed while verification is running, so the verified number differs from
        // the form and registration is refused.
        verifyPhone(signup) { signup.type(R.id.etPhone, "7$n") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter same mobile when verifying mobile no.", ShadowToast.getTextOfLatestToast())
        assertNull(signup.loadingDialog)
    }

    @Test
    fun googleSignInPrefillsNameAndEmail() {
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.click(R.id.llGoogleLogin)
        val request = shadowOf(signup).nextStartedActivityForResult
        // The account is set only while the result is delivered and is cleared in finally, so
        // later tests never see it.
        GoogleSignIn.testAccount = GoogleSignInAccount("Asha Rao", "asha@example.com")
        try {
            shadowOf(signup).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        } finally {
            GoogleSignIn.testAccount = null
        }
        assertEquals("Asha Rao", signup.text(R.id.etName))
        assertEquals("asha@example.com", signup.text(R.id.etEmail))
    }

    @Test
    fun installReferrerStoresUtmSourceAndSignupPrefillsIt() {
        val context = TestSupport.context
        // setPackage limits the broadcast to this app's receiver; only utm_source is expected to
        // end up stored, while utm_medium is ignored.
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.packageName)
            .putExtra("referrer", "utm_source=FRIEND7&utm_medium=invite"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("FRIEND7", prefs.getParentReferral())
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        assertEquals("FRIEND7", signup.text(R.id.etReffer))
    }

    @Test
    fun loginSendsThePushTokenTheMessagingServiceReceived() {
        val user = TestSupport.signedInUser()
        // The push token includes the user id, so the value the server recorded can only have come
        // from this test's login.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("push-token-${user.id}")
        val login = login(user.email!!, "secret12")
        TestSupport.idleUntil { login.isFinishing }
        assertEquals("push-token-${user.id}", ApiServer.fcmToken(user.id!!))
    }

    @Test
    fun validationRules() {
        // The cases mark each rule's edges: names reject digits and blanks; mobiles need exactly
        // ten digits; passwords need at least seven characters; account numbers need 9 to 18
        // digits only; IFSC codes are eleven characters, and the failing ones differ from the
        // valid one by a non-zero fifth character, a digit in fourth place, or a missing last
        // character.
        assertEquals(listOf(true, false, false, false), listOf("Ravi Kumar", "Ravi2", "   ", "").map(MyValidation::checkName))
        assertEquals(listOf(true, false, false), listOf("a.b@example.com", "a.b@", "ab.example.com").map(MyValidation::checkEmail))
        assertEquals(listOf(true, false, false, false), listOf("9876543210", "987654321", "98765432101", "98765x3210").map(MyValidation::checkMobile))
        assertEquals(listOf(true, false), listOf("1234567", "123456").map(MyValidation::checkPassword))
        assertEquals(listOf(true, true, false, false, false), listOf("123456789", "1".repeat(18), "12345678", "1".repeat(19), "12345678a").map(MyValidation::bankAccNo))
        assertEquals(listOf(true, false, false, false), listOf("SBIN0001234", "SBIN1001234", "SBI00001234", "SBIN000123").map(MyValidation::ifscNumber))
    }
}
