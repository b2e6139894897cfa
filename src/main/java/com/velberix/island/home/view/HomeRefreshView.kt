/*
 * A pull-to-refresh header that inflates its own layout and tracks a numeric state; only
 * startRefresh makes visible changes. It sets state 4, shows the hint text, loops a Lottie boat
 * animation and passes the start callback a function that fires the finish callback. The owner
 * must call reset afterwards to stop the animation and return to state 1, because startRefresh
 * does nothing while state is 4. showPulling and showRelease change only the state.
 */
package com.velberix.island.home.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.velberix.island.home.HomeRefreshListener
import com.velberix.island.home.R

class HomeRefreshView
/**
 * @param context     上下文
 *  @param attributeSet 自定义属性
 */ constructor(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet), HomeRefreshListener {
    private var refreshing = false
    private var refreshStartCallback: RefreshStartCallback? = null
    private var refreshFinishCallback: (() -> Unit)? = null

    // 1: idle, 2: pulling, 3: released far enough to refresh, 4: refreshing
    var state = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.home_refresh_view, this)
    }


    override fun startRefresh() {
        if (state == 4) {
            return
        }
        refreshing = true
        state = 4
        val tv = findViewById<TextView>(R.id.tv_refresh_hint)
        tv?.text = context.getString(R.string.home_refresh_hint)
        startLoadingAnimation()
        if (refreshStartCallback != null) {
            // The function reads refreshFinishCallback when invoked, not when startRefresh ran, so
            // a finish callback set or cleared in between is honored; with no start callback the
            // animation runs until reset.
            refreshStartCallback!!.onRefresh {
                if (refreshFinishCallback != null) {
                    refreshFinishCallback?.let { it() }
                }
            }
        }
    }

    fun setRefreshOnStartCallback(onStartCallback: RefreshStartCallback) {
        refreshStartCallback = onStartCallback
    }

    fun setRefreshFinishCallback(onFinishCallback: (() -> Unit)?) {
        refreshFinishCallback = onFinishCallback
    }

    private fun startLoadingAnimation() {
        val view = findViewById<LottieAnimationView>(R.id.iv_loading)
        if (view != null) {
            view.setRepeatCount(ValueAnimator.INFINITE)
            view.setImageAssetsFolder("boat_loading/")
            view.setAnimation(R.raw.boat_loading)
            view.playAnimation()
        }
    }

    // Back to idle: stops the loading animation, so a later pull can refresh again.
    fun reset() {
        refreshing = false
        state = 1
        findViewById<LottieAnimationView>(R.id.iv_loading)?.cancelAnimation()
    }

    fun showPulling() {
        state = 2
    }

    fun showRelease() {
        state = 3
    }

    fun setRefreshing(finishRefresh: Boolean) {
        refreshing = finishRefresh
    }

    // Being a fun interface, it lets a Kotlin lambda be passed to setRefreshOnStartCallback.
    fun interface RefreshStartCallback {
        fun onRefresh(finishCallback: () -> Unit)
    }
}
