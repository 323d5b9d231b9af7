/*
 * Collects what the tests share: starting ApiServer and getting its base URL, the application
 * context and preferences, waiting on the main looper, drawing screenshots, and registering a
 * user. prefs builds a new MySharedPrefs on every read. post reads the stored user id and token on
 * each call, and signedInUser clears both before registering, so that call goes out without
 * another user's credentials.
 */
package com.melveno

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import apiserver.ApiServer
import com.melveno.Model.UserModel
import com.melveno.Others.MySharedPrefs
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Shared steps of the tests: the API stand-in, waiting for its replies, a stored user. */
object TestSupport {
    fun startServer(): String = ApiServer.start()

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done] holds; replies arrive from OkHttp's threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline is fixed once at the start. done() is checked before the timeout, so a
        // condition that has already come true is never reported as a timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            // Sleeping gives the OkHttp threads time to post their replies to the main looper.
            Thread.sleep(20)
        }
    }

    /** Waits until [view] shows the stand-in's one-colour image [rgb] instead of the placeholder. */
    fun idleUntilShows(view: ImageView, rgb: Int) = idleUntil { (view.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == (0xFF000000.toInt() or rgb) }

    /** The HTTP status that a GET of [url] answers. */
    fun status(url: String): Int = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code() }

    /** Row [i] of a list as shown once the list is scrolled to it. */
    fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        // The view holder exists only after the list has laid out the scrolled position, so this
        // waits for it.
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Writes a PNG of the activity's window to target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, which is what a window that was
        // never laid out would give.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // The folder path is relative to the working directory and is created when it is missing.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    val prefs: MySharedPrefs get() = MySharedPrefs(context)

    private var userSeq = 0

    /** Posts straight to the stand-in (test set-up only), with the stored user's id and token. */
    fun post(path: String, vararg params: Pair<String, String>): JSONObject {
        val form = FormBody.Builder()
        (params.toList() + listOf("user_id" to (prefs.getUserId() ?: ""), "SecrateKey" to (prefs.getToken() ?: "")))
            .forEach { (k, v) -> form.add(k, v) }
        // startServer is called again here just to get the base URL.
        val request = Request.Builder().url(startServer() + "adminpanel/api/" + path).post(form.build()).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }
    }

    /** Registers a new user on the stand-in and stores it as the app does after sign-up. */
    fun signedInUser(password: String = "secret12", referral: String = "aaaaa"): UserModel {
        prefs.setUserId(""); prefs.setToken("")
        // Built the same way as in SignInTest: "9" plus the nine-digit padded number makes a
        // ten-digit mobile, for example "9012345678".
        val n = System.nanoTime() % 100_000_000 + userSeq++
        val user = UserModel().apply {
            name = "Test User"; email = "user$n@example.com"; mobile = "9" + n.toString().padStart(9, '0')
            dob = "1/1/1990"; gender = "male"
        }
        val data = post("userregister", "Name" to user.name!!, "Mobile_no" to user.mobile!!, "Password" to password,
            "Dob" to user.dob!!, "Gender" to user.gender!!, "Referral_code" to referral, "Email" to user.email!!, "FCM" to "")
            .getJSONArray("data").getJSONObject(0)
        // Id, referral code and token are read from the first object in the reply's data array.
        user.id = data.getString("ID"); user.referral = data.getString("ReferralCode")
        prefs.putUser(user)
        prefs.setToken(data.getString("token"))
        return user
    }
}
