// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_bind_phone (account module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_bind_phone

import android.app.Activity
import android.widget.TextView
import com.galbelix.account.R

val Activity.btn_bind_phone: TextView get() = findViewById(R.id.btn_bind_phone)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
