/*
 * Plays a full-screen splash video from a raw resource and then sends the user to LoginActivity
 * when the stored user id is empty, or to DashboardActivity otherwise. In development mode it
 * routes at once and never starts the video, because both the routing block and the start call
 * check Keys.DEVELOMENT_MODE. When the video is prepared, enableSound sets the volume and the
 * cover image is hidden 500 ms later. The same routing runs when playback completes, and on any
 * resume after the first.
 */
package com.melveno.Nishant

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import com.melveno.Activity.DashboardActivity
import com.melveno.Keys
import com.melveno.Others.MySharedPrefs
import com.melveno.R

import kotlinx.android.synthetic.main.activity_splash.*

class Splash : AppCompatActivity() {
    // Stays false through the first onResume, which then sets it; any later resume routes onward
    // at once instead of waiting for the video to end.
    var alreadyOpen = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        val media = MediaController(this)
        media.setAnchorView(vvSplash)
        if (Keys.DEVELOMENT_MODE) {
            // An empty stored user id leads to login, and any other value leads to the dashboard;
            // finish() drops the splash from the back stack.
            if (MySharedPrefs(applicationContext).getUserId().equals("")){
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this,DashboardActivity::class.java))
                finish()
            }
        }
        // The android.resource scheme addresses the raw video by its integer resource id within
        // this package.
        vvSplash.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + R.raw.splashhh))
        if (!Keys.DEVELOMENT_MODE){vvSplash.start()}
        // Volume 5 is applied when the player is ready, so it only affects this playback.
        vvSplash.setOnPreparedListener { mp -> vvSplash.enableSound(5, mp)
            // Hide the cover image shortly after the video is ready
            Handler().postDelayed({
                val coverImg: ImageView = findViewById(R.id.coverimg)
                coverImg.visibility = View.INVISIBLE
            }, 500)
        }
        // Uses the same empty-id check as the development shortcut, so both paths reach the same
        // screen for a given user.
        vvSplash.setOnCompletionListener{ mp ->
            if (MySharedPrefs(applicationContext).getUserId().equals("")){
                val intent = Intent(this,LoginActivity::class.java)
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this,DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
    // Passes the same integer both to the player as its left and right volume, converted to a
    // float, and to the music stream as its volume index, with FLAG_PLAY_SOUND.
    fun VideoView.enableSound(sound: Int, mp: MediaPlayer) {
        val volume = sound.toFloat()
        Log.e("checkingsounds", "&&&&&   $volume")
        mp.setVolume(volume, volume)
        mp.isLooping = false
        val audio = context
                .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val current = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, sound, AudioManager.FLAG_PLAY_SOUND)
    }
    override fun onResume() {
        super.onResume()
        // True only after a previous resume, such as returning to the app during playback, so the
        // rest of the video is skipped.
        if (alreadyOpen){
            if (MySharedPrefs(applicationContext).getUserId().equals("")){
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this,DashboardActivity::class.java))
                finish()
            }
        }
        alreadyOpen = true
    }
}
