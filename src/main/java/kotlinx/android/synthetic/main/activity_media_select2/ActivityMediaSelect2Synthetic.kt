// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_media_select2 (publish module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_media_select2

import android.app.Activity
import android.widget.FrameLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.velberix.island.publish.R

val Activity.top_bar: QMUITopBar get() = findViewById(R.id.top_bar)
val Activity.container: FrameLayout get() = findViewById(R.id.container)
