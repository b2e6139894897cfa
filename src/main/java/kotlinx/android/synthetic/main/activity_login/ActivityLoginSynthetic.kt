// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_login (account module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.TextView
import com.galbelix.account.R

val Activity.tv_login_desc: TextView get() = findViewById(R.id.tv_login_desc)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
val Activity.btn_login: TextView get() = findViewById(R.id.btn_login)
val Activity.btn_phone_login: TextView get() = findViewById(R.id.btn_phone_login)
val Activity.tv_privacy: TextView get() = findViewById(R.id.tv_privacy)
val Activity.tv_user_protocol: TextView get() = findViewById(R.id.tv_user_protocol)
