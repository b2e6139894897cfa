package com.velberix.island.user.export.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The unread counts the main screen shows as tab badges: noticeCount on the follow tab, and
 * commentCount plus likeCount on the mine tab. refreshCounts asks the server again.
 */
abstract class AbsMineMessageViewModel : ViewModel() {

    val noticeCount = MutableLiveData<Int>()

    val likeCount = MutableLiveData<Int>()

    val commentCount = MutableLiveData<Int>()

    abstract fun refreshCounts(context: Context)
}
