// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_island_detail (feed module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_island_detail

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.velberix.island.feed.R
import com.velberix.island.feed.view.IslandDetailTopView

val Activity.list_layout: CommonRecyclerLayout get() = findViewById(R.id.list_layout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.topView_expand: IslandDetailTopView get() = findViewById(R.id.topView_expand)
