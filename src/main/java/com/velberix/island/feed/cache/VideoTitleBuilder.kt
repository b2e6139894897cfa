/*
 * Builds a TextView title that starts with a short tag badge when the video has a tag, and is the
 * plain title otherwise. The badge colour comes from a JSON map in app preferences, keyed by tag.
 */
package com.velberix.island.feed.cache

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonres.widget.RoundBackgroundSpan
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

object VideoTitleBuilder {

    fun TextView.titleWithTag(video: Video): SpannableString {
        val tagStr = video.operaTags
        if (tagStr.isNullOrEmpty()) return SpannableString(video.title)

        // The tag is cut to at most 5 chars, so "ABCDEFG" becomes "ABCDE".
        val tag = tagStr.substring(0, tagStr.length.coerceAtMost(5))

        val tagSpan = SpannableString(tag)
        // Badge text is white, at 70% of this TextView's text size, over the looked-up colour.
        tagSpan.setSpan(
            RoundBackgroundSpan(
                Color.parseColor(getTagColor(video)),
                Color.WHITE,
                ScreenUtils.dp2px(24f),
                textSize * 0.7f,
                ScreenUtils.dp2px(6f),
                ScreenUtils.dp2px(5f)
            ),
            0,
            tagSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Bold text gets a two-space gap, other text four.
        val spaceStr = if (typeface?.isBold == true) "  " else "    "
        return SpannableString(TextUtils.concat(tagSpan, spaceStr, video.title))
    }

    private fun getTagColor(video: Video): String {
        val map: Map<String, String>? = GsonUtils.fromJson(
            AppPrefs.getVideoTagColor(),
            object : TypeToken<HashMap<String, String>>() {}.type
        )
        // Looks up the full tag, not the cut one; a missing map or key gives the fallback colour
        // string.
        return map?.get(video.operaTags ?: "") ?: "#268AFF"
    }

}
