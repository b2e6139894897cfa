// Hand-written stand-in for what the kotlin-android-extensions plugin generated for the layout
// activity_phone_bind (account module): one findViewById per view id the activity reads.
package kotlinx.android.synthetic.main.activity_phone_bind

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.galbelix.account.R
import com.galbelix.commonres.widget.shape.ShapeTextView

val Activity.iv_black: ImageView get() = findViewById(R.id.iv_black)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_subtitle: TextView get() = findViewById(R.id.tv_subtitle)
val Activity.group_phone_et: Group get() = findViewById(R.id.group_phone_et)
val Activity.et_phone_num: EditText get() = findViewById(R.id.et_phone_num)
val Activity.tv_phone_num: TextView get() = findViewById(R.id.tv_phone_num)
val Activity.tv_phone_get_code: ShapeTextView get() = findViewById(R.id.tv_phone_get_code)
val Activity.tv_skip: TextView get() = findViewById(R.id.tv_skip)
