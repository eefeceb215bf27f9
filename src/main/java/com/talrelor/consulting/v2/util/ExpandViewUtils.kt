package com.talrelor.consulting.v2.util

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Animates a view open (to its wrap_content height) or shut (to GONE). A call that asks for the
 * state the view is already in, or already moving to, does nothing, so it can run on every bind.
 */
class ExpandViewUtils {

    fun expand(v: View) {
        val running = v.animation
        if (running is ExpandAnimation && !running.hasEnded()) return
        if (v.visibility == View.VISIBLE && running !is CollapseAnimation) return
        v.clearAnimation()
        if (v.windowToken == null) {
            // Not on screen yet (a row being bound before it is attached): no animation to show.
            v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            v.visibility = View.VISIBLE
            return
        }

        val parentWidth = (v.parent as? View)?.width ?: 0
        val widthSpec = if (parentWidth > 0) View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = v.measuredHeight

        // Height 1 rather than 0: older platforms skip laying out a view of height 0.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation = ExpandAnimation(v, targetHeight)
        animation.duration = duration(v, targetHeight)
        v.startAnimation(animation)
    }

    fun collapse(v: View) {
        val running = v.animation
        if (running is CollapseAnimation && !running.hasEnded()) return
        if (v.visibility == View.GONE) return
        v.clearAnimation()
        if (v.windowToken == null) {
            v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            v.visibility = View.GONE
            return
        }

        val initialHeight = v.measuredHeight
        val animation = CollapseAnimation(v, initialHeight)
        animation.duration = duration(v, initialHeight)
        v.startAnimation(animation)
    }

    /** About one millisecond per dp. */
    private fun duration(v: View, height: Int): Long =
            (height / v.context.resources.displayMetrics.density).toLong()

    private class ExpandAnimation(private val v: View, private val targetHeight: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            v.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                                    else (targetHeight * interpolatedTime).toInt()
            v.requestLayout()
        }

        override fun willChangeBounds(): Boolean = true
    }

    private class CollapseAnimation(private val v: View, private val initialHeight: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            if (interpolatedTime == 1f) {
                v.visibility = View.GONE
                v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
            }
            v.requestLayout()
        }

        override fun willChangeBounds(): Boolean = true
    }
}
