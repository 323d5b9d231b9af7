// Stand-in for the Leonids particle library (com.plattysoft.leonids.ParticleSystem), which no
// registry serves: the constructor and calls the app makes. oneShot adds one ImageView per particle
// over the activity's content, moves each from the emitter's centre for timeToLive milliseconds
// and then removes it.
package com.plattysoft.leonids

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Only these three setters and oneShot exist; the Leonids class offers more, such as continuous
 * emission with emit and fading with setFadeOut, none of which is here.
 */
class ParticleSystem(
    private val activity: Activity,
    private val maxParticles: Int,
    private val drawableRedId: Int,
    private val timeToLive: Long
) {
    // Speeds are in pixels per millisecond, angles in degrees (0 is right, 90 is down)
    private var speedMin = 0f
    private var speedMax = 0f
    private var minAngle = 0
    private var maxAngle = 0
    // Degrees per second
    private var rotationSpeed = 0f
    // Pixels per millisecond squared, and its direction in degrees
    private var acceleration = 0f
    private var accelerationAngle = 0

    fun setSpeedModuleAndAngleRange(speedMin: Float, speedMax: Float, minAngle: Int, maxAngle: Int): ParticleSystem {
        this.speedMin = speedMin
        this.speedMax = speedMax
        this.minAngle = minAngle
        this.maxAngle = maxAngle
        return this
    }

    fun setRotationSpeed(rotationSpeed: Float): ParticleSystem {
        this.rotationSpeed = rotationSpeed
        return this
    }

    fun setAcceleration(acceleration: Float, angle: Int): ParticleSystem {
        this.acceleration = acceleration
        this.accelerationAngle = angle
        return this
    }

    // Emits numParticles (at most maxParticles) at once from the centre of emitter
    fun oneShot(emitter: View, numParticles: Int) {
        val parent = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val emitterLocation = IntArray(2)
        val parentLocation = IntArray(2)
        emitter.getLocationInWindow(emitterLocation)
        parent.getLocationInWindow(parentLocation)
        val startX = emitterLocation[0] - parentLocation[0] + emitter.width / 2f
        val startY = emitterLocation[1] - parentLocation[1] + emitter.height / 2f
        val accelerationRadians = Math.toRadians(accelerationAngle.toDouble())
        val accelerationX = (acceleration * cos(accelerationRadians)).toFloat()
        val accelerationY = (acceleration * sin(accelerationRadians)).toFloat()

        repeat(minOf(numParticles, maxParticles)) {
            val particle = ImageView(activity)
            particle.setImageResource(drawableRedId)
            val halfWidth = (particle.drawable?.intrinsicWidth ?: 0) / 2f
            val halfHeight = (particle.drawable?.intrinsicHeight ?: 0) / 2f
            particle.translationX = startX - halfWidth
            particle.translationY = startY - halfHeight
            parent.addView(
                particle,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )

            val speed = speedMin + Random.nextFloat() * (speedMax - speedMin)
            val angleRadians = Math.toRadians((minAngle + Random.nextInt(maxAngle - minAngle + 1)).toDouble())
            val speedX = (speed * cos(angleRadians)).toFloat()
            val speedY = (speed * sin(angleRadians)).toFloat()

            val animator = ValueAnimator.ofFloat(0f, timeToLive.toFloat())
            animator.duration = timeToLive
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener { animation ->
                val t = animation.animatedValue as Float
                particle.translationX = startX + speedX * t + accelerationX * t * t / 2 - halfWidth
                particle.translationY = startY + speedY * t + accelerationY * t * t / 2 - halfHeight
                particle.rotation = rotationSpeed * t / 1000
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    parent.removeView(particle)
                }
            })
            animator.start()
        }
    }
}
