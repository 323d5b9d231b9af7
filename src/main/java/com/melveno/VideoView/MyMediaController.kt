// The app's video controller and its MediaPlayerControl interface: VideoDetailActivity implements
// MediaPlayerControl and drives the controller.
// The bar (res/layout/media_controller.xml) is added at the bottom of the anchor view, which is
// expected to be a FrameLayout (the video's surface container).
package com.melveno.VideoView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.melveno.R
import java.util.Locale

/**
 * One bar view, reused: it sits in no layout until show adds it to the anchor, and hide takes it
 * out again.
 */
class MyMediaController(context: Context) : FrameLayout(context) {

    /**
     * What the controller needs from the screen that plays the video. Times are in milliseconds.
     */
    interface MediaPlayerControl {
        fun start()
        fun pause()
        fun getDuration(): Int
        fun getCurrentPosition(): Int
        fun seekTo(pos: Int)
        fun isPlaying(): Boolean
        fun getBufferPercentage(): Int
        fun canPause(): Boolean
        fun canSeekBackward(): Boolean
        fun canSeekForward(): Boolean
        fun isFullScreen(): Boolean
        fun toggleFullScreen()
    }

    /**
     * Both player and anchor stay null until their setters run, and show returns early while
     * either is.
     */
    private var player: MediaPlayerControl? = null
    private var anchor: ViewGroup? = null
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch; while true, updateProgress leaves
     * the bar alone and showProgress stops rescheduling.
     */
    private var dragging = false
    /**
     * Runs showProgress and fadeOut on the main thread, where views may be touched;
     * removeCallbacks on it cancels pending runs.
     */
    private val progressHandler = Handler(Looper.getMainLooper())

    var isShowing = false
        private set

    private val btnPause: ImageButton
    private val btnFullScreen: ImageButton
    private val seekBar: SeekBar
    private val txtCurrentTime: TextView
    private val txtEndTime: TextView

    // Hides the bar when its time runs out.
    private val fadeOut = Runnable { hide() }

    // Moves the seek bar and the times once a second while the video plays and the bar shows.
    private val showProgress: Runnable = object : Runnable {
        override fun run() {
            updateProgress()
            // The loop ends itself once playback pauses, the bar hides or a drag starts; show
            // posts it again.
            if (!dragging && isShowing && player?.isPlaying() == true) {
                progressHandler.postDelayed(this, 1000)
            }
        }
    }

