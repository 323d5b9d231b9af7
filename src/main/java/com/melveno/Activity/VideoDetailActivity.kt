/*
 * Plays one clip from a list of VideoModel entries passed in the intent, and shows its view, like
 * and share counts. onCreate reads the list and index, then calls loadData. loadData fills the
 * views, reports the view and builds a MediaPlayer whose source is set before any surface exists.
 * surfaceCreated then attaches the display and starts async preparation, and onPrepared starts
 * playback, hands the MyMediaController this activity as its player control, and begins polling
 * watch time. The control methods forward to player, and orientation changes switch between a
 * fixed-height portrait layout and a full-screen landscape one.
 */
package com.melveno.Activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.melveno.R
import com.melveno.Model.VideoModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.Urls
import com.melveno.VideoView.MyMediaController
import com.google.android.gms.ads.AdView

import java.io.IOException

import org.json.JSONObject

/**
 * Serves as surface callback, prepared listener and the controller's player control at once, so
 * the surface, the player and the on-screen controls all report back to this one object.
 */
class VideoDetailActivity : AppCompatActivity(),SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MyMediaController.MediaPlayerControl{

    /**
     * The player for the current clip; null until loadData runs, which is why every forwarding
     * method below uses null-safe calls.
     */
    var player: MediaPlayer? = null
    /**
     * Rebuilt in loadData and given its anchor view only in onPrepared, so it is shown only after
     * preparation succeeds.
     */
    var controller: MyMediaController? = null
    /**
     * Id of the clip now loaded; onPrepared passes it to checkVideoViewLength so the watch-time
     * report names this clip.
     */
    var videoId = ""
    var mMediaPlayer: MediaPlayer? = null
    /**
     * Replaced by the intent's list in onCreate; its entries are then changed in place (views,
     * likes, likeStatus) to mirror what the screen shows.
     */
    var arrVideos = ArrayList<VideoModel>()
    /**
     * Must be a valid position in arrVideos, because loadData and the click handlers read the list
     * with get and no range check.
     */
    var currentIndex  =0
    val videoViewUpdateTime = 5000
    // True once the clip's source is set and until the first surface prepares it.
    var prepareOnSurface = false
    // Runs the watch-time polls; onDestroy drops the pending one.
    val pollHandler = Handler()
    /**
     * Activity.onTouchEvent receives only touches that no view consumed; each such press flips the
     * controller between shown and hidden, and returning false leaves the event unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            if (controller != null) {
                if (controller?.isShowing!!) {
                    controller?.hide()
                } else {
                    controller?.show()
                }
            }
        }
        return false
    }

    /**
     * No onResume is overridden, so after a pause playback resumes only through start().
     */
    override fun onPause() {
        super.onPause()
        if (player != null) {
            player!!.pause()
        }
    }



