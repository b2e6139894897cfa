// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_privacy (setting module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import com.galbelix.commonres.widget.SwitchButton
import com.qmuiteam.qmui.widget.QMUITopBar
import com.velberix.island.setting.R

val Activity.top_bar: QMUITopBar get() = findViewById(R.id.top_bar)
val Activity.switchButton: SwitchButton get() = findViewById(R.id.switchButton)
