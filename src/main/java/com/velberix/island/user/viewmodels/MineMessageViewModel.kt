package com.velberix.island.user.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.galbelix.account.export.services.AccountServiceLocator
import com.velberix.island.user.export.viewmodels.AbsMineMessageViewModel
import com.velberix.island.user.net_service.UserFeedService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The signed-in user's unread counts, from GET /api/v1/notice/unReadCnt: replies (commentCount)
 * and likes (likeCount), which the main screen adds up on the mine tab, and new fans
 * (noticeCount); and unread feedback replies from GET /api/v4/feedback/unread/count
 * (feedbackCount), the mine page's feedback dot. Signed out, every count is 0.
 */
class MineMessageViewModel : AbsMineMessageViewModel() {

    val feedbackCount = MutableLiveData<Int>()

    private val requests = CompositeDisposable()

    override fun refreshCounts(context: Context) {
        if (AccountServiceLocator.accountService?.isLogin() != true) {
            commentCount.value = 0
            likeCount.value = 0
            noticeCount.value = 0
            feedbackCount.value = 0
            return
        }
        // A failed request keeps the counts last shown.
        requests.add(UserFeedService.getService().unReadMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ base ->
                    val unread = base.data
                    if (base.status == 200 && unread != null) {
                        commentCount.value = unread.replyCount
                        likeCount.value = unread.likeCount
                        noticeCount.value = unread.fansCount
                    }
                }, { it.printStackTrace() }))
        requests.add(UserFeedService.getService().feedbackUnreadMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ base ->
                    if (base.status == 200) {
                        feedbackCount.value = base.data ?: 0
                    }
                }, { it.printStackTrace() }))
    }

    override fun onCleared() {
        requests.clear()
    }
}