    /** Method which updates the SurfaceHolder and Player when it is ready.  */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        // The display must be attached before preparing. prepareAsync triggers onPrepared, so
        // playback never starts before a surface exists. A surface created again (after the app
        // returns) only gets the display: the player is prepared once, and never when its source
        // failed.
        player?.setDisplay(holder)
        if (prepareOnSurface) {
            prepareOnSurface = false
            player?.prepareAsync()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }
    override fun surfaceDestroyed(holder: SurfaceHolder?) {

    }
    /**
     * The controller gets its player control and anchor before show is called, and the watch-time
     * poll begins only here, so time is counted from a successful start rather than from loading.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        controller?.setMediaPlayer(this)
        controller?.setAnchorView(findViewById<ViewGroup>(R.id.videoSurfaceContainer))
        player?.start()
        if (findViewById<ProgressBar>(R.id.mLoadingView)!=null)
        findViewById<ProgressBar>(R.id.mLoadingView)!!.visibility = View.GONE
        checkVideoViewLength(videoId)
        controller?.show()
    }

    /** Method for Start.  */
    override fun start() {
        player?.start()
    }
    /** Method for Pause.  */
    override fun pause() {
        player?.pause()
    }
    /** Method for getDuration.  */
    override fun getDuration(): Int {
        // With no player, queries fall back to 0 or false and commands do nothing.
        return player?.duration ?: 0
    }
    /** Method for getCurrentPosition.  */
    override fun getCurrentPosition(): Int {
        return player?.currentPosition ?: 0
    }
    /** Method for seekTo.  */
    override fun seekTo(pos: Int) {
        player?.seekTo(pos)
    }
    /** Method for isPlaying.  */
    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }
    /** Method for getBufferPercentage.  */
    override fun getBufferPercentage(): Int {
        return 0
    }
    /** Method for canPause.  */
    override fun canPause(): Boolean {
        return true
    }
    /** Method for canSeekBackward.  */
    override fun canSeekBackward(): Boolean {
        return true
    }
    /** Method for canSeekForward.  */
    override fun canSeekForward(): Boolean {
        return true
    }
    /** Method for isFullScreen,
     * returns true if the video is in landscape mode  */
    override fun isFullScreen(): Boolean {
        // Reads the requested orientation, not the real one: if none was requested, a device
        // turned sideways still reports false.
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    /** Called when the orientation on the device is changed;
     * adjusts the video size and the visibility of the surrounding views.  */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // The portrait branch restores the hidden views and sets the surface to full width and the
        // dim_200 height; the landscape branch makes the surface fill the window and hides the app
        // bar, options, scroll view and both ad views.
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Do something when the screen is in portrait mode
                findViewById<SurfaceView>(R.id.videoSurface)!!.layoutParams.width = ViewGroup.MarginLayoutParams.MATCH_PARENT
                findViewById<AppBarLayout>(R.id.myAppbar)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llOptions)!!.visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.scrollView)!!.visibility = View.VISIBLE
                findViewById<AdView>(R.id.adView)!!.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relAdViewBanner)!!.visibility = View.VISIBLE
                findViewById<SurfaceView>(R.id.videoSurface)!!.layoutParams.height = resources.getDimension(R.dimen.dim_200).toInt()
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        // An orientation value that is neither portrait nor landscape matches neither branch and
        // leaves the layout as it was.
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Do something when the screen is in landscape mode
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                val params = findViewById<SurfaceView>(R.id.videoSurface)!!.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                findViewById<SurfaceView>(R.id.videoSurface)!!.layoutParams = params
                findViewById<AppBarLayout>(R.id.myAppbar)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llOptions)!!.visibility = View.GONE
                findViewById<AdView>(R.id.adView)!!.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relAdViewBanner)!!.visibility = View.GONE
                findViewById<ScrollView>(R.id.scrollView)!!.visibility = View.GONE
            }
        }
    }

    /** Method which alters between the FullScreen and Original size.  */
    override fun toggleFullScreen() {
        // depending on the requested orientation,
        // either set it to landscape or portrait
        if (isFullScreen()) {
            // Setting requestedOrientation locks the screen. From landscape this returns to
            // portrait; from no request at all it locks landscape, even when the device is already
            // sideways.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pollHandler.removeCallbacksAndMessages(null)
        if (player != null) {
            player!!.release()
        }
    }

    /**
     * loadData runs before the click handlers are set, so the counts are on screen before any tap
     * can change them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        arrVideos = intent.getParcelableArrayListExtra("arrVideos")
        currentIndex = intent.getIntExtra("index",0)
        loadData(currentIndex)
        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adView))
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
        // Updates the screen before posting. If likeStatus is "1" and the count reads "12", it
        // becomes "11" and the status "0"; otherwise it goes up by one and the status becomes "1".
        // toInt throws if the shown count is not a whole number.
        findViewById<View>(R.id.relLike).setOnClickListener {
            if (arrVideos.get(currentIndex).likeStatus == "1"){
                var likeCount = findViewById<TextView>(R.id.txtLikeCount).text.toString().toInt() -1
                findViewById<TextView>(R.id.txtLikeCount).text = likeCount.toString()
                arrVideos.get(currentIndex).likeStatus = "0"
                findViewById<ImageView>(R.id.icLike).tag = arrVideos.get(currentIndex).likeStatus
            } else {
                var likeCount = findViewById<TextView>(R.id.txtLikeCount).text.toString().toInt() +1
                findViewById<TextView>(R.id.txtLikeCount).text = likeCount.toString()
                arrVideos.get(currentIndex).likeStatus = "1"
                findViewById<ImageView>(R.id.icLike).tag = arrVideos.get(currentIndex).likeStatus
            }
            // Copies the new count back so the model matches the screen; the post then sends the
            // new status, not the old one.
            arrVideos.get(currentIndex).likes = findViewById<TextView>(R.id.txtLikeCount).text.toString()
            val map = HashMap<String, String>()
            map["UserID"] = MySharedPrefs(applicationContext).getUserId().toString()
            map["VideoId"] = arrVideos.get(currentIndex).id
            map["like_status"] = arrVideos.get(currentIndex).likeStatus
            Parsing(applicationContext).post(Urls.VIDEO_LIKE,map){likeResponse(it)}
        }
        // The post and the count increment come after startActivity, so if no app handles the
        // targeted send, the caught exception skips both.
        findViewById<View>(R.id.relWhatsappShare).setOnClickListener {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
                intent.type = "text/plain"
                intent.setPackage("com.whatsapp")
                startActivity(intent)
                val map = HashMap<String, String>()
                map["user_id"] = MySharedPrefs(applicationContext).getUserId().toString()
                map["video_id"] = arrVideos.get(currentIndex).id
                Parsing(applicationContext).post(Urls.UPDATE_WHATSAPP_SHARE,map){likeResponse(it)}
                //whatsappShareCount
                var shareCount = findViewById<TextView>(R.id.txtWhatsappShare).text.toString().toInt() +1
                // Only the TextView changes; the model's whatsappShareCount keeps its old value,
                // unlike the likes count, which is copied back.
                findViewById<TextView>(R.id.txtWhatsappShare).text = shareCount.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Unlike the share above, no package is set and no exception is caught around
        // startActivity.
        findViewById<View>(R.id.icMore).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, "Hey check out Video on "+resources.getString(R.string.app_name)+" App. Install Now")
            intent.type = "text/plain"
            startActivity(intent)
        }

    }
    fun likeResponse(jsonObj: JSONObject) {
    }

    /**
     * Stores the returned Balance only when status is true; getBoolean throws a JSONException if
     * the key is absent.
     */
    fun updateVideoPoints(jsonObj: JSONObject) {
        if (jsonObj.getBoolean("status")) {
            MySharedPrefs(applicationContext).setBalance(jsonObj.getString("Balance"))
        }
    }
    /**
     * Sets up everything for the clip at index: screen counts, the view report and a new player.
     * Playback itself waits for the surface.
     */
    fun loadData(index: Int) {
        val model = arrVideos.get(index)
        videoId = model.id
        // The model's view count goes up before it is shown, so "41" is stored and displayed as
        // "42".
        arrVideos.get(index).views = (model.views.toInt()+1).toString()
        LoadToolbar().toolbar(this, model.category)
        findViewById<TextView>(R.id.txtViews).text = model.views
        findViewById<TextView>(R.id.txtLikeCount).text = model.likes
        findViewById<TextView>(R.id.txtWhatsappShare).text = model.whatsappShareCount
        findViewById<ImageView>(R.id.icLike).tag = arrVideos.get(currentIndex).likeStatus
        val map = HashMap<String, String>()
        map["video_id"] = model.id
        Parsing(applicationContext).post(Urls.UPDATE_VIDEO_VIEW,map){updateVideoPoints(it)}
        if (findViewById<ProgressBar>(R.id.mLoadingView)!=null)
        findViewById<ProgressBar>(R.id.mLoadingView)!!.visibility = View.VISIBLE
        //assigning the callbacks to the surfaceholder
        findViewById<SurfaceView>(R.id.videoSurface).getHolder()!!.addCallback(this)
        // A fresh player and controller are built for each loaded clip.
        player = MediaPlayer()
        controller = MyMediaController(this)
        try {
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)

            player?.setDataSource(this, Uri.parse(model.url))

            player?.setOnPreparedListener(this)
            // Set only after every setup call succeeds: any caught exception leaves it false, so
            // the toast below appears and surfaceCreated never calls prepareAsync.
            prepareOnSurface = true
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (!prepareOnSurface) Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show()
    }

    fun updateVideoView(jsonObj: JSONObject) {

    }

    // Polls the playback position every second until more than 15 seconds have been watched
    fun checkVideoViewLength(id : String) {
        // Each tick runs one second after the last. currentPosition is in milliseconds, so integer
        // division gives whole seconds: 15999 ms reads as 15 and keeps polling, while 16000 ms
        // reads as 16 and posts. After one post the chain stops, so each call reports at most
        // once. onDestroy drops a pending tick, so a released player is never read.
        pollHandler.postDelayed({
            var currenttime = player?.currentPosition?.div(1000)
            Log.d("TimeVideo",currenttime.toString())
            // currenttime is null only while player is null; polling then simply continues.
            if (currenttime!=null){
                if (currenttime > 15) {
                    val map = HashMap<String, String>()
                    map["video_id"] = id
                    Parsing(applicationContext).post(Urls.VIDEO_POINT, map) { updateVideoView(it) }
                }
                else {
                    checkVideoViewLength(id)
                }
            } else {
                checkVideoViewLength(id)
            }
        }, 1000)
    }

    /**
     * The interstitial call follows super.onBackPressed, which normally finishes the activity, so
     * it runs while the activity is already closing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LoadAdView().loadInterstitial(this)
    }
}
