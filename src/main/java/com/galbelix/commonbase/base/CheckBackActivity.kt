package com.galbelix.commonbase.base

import android.content.Intent
import com.galbelix.commonbase.router.RootActivityProvider
import com.sankuai.waimai.router.Router

/**
 * A page that can be opened from outside (push, deep link): with the `checkBack` extra set, going
 * back from it as the last page opens the app's root activity instead of leaving the app.
 */
abstract class CheckBackActivity : BaseBackActivity() {
    private var checkBackEnabled = true

    fun setCheckBackEnabled(enabled: Boolean) {
        checkBackEnabled = enabled
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setOnSystemUiVisibilityChangeListener { onSystemUiChange(it) }
    }

    override fun onResume() {
        super.onResume()
        onResume2()
    }

    override fun onPause() {
        super.onPause()
        onPause2()
    }

    /** Hooks for subclasses: after the page resumed, after it paused, and when the system bars change. */
    open fun onResume2() {}

    open fun onPause2() {}

    open fun onSystemUiChange(visibility: Int) {}

    override fun onBackPressed() {
        if (checkBackEnabled && intent.getBooleanExtra("checkBack", false) && isTaskRoot) {
            val provider = Router.getService<RootActivityProvider, RootActivityProvider>(
                RootActivityProvider::class.java, "service_root_activity"
            )
            if (provider != null) {
                startActivity(Intent(this, provider.rootActivityClazz))
            }
        }
        super.onBackPressed()
    }
}
