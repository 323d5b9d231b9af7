/*
 * Robolectric tests of the spin wheel and the scratch cards, run against the server TestSupport
 * starts before each test. A posted spincheck with a level uses one spin and lands on the wheel
 * place of that number, so level 4 is Try Again, 6 gives 100 and 7 the 0 place; a posted spin
 * reads the current state back. Native graphics mode makes the scratch layer erase real pixels, so
 * its cleared share can be measured. Helpers move the main looper's clock by set amounts, tap
 * through real touch events, and answer Ok to the reward video question.
 */
package com.melveno

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.Button
import android.widget.TextView
import com.clock.scratch.ScratchView
import com.melveno.Activity.ScratchEarnActivity
import com.melveno.Nishant.SpinnerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.math.atan2
import kotlin.math.roundToInt

// real pixels, so the scratch layer's erased share is measured
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class GamesTest {
    @Before
    fun server() {
        TestSupport.startServer()
    }

    /**
     * Moves the main looper's clock by ms and runs everything due by then, delayed posts and
     * animation frames included.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun spinner(): SpinnerActivity {
        val act = Robolectric.buildActivity(SpinnerActivity::class.java).setup().get()
        // Waits for the wheel layout to show, which the tests take as the spin state being loaded.
        TestSupport.idleUntil { act.findViewById<View>(R.id.loSpinner).visibility == View.VISIBLE }
        return act
    }

    private fun text(act: android.app.Activity, id: Int) = act.findViewById<TextView>(id).text.toString()
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** Clicks Ok on the "Watch full reward video" question; the video stand-in grants its reward. */
    private fun watchRewardVideo() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
    }

    /** A user's tap on the default screen: scrolls the view into sight, then touches its centre. */
    private fun tapOnScreen(act: android.app.Activity, id: Int) {
        val v = act.findViewById<View>(id)
        // Scrolls any scrolling parent so the view is inside the window before its location is
        // read.
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        // Window coordinates, since the events enter through the activity's dispatchTouchEvent.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down and up share one time: a quick tap at the view's centre.
            act.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        idleFor(100)
    }

    /** Uses up the user's spins on the stand-in, on the "Try Again" place. */
    private fun useSpins(n: Int) = repeat(n) { TestSupport.post("spincheck", "level" to "4") }

    @Test
    fun spinLoadsWheelTurnsPostsThePlaceItStoppedAtAndShowsTheResult() {
        TestSupport.signedInUser()
        val act = spinner()
        // The eight place labels in wheel order; index k is place k+1.
        assertEquals(listOf("10", "50", "5", "Try Again", "20", "100", "0", "30"),
            listOf(R.id.txtText1, R.id.txtText2, R.id.txtText3, R.id.txtText4, R.id.txtText5, R.id.txtText6,
                R.id.txtText7, R.id.txtText8).map { text(act, it) })
        // A new user has 5 spins and 0 coins.
        assertEquals("5", text(act, R.id.txtTagNumber))
        assertEquals("0", text(act, R.id.txtCoins))

        // A real touch rather than performClick, so the link is hit where it is drawn.
        tapOnScreen(act, R.id.txtTermsAndCondition)
        val terms = ShadowDialog.getLatestDialog()
        assertTrue(text(terms, R.id.txtTerms).startsWith("Every day brings 5 spins"))
        terms.findViewById<View>(R.id.icCloseTerms).performClick()
        assertTrue(!terms.isShowing)

        var particles = 0 // the coin particles live only while the looper is not idled
        // Counts views added to the content frame; each coin particle is one.
        act.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { particles++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        act.findViewById<View>(R.id.txtTagPlay).performClick()
        // Read while the spin runs, so its final rotation can be computed once it ends.
        val wheel = act.findViewById<View>(R.id.rlWheel).animation
        idleFor(16_000) // the 15 s spin, then its end listener
        // The count falls from 5 to 4 when the result is in.
        TestSupport.idleUntil { text(act, R.id.txtTagNumber) == "4" }

        // the place under the pointer: the wheel turned k*45 degrees, place k+1
        val m = FloatArray(9).also { Transformation().apply { wheel.getTransformation(Long.MAX_VALUE, this) }.matrix.getValues(it) }
        // The matrix is a rotation: MSKEW_Y is the sine and MSCALE_X the cosine, so atan2 gives
        // the angle. 135 degrees gives k=3, the Try Again label; mod(8) folds negative angles and
        // whole turns into 0..7.
        val k = (Math.toDegrees(atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]).toDouble()) / 45).roundToInt().mod(8)
        val place = text(act, listOf(R.id.txtText1, R.id.txtText2, R.id.txtText3, R.id.txtText4, R.id.txtText5,
            R.id.txtText6, R.id.txtText7, R.id.txtText8)[k])
        // Try Again has no digits and counts as 0; "50" gives 50.
        val won = place.filter { it.isDigit() }.toIntOrNull() ?: 0
        assertEquals("$won", text(act, R.id.txtCoins))
        // The server's state after the result was posted holds the same coins.
        assertEquals("$won", TestSupport.post("spin").getString("spin_coins"))
        val result = ShadowDialog.getLatestDialog()
        assertTrue(result.isShowing)
        if (won > 0) {
            assertEquals("$won", text(result, R.id.txtCoins))
            assertEquals(3, particles)
        } else {
            assertEquals("Better luck next time", text(result, R.id.txtSorry))
            assertEquals(0, particles)
        }
        // the close button appears once the dialog's banner has loaded
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.icClose).visibility)
        result.findViewById<View>(R.id.icClose).performClick()
        assertTrue(!result.isShowing)
        assertTrue(act.findViewById<View>(R.id.txtTagPlay).isEnabled)
    }

    @Test
    fun spinResultDialogFollowsTheCoinsWon() {
        TestSupport.signedInUser()
        val act = spinner()
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        val views = content.childCount
        // AfterSpin is fed a spincheck reply directly, skipping the wheel animation.
        act.AfterSpin(TestSupport.post("spincheck", "level" to "7")) // the "0" place
        var d = ShadowDialog.getLatestDialog()
        assertEquals("Better luck next time", text(d, R.id.txtSorry))
        assertEquals(views, content.childCount)
        act.AfterSpin(TestSupport.post("spincheck", "level" to "6"))
        d = ShadowDialog.getLatestDialog()
        assertEquals("100", text(d, R.id.txtCoins))
        assertEquals("100", text(act, R.id.txtCoins))
        // Two spinchecks used two of the 5 spins, leaving 3.
        assertEquals("3", text(act, R.id.txtTagNumber))
        assertEquals(views + 3, content.childCount) // the coin particles
    }

    @Test
    fun noSpinsLeftShowsSorryMoreChancesAddSpinsThenTheWaitCountsDownToAReload() {
        TestSupport.signedInUser()
        // All 5 spins used, each on Try Again.
        useSpins(5)
        var act = spinner()
        assertEquals("0", text(act, R.id.txtTagNumber))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.btnMoreChances).visibility)
        act.findViewById<View>(R.id.txtTagPlay).performClick()
        // With no spins left, Play shows a sorry dialog instead of turning the wheel.
        assertEquals("Sorry, Please try next time", text(ShadowDialog.getLatestDialog(), R.id.txtSorry))

        act.findViewById<View>(R.id.btnMoreChances).performClick()
        watchRewardVideo()
        // The reward video adds 3 spins.
        TestSupport.idleUntil { text(act, R.id.txtTagNumber) == "3" }
        assertEquals(View.GONE, act.findViewById<View>(R.id.btnMoreChances).visibility)
        assertTrue(act.findViewById<View>(R.id.txtTagPlay).isEnabled)
        assertEquals("Play", text(act, R.id.txtTagPlay))

        // extra spins are given once a day: then the wait runs until the next day
        useSpins(3)
        // A new screen reads the emptied state; the old one is finished first.
        act.finish()
        act = spinner()
        // TotalTime is the wait in milliseconds, as idleFor below uses it.
        val wait = TestSupport.post("spin").getString("TotalTime").toLong()
        assertTrue(wait > 0)
        assertEquals(View.GONE, act.findViewById<View>(R.id.btnMoreChances).visibility)
        // After one millisecond the countdown has written its first label, e.g. WAIT 5 : 12.
        idleFor(1)
        assertTrue(text(act, R.id.txtTagPlay).matches(Regex("WAIT \\d+ : \\d+")))
        // a second screen closed during the wait stops its countdown: only the open one reloads
        val closed = Robolectric.buildActivity(SpinnerActivity::class.java).setup()
        TestSupport.idleUntil { closed.get().findViewById<View>(R.id.loSpinner).visibility == View.VISIBLE }
        closed.get().findViewById<View>(R.id.btClose_Spinner).performClick()
        closed.pause().stop().destroy()
        // Counted before the wait ends, so exactly one new dialog proves only one screen reloaded.
        val shown = ShadowDialog.getShownDialogs().size
        // A second past the wait lets the last tick and the reload run.
        idleFor(wait + 1000)
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size) // the reload's loading dialog
        // The loading dialog closes once the reload's reply is handled.
        TestSupport.idleUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun redeemRefusesTooFewCoinsAndOtherwiseConfirmsAndStoresTheBalance() {
        TestSupport.signedInUser()
        var act = spinner()
        act.findViewById<View>(R.id.txtRedeem).performClick()
        // With 0 coins, redeem refuses at once.
        assertEquals("You don't have sufficient coins to redeem", ShadowToast.getTextOfLatestToast())

        TestSupport.post("spincheck", "level" to "2") // 50 coins: not above MinRedeemPoint 50
        act = spinner()
        // Cleared so the check below reads this click's toast, not the same text left by the first
        // click.
        ShadowToast.reset()
        act.findViewById<View>(R.id.txtRedeem).performClick()
        assertEquals("You don't have sufficient coins to redeem", ShadowToast.getTextOfLatestToast())

        TestSupport.post("spincheck", "level" to "6") // 150
        act = spinner()
        act.findViewById<View>(R.id.txtRedeem).performClick()
        watchRewardVideo()
        val redeem = ShadowDialog.getLatestDialog()
        assertEquals("150", text(redeem, R.id.txtSpinPoints))
        // 150 coins convert to 15.0, ten coins per unit.
        assertEquals("15.0", text(redeem, R.id.txtConverted))
        redeem.findViewById<Button>(R.id.btnConfirm).performClick()
        TestSupport.idleUntil { text(act, R.id.txtCoins) == "0" }
        assertEquals("15", TestSupport.prefs.getBalance())
        assertEquals("Spin Coins Redeem Successfully", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Drags a zigzag over the view, rows a tenth of its height apart: 0..10 sweeps the whole
     * layer, 1..2 only two lines.
     */
    private fun scratch(v: View, rows: IntRange) {
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, x: Float, y: Float) = MotionEvent.obtain(t, t, action, x, y, 0).also { v.dispatchTouchEvent(it) }
        val step = v.height / 10f
        ev(MotionEvent.ACTION_DOWN, 0f, rows.first * step)
        for (r in rows) {
            // Even rows run left to right and odd rows back, so the moves form one unbroken
            // stroke.
            ev(MotionEvent.ACTION_MOVE, if (r % 2 == 0) 0f else v.width.toFloat(), r * step)
            ev(MotionEvent.ACTION_MOVE, if (r % 2 == 0) v.width.toFloat() else 0f, r * step)
        }
        ev(MotionEvent.ACTION_UP, 0f, rows.last * step)
    }

    @Test
    fun scratchCardUncoversTheAmountAndClaimCreditsTheBalance() {
        TestSupport.signedInUser()
        // Of the two coupons the second is marked used, so the grid shows one scratched and one
        // fresh card.
        val coupons = TestSupport.post("GetCoupon").getJSONArray("Coupons")
        val used = coupons.getJSONObject(1)
        TestSupport.post("CouponUsed", "CouponID" to used.getString("ID"), "CouponAmount" to used.getString("Amount"))
        val card = coupons.getJSONObject(0)

        val act = Robolectric.buildActivity(ScratchEarnActivity::class.java).setup().get()
        val grid = act.findViewById<RecyclerView>(R.id.recScratchCards)
        TestSupport.idleUntil { grid.adapter!!.itemCount == 2 }
        // Lets the grid lay out, so the holders below exist.
        idleFor(100)
        val rows = (0 until 2).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.scratchView).visibility) // already scratched
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.scratchView).visibility)

        // Tapping the card opens the scratch dialog with that card's amount.
        rows[0].findViewById<View>(R.id.touchable).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        idleFor(100)
        assertEquals("Amount : ₹ " + card.getString("Amount"), text(dialog, R.id.txtScratchView))
        val layer = dialog.findViewById<ScratchView>(R.id.scratchView)
        // Two lines erase too small a share to uncover the amount.
        scratch(layer, 1..2)
        assertEquals(View.VISIBLE, layer.visibility) // a little scratched: still covered
        scratch(layer, 0..10)
        // A full sweep clears enough for the layer to hide.
        assertEquals(View.GONE, layer.visibility)

        // Cancel on the reward video question claims nothing
        dialog.findViewById<View>(R.id.btnClaim).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(100)
        // Cancel only shows a toast; the dialog stays open.
        assertEquals("cancel", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.btnClaim).performClick()
        watchRewardVideo()
        // Ok grants the reward: the dialog closes and the card in the grid is uncovered.
        assertTrue(!dialog.isShowing)
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.scratchView).visibility)
        // the claimed card stays uncovered when the grid binds it again
        grid.adapter!!.notifyDataSetChanged()
        idleFor(100)
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.scratchView).visibility)
        // The balance /home reports now, asked for by the test itself.
        val balance = TestSupport.post("home").getJSONArray("data").getJSONObject(0).getString("mybalance")
        // Waits until the app's stored balance matches it.
        TestSupport.idleUntil { TestSupport.prefs.getBalance() == balance }
        // BigDecimal adds the two amounts exactly, whatever their decimals: the used coupon and
        // the claimed one are both credited.
        assertEquals(used.getString("Amount").toBigDecimal() + card.getString("Amount").toBigDecimal(), balance.toBigDecimal())
    }
}
