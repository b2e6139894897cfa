// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// layout_video_introduction (feed module): one findViewById per view id the fragment reads.
package kotlinx.android.synthetic.main.layout_video_introduction

import androidx.fragment.app.Fragment
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.velberix.island.feed.R

val Fragment.comment_recycler_layout: CommonRecyclerViewEx get() = requireView().findViewById(R.id.comment_recycler_layout)