    init {
        // Attaching to this FrameLayout makes it the parent of the inflated bar, so the lookups
        // below search inside it.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true)
        btnPause = findViewById<ImageButton>(R.id.btnMediaPause)
        btnFullScreen = findViewById<ImageButton>(R.id.btnMediaFullScreen)
        seekBar = findViewById<SeekBar>(R.id.seekMediaProgress)
        txtCurrentTime = findViewById<TextView>(R.id.txtMediaCurrentTime)
        txtEndTime = findViewById<TextView>(R.id.txtMediaEndTime)

        btnPause.setOnClickListener {
            doPauseResume()
            show(DEFAULT_TIMEOUT)
        }

        btnFullScreen.setOnClickListener {
            player?.toggleFullScreen()
            // The icon is read back from the player after the toggle, so it follows whatever state
            // the player reports.
            updateFullScreen()
            show(DEFAULT_TIMEOUT)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: SeekBar) {
                // The bar stays up while the user drags.
                show(HOUR)
                dragging = true
                // Stops the once-a-second refresh so it cannot move the thumb under the finger.
                progressHandler.removeCallbacks(showProgress)
            }

            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val player = player ?: return
                // Progress set by updateProgress arrives with fromUser false, so only drags seek.
                if (!fromUser) return
                // The seek bar runs from 0 to 1000; the position is that share of the duration.
                val newPosition = (player.getDuration().toLong() * progress / 1000L).toInt()
                // For a 200000 ms video, progress 250 gives 50000 ms; the Long product keeps
                // videos over about 35 minutes from overflowing Int.
                player.seekTo(newPosition)
                txtCurrentTime.text = stringForTime(newPosition)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                dragging = false
                // dragging must be cleared first, or updateProgress would return without
                // refreshing.
                updateProgress()
                updatePausePlay()
                // show also replaces the hour-long timeout from the drag start and restarts
                // showProgress.
                show(DEFAULT_TIMEOUT)
            }
        })
    }

    fun setMediaPlayer(player: MediaPlayerControl) {
        this.player = player
        updatePausePlay()
        updateFullScreen()
    }

    fun setAnchorView(view: ViewGroup) {
        anchor = view
    }

    /**
     * Adds the bar to the bottom of the anchor and hides it again after timeout milliseconds
     * (0 keeps it up until hide is called). Does nothing before setAnchorView and setMediaPlayer.
     */
    fun show(timeout: Int = DEFAULT_TIMEOUT) {
        val anchor = anchor ?: return
        val player = player ?: return
        // Adding only when hidden keeps a repeated show from adding the view twice, which
        // ViewGroup refuses with an exception.
        if (!isShowing) {
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            anchor.addView(this, params)
            isShowing = true
        }
        btnPause.isEnabled = player.canPause()
        seekBar.isEnabled = player.canSeekBackward() || player.canSeekForward()
        updatePausePlay()
        updateFullScreen()

        // Removing before posting keeps a single refresh loop however often show runs.
        progressHandler.removeCallbacks(showProgress)
        progressHandler.post(showProgress)

        // Each show cancels the earlier hide, so the timeout counts from the latest show; with 0
        // nothing is queued.
        progressHandler.removeCallbacks(fadeOut)
        if (timeout != 0) {
            progressHandler.postDelayed(fadeOut, timeout.toLong())
        }
    }

    fun hide() {
        if (!isShowing) return
        // Both callbacks are cancelled before removal, so no refresh or second hide runs on a
        // detached bar.
        progressHandler.removeCallbacks(showProgress)
        progressHandler.removeCallbacks(fadeOut)
        anchor?.removeView(this)
        isShowing = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The screen is going away: no more calls into its player.
        progressHandler.removeCallbacks(showProgress)
        progressHandler.removeCallbacks(fadeOut)
    }

    /**
     * Toggles by the player's own isPlaying, then redraws the button; without a player nothing
     * happens.
     */
    private fun doPauseResume() {
        val player = player ?: return
        if (player.isPlaying()) {
            player.pause()
        } else {
            player.start()
        }
        updatePausePlay()
    }

    private fun updatePausePlay() {
        // The button shows the action a tap will take; a null player counts as not playing.
        if (player?.isPlaying() == true) {
            btnPause.setImageResource(android.R.drawable.ic_media_pause)
        } else {
            btnPause.setImageResource(android.R.drawable.ic_media_play)
        }
    }

    private fun updateFullScreen() {
        if (player?.isFullScreen() == true) {
            btnFullScreen.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        } else {
            btnFullScreen.setImageResource(android.R.drawable.ic_menu_crop)
        }
    }

    // Sets the seek bar (0..1000) and both times from the player, and returns the position.
    private fun updateProgress(): Int {
        val player = player ?: return 0
        // While dragging, the thumb belongs to the user; the 0 returned then is no position.
        if (dragging) return 0
        val position = player.getCurrentPosition()
        val duration = player.getDuration()
        // Only a positive duration moves the thumb, since 0 would divide by zero; 30000 of 120000
        // ms gives 250.
        if (duration > 0) {
            seekBar.progress = (1000L * position / duration).toInt()
        }
        // The buffer percent times 10 fits the 0..1000 scale: 45 gives 450.
        seekBar.secondaryProgress = player.getBufferPercentage() * 10
        txtEndTime.text = stringForTime(duration)
        txtCurrentTime.text = stringForTime(position)
        return position
    }

    // 75000 ms gives "01:15"; an hour or more gives "1:01:15".
    private fun stringForTime(timeMs: Int): String {
        // Integer division drops the milliseconds, so 75999 ms still shows 01:15.
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    companion object {
        /**
         * Milliseconds the bar stays after a show or tap.
         */
        private const val DEFAULT_TIMEOUT = 3000
        /**
         * One hour in milliseconds, long enough to keep the bar up through a drag.
         */
        private const val HOUR = 3600000
    }
}
