// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_message_list (user module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_message_list

import android.app.Activity
import android.view.View
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.velberix.island.user.R

val Activity.top_bar: View get() = findViewById(R.id.top_bar)
val Activity.view_pager: CommonViewPager get() = findViewById(R.id.view_pager)
val Activity.sliding_tab: SlidingTabLayout get() = findViewById(R.id.sliding_tab)
