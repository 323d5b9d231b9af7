/*
 * Robolectric tests of the money screens: the ledger on the Dashboard's My Balance tab, withdraw,
 * payment choice, Paytm and bank cashout, and the success screen. Before each test TestSupport
 * starts the server; each test then signs in a user and builds a balance by posting to that
 * server, so every screen works on real replies. Screens are built with Robolectric and driven by
 * clicks. Each step opens the next with an intent, and started finds that intent so the test can
 * build the next screen from it. Replies that land later are awaited with TestSupport.idleUntil.
 */
package com.melveno

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.melveno.Activity.Bank_Account_Details
import com.melveno.Activity.CashoutActivity
import com.melveno.Activity.DashboardActivity
import com.melveno.Activity.PaymentOptionActivity
import com.melveno.Activity.WithdrawBalanceActivity
import com.melveno.Nishant.AddBankDetails_Activity
import com.melveno.Nishant.EditUserDetails_Activity
import com.melveno.Nishant.Fragment_MyBalance
import com.melveno.Nishant.Success_Activity
import org.json.JSONObject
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
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BalanceTest {
    @Before
    fun server() {
        // Every test signs in or builds screens that call the server, so it must be running first.
        TestSupport.startServer()
    }

    /** A new user whose balance on the stand-in is 50 (spin coins) plus 5 per check-in. */
    private fun userWithBalance(checkIn: Boolean = true) = TestSupport.signedInUser().also {
        // Five level-6 spins of 100 coins make the 500 coins redeemed below, worth 50 at ten coins
        // per unit.
        repeat(5) { TestSupport.post("spincheck", "level" to "6") }
        TestSupport.post("redeemSpin", "spin_coin" to "500", "user_bal" to "0")
        // The check-in brings it to 55; the withdraw-refusal test skips it to keep 50.
        if (checkIn) TestSupport.post("DailyCheckIn")
    }

    /** The Dashboard, once HomeFragment's /home reply has stored the balances and amounts. */
    private fun dashboard(): DashboardActivity {
        // Emptied so this Dashboard's reply fills the list, not values left by an earlier test.
        Keys.arrAmounts = ArrayList()
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // A stored minimum withdraw of 10 marks that the reply has been parsed.
        TestSupport.idleUntil { TestSupport.prefs.getMinWithdraw() == "10" }
        return dash
    }

    /**
     * Each nextStartedActivity call consumes one intent, so intents of other classes are dropped
     * on the way to cls.
     */
    private fun started(cls: Class<*>): Intent {
        var intent: Intent? = null
        TestSupport.idleUntil {
            intent = shadowOf(app).nextStartedActivity
                ?.takeIf { it.component?.className == cls.name }
            intent != null
        }
        return intent!!
    }

    /**
     * The shadow of the Application records every activity started in the test.
     */
    private val app get() = TestSupport.context as android.app.Application
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(cls, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()
    /**
     * Searches the decor view, so views inside fragments are found too.
     */
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun myBalanceListsTheLedgerAndCashoutOpensWithdrawAfterTheVideo() {
        userWithBalance()
        // One video point and a withdraw of 10 on top of 55 leave the 46 asserted below.
        TestSupport.post("videopoint", "video_id" to "501")
        TestSupport.post("wthbal", "amount" to "10", "type" to "1")
        val dash = dashboard()
        dash.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_my_bal
        // Four rows: the redeem, check-in, video and withdraw, listed newest first.
        TestSupport.idleUntil { dash.findViewById<RecyclerView>(R.id.rvMyBalance)?.childCount == 4 }
        val rv = dash.findViewById<RecyclerView>(R.id.rvMyBalance)
        assertEquals("46", dash.text(R.id.txtBalance))
        assertEquals("10", dash.text(R.id.txtWithdrawalAmount))
        // The row date format, e.g. Jan, 05 2024; the withdraw was made today.
        val today = SimpleDateFormat("MMM, dd yyyy").format(Date())
        val rows = (0 until 4).map { rv.getChildAt(it) }
        assertEquals(listOf("MelveNo Balance Withdraw", "Video Watched", "MelveNo Daily Point Added", "Spin & Earn Point Added"),
            rows.map { it.text(R.id.txtHeadLine) })
        assertEquals(listOf("10", "1", "5", "50"), rows.map { it.text(R.id.txtAmount) })
        assertEquals(today, rows[0].text(R.id.txtBottomline))
        assertEquals("Pending", rows[0].text(R.id.txtStatus))
        // Only the withdraw row shows a status here.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.txtStatus).visibility)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.relAdView).visibility })

        // Cashout asks in an AlertDialog first; its positive button opens WithdrawBalanceActivity.
        dash.findViewById<View>(R.id.btnCashout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        started(WithdrawBalanceActivity::class.java)
    }

    @Test
    fun myBalanceShowsSettledStatusesAndOldDates() {
        TestSupport.signedInUser()
        val dash = dashboard()
        dash.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_my_bal
        idle()
        val fragment = dash.supportFragmentManager.fragments.filterIsInstance<Fragment_MyBalance>().single()
        // The fragment's own request for this user's empty ledger must finish first, or its reply
        // could overwrite the rows set below.
        TestSupport.idleUntil { fragment.loadingDialog?.isShowing == false } // its own (empty) ledger
        val reply = JSONObject("""{"status":true,"data":[
            {"bal_mod":"Withdraw","bal_amt":"25","bal_date":"2024-01-05","Status":"1"},
            {"bal_mod":"Withdraw","bal_amt":"10","bal_date":"2023-11-30","Status":"2"}]}""")
        repeat(2) { fragment.parsing(reply) } // a second reply replaces the rows
        val rv = dash.findViewById<RecyclerView>(R.id.rvMyBalance)
        TestSupport.idleUntil { rv.childCount == 2 }
        assertEquals(2, rv.adapter!!.itemCount)
        // Status 1 reads Success and 2 reads Cancel.
        assertEquals(listOf("Success", "Cancel"), (0..1).map { rv.getChildAt(it).text(R.id.txtStatus) })
        // A bal_date of 2024-01-05 is shown as Jan, 05 2024.
        assertEquals(listOf("Jan, 05 2024", "Nov, 30 2023"), (0..1).map { rv.getChildAt(it).text(R.id.txtBottomline) })
    }

    @Test
    fun withdrawOffersTheLastHomeAmountAndOpensPaymentOptionAfterCheckpass() {
        userWithBalance()
        dashboard()
        val w = start(WithdrawBalanceActivity::class.java)
        assertEquals("Balance : INR 55", w.text(R.id.txtBalance))
        // The spinner starts on 50, from the amounts the Dashboard's reply stored.
        assertEquals("50", w.findViewById<Spinner>(R.id.spinnerAmount).selectedItem)
        w.findViewById<EditText>(R.id.etDreamAdPassword).setText("secret12")
        w.findViewById<View>(R.id.btnSubmit).performClick()
        // The chosen amount travels on as the amount extra.
        assertEquals("50", started(PaymentOptionActivity::class.java).getStringExtra("amount"))
    }

    @Test
    fun withdrawRefusesBadAmountsAndPasswords() {
        userWithBalance(checkIn = false)   // balance 50
        dashboard()
        // Each submit builds a fresh screen, so the amount list set just before it is the one its
        // spinner shows.
        fun submit(password: String = "secret12"): WithdrawBalanceActivity {
            val w = start(WithdrawBalanceActivity::class.java)
            w.findViewById<EditText>(R.id.etDreamAdPassword).setText(password)
            w.findViewById<View>(R.id.btnSubmit).performClick()
            return w
        }
        // 60 is above the balance of 50.
        Keys.arrAmounts = arrayListOf("60")
        submit()
        assertEquals("Amount is greater than balance", toast())
        Keys.arrAmounts = arrayListOf("0")
        submit()
        assertEquals("Should be more than 0", toast())
        // An empty list leaves the spinner with no amount to pick.
        Keys.arrAmounts = ArrayList()
        submit()
        assertEquals("select a valid amound", toast())

        Keys.arrAmounts = arrayListOf("25")
        // An empty password is flagged on the field itself.
        assertEquals("Password Cannot be empty", submit("").findViewById<EditText>(R.id.etDreamAdPassword).error)
        submit("wrong-pass")
        // A wrong password is only known after a request, hence the wait.
        TestSupport.idleUntil { toast() == "Wrong password" }
        // None of the refused submits started any activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun paytmCashoutStoresTheNewBalanceAndSuccessReturnsToDashboard() {
        val user = userWithBalance()
        val p = start(PaymentOptionActivity::class.java, "amount" to "25")
        val paytm = p.findViewById<RadioButton>(R.id.rbPaytm)
        val bank = p.findViewById<RadioButton>(R.id.rbBank)
        // Picking bank and then Paytm shows that the two buttons exclude each other.
        bank.performClick(); idle()
        paytm.performClick(); idle()
        assertTrue(paytm.isChecked); assertFalse(bank.isChecked)
        p.findViewById<View>(R.id.btnSubmit).performClick()
        val intent = started(CashoutActivity::class.java)
        assertEquals("25", intent.getStringExtra("amount"))

        // Built from the captured intent, so it gets the amount PaymentOptionActivity passed.
        val c = Robolectric.buildActivity(CashoutActivity::class.java, intent).setup().get()
        assertEquals(user.mobile, c.text(R.id.txtMobile))
        c.findViewById<View>(R.id.btnCashout).performClick()
        // Cashout waits for the terms checkbox.
        assertEquals("Please agree the conditions", toast())
        c.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        c.findViewById<View>(R.id.btnCashout).performClick()
        val success = started(Success_Activity::class.java)
        // 55 less the 25 cashed out.
        assertEquals("30", TestSupport.prefs.getBalance())

        val s = Robolectric.buildActivity(Success_Activity::class.java, success).setup()
        assertEquals("INR : 25", s.get().text(R.id.txtAmount))
        assertEquals(SimpleDateFormat("dd MMM yyyy").format(Date()), s.get().text(R.id.txtDate))
        // a rotation recreates the screen and opens nothing
        s.recreate()
        // generateSequence drains every started intent until none is left.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == DashboardActivity::class.java.name })
        assertEquals("INR : 25", s.get().text(R.id.txtAmount))
        s.get().findViewById<View>(R.id.icCloseToolbar).performClick()
        s.pause().stop().destroy()
        val back = started(DashboardActivity::class.java)
        // NEW_TASK with CLEAR_TASK leaves the Dashboard alone in a new task, so back does not
        // return to the cashout screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags)
    }

    @Test
    fun paytmCashoutNeedsAMobileAndABalance() {
        userWithBalance()
        // 500 is over the 55 balance.
        val c = start(CashoutActivity::class.java, "amount" to "500")
        c.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        c.findViewById<View>(R.id.btnCashout).performClick()
        // The refusal comes later, so the test waits for its toast.
        TestSupport.idleUntil { toast() == "Amount is greater than balance" }

        // An empty mobile must send the user to EditUserDetails_Activity and close the cashout
        // screen.
        TestSupport.prefs.putUser(TestSupport.prefs.getUser().apply { mobile = "" })
        val noMobile = start(CashoutActivity::class.java, "amount" to "25")
        started(EditUserDetails_Activity::class.java)
        assertEquals("Please add first to cashout", toast())
        assertTrue(noMobile.isFinishing)
    }

    @Test
    fun bankCashoutShowsTheSavedAccountOrAsksForOne() {
        userWithBalance()
        val none = start(Bank_Account_Details::class.java, "amount" to "25")
        TestSupport.idleUntil { toast() == "No bank details added yet" }
        none.findViewById<View>(R.id.btCashout).performClick()
        assertEquals("please add bank account first", toast())
        none.findViewById<View>(R.id.txtEdit).performClick()
        started(AddBankDetails_Activity::class.java)

        // These values pass the app's account and IFSC checks: 12 digits, then four letters, 0 and
        // six more.
        TestSupport.post("addbank", "BankName" to "State Bank", "Account_holder_name" to "Test User",
            "Account_no" to "123456789012", "Ifsc" to "SBIN0001234")
        val b = start(Bank_Account_Details::class.java, "amount" to "25")
        TestSupport.idleUntil { b.text(R.id.txtAccountNumber) == "123456789012" }
        assertEquals("Test User", b.text(R.id.txtHolderName))
        assertEquals("SBIN0001234", b.text(R.id.txtIFSC))
        assertEquals("Withdraw Amount: INR 25", b.text(R.id.txtWithdrawAmount))
        b.findViewById<View>(R.id.btCashout).performClick()
        assertEquals("25", started(Success_Activity::class.java).getStringExtra("amount"))
        // Bank cashout takes 25 from 55, just as Paytm does.
        assertEquals("30", TestSupport.prefs.getBalance())
    }
}
