/*
 * Shows a user's collected videos as a feed list and keeps it in step with collect and uncollect
 * actions. getObservable requests collection pages with mUserId and after, checks each response's
 * status and unwraps its data. On the owner's own page, a long press opens a sheet whose delete
 * item toggles the video's collect state through the user service and updates the cached count and
 * insert position. It then posts the video on the video_collect_result bus, where the observer set
 * up in initLiveDataEventBus reloads the list or removes the item. A tab re-click lets the owner
 * flip whether the collection is hidden, and a login consumer, registered in onViewCreated and
 * unregistered in onDestroy, reloads the list for the newly logged-in user. Most methods first ask
 * PatchProxy whether a patch handles the call and run their own body only when it does not.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.router.UserServiceProvider
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.net_service.UserFeedService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.sankuai.waimai.router.common.DefaultUriRequest
import io.reactivex.Observable
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.coroutines.launch

class UserCollectionListFragment : UserVideoFeedListFragment() {

    companion object {
        // Hot-patch redirect consulted by every PatchProxy call in this class.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        // Unwraps the payload of each collection list response.
        @JvmStatic
        private val DataExtractor =
            Function<ModelBase<MyVideoList>, MyVideoList> { videoFeedList ->
                AppMethodBeat.i(16341)
                // When a patch supports id 3825, its result replaces the extraction entirely.
                val patchProxyResult =
                    PatchProxy.proxy(arrayOf(videoFeedList), this, changeQuickRedirect, false, 3825,
                            arrayOf(ModelBase::class.java), MyVideoList::class.java)
                // A response with null data maps to an empty MyVideoList, because an RxJava 2 map
                // function may not return null.
                val data = if (patchProxyResult.isSupported) patchProxyResult.result as MyVideoList
                else videoFeedList.data ?: MyVideoList()
                AppMethodBeat.o(16341)
                data
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppMethodBeat.i(16319)
        // When a patch handles this call, the whole body is skipped, including super.onViewCreated
        // and both registrations below.
        if (!PatchProxy.proxy(arrayOf(view, savedInstanceState), this, changeQuickRedirect, false, 3810,
                        arrayOf(View::class.java, Bundle::class.java), Void.TYPE).isSupported) {
            // Long presses on user feed items are routed to showCollectDeleteDialog with the
            // pressed Video and its view object.
            actionDelegateProvider.register(R.id.vo_action_user_feed_item_long_click, Video::class.java,
                    this::showCollectDeleteDialog)
            // The consumer is removed again in onDestroy; with no account service nothing is
            // registered, and logins never reload this list.
            AccountServiceLocator.instance.getAccountService()?.registerLoginConsumer(loginConsumer)
            super.onViewCreated(view, savedInstanceState)
        }
        AppMethodBeat.o(16319)
    }

    override fun getObservable(): Observable<MyVideoList> {
        AppMethodBeat.i(16320)
        val patchProxyResult =
            PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3811, arrayOf(),
                    Observable::class.java)
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as Observable<MyVideoList>
            AppMethodBeat.o(16320)
            return result
        } else {
            // Requests the collection page for mUserId starting at the cursor after. doOnNext
            // hands each response's status to checkLoadError before map(DataExtractor) strips the
            // wrapper, so the status is still checked when the data is null.
            val result =
                UserFeedService.instance.getCollectionList(mUserId, after).doOnNext { modelBase ->
                    AppMethodBeat.i(16339)
                    if (!PatchProxy.proxy(arrayOf(modelBase),
                                    this, changeQuickRedirect, false, 3824,
                                    arrayOf(ModelBase::class.java), Void.TYPE).isSupported) {
                        checkLoadError(modelBase.status)
                    }
                    AppMethodBeat.o(16339)
                }.map(DataExtractor)
            AppMethodBeat.o(16320)
            return result
        }
    }

    override fun getEmptyMsgResId(): Int {
        AppMethodBeat.i(16321)
        val patchProxyResult =
            PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3812, arrayOf(),
                    Int::class.java)
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as Int
            AppMethodBeat.o(16321)
            return result
        } else {
            // The owner's page and another user's page get different empty-list texts.
            val result =
                if (isMinePage) R.string.empty_tip_collect_me else R.string.empty_tip_collect_others
            AppMethodBeat.o(16321)
            return result
        }
    }

    override fun needInterceptEnterFlow(viewObject: ViewObject<*>): Boolean {
        AppMethodBeat.i(16322)
        val patchProxyResult =
            PatchProxy.proxy(arrayOf(viewObject), this, changeQuickRedirect, false, 3813,
                    arrayOf(ViewObject::class.java), Boolean::class.java)
        if (patchProxyResult.isSupported) {
            val result = patchProxyResult.result as Boolean
            AppMethodBeat.o(16322)
            return result
        } else {
            // Without a patch this always returns false, so no item is intercepted here.
            AppMethodBeat.o(16322)
            return false
        }
    }

    override fun initLiveDataEventBus() {
        AppMethodBeat.i(16323)
        // Inverted check: a supported patch returns early, skipping both
        // super.initLiveDataEventBus and the collect observer.
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3814, arrayOf(),
                        Void.TYPE).isSupported) {
            AppMethodBeat.o(16323)
            return
        } else {
            super.initLiveDataEventBus()
            // Observes the same video_collect_result key that handleCollect posts to. The observer
            // is bound to this fragment's lifecycle, so it stops receiving once the fragment is
            // destroyed.
            LiveEventBus.get<Video>("video_collect_result", Video::class.java)
                    .observe(this, Observer { video ->
                        AppMethodBeat.i(16350)
                        if (!PatchProxy.proxy(arrayOf(video), this, changeQuickRedirect, false, 3832,
                                        arrayOf(Video::class.java), Void.TYPE).isSupported) {
                            // A new collection reloads the whole list. A removal takes the
                            // matching item out of the list.
                            if (video.isCollect) {
                                getDetailListInfo()
                            } else {
                                // The item is found by equality between the adapter's view objects
                                // and a fresh one built from the event's video, so removal depends
                                // on ViewObject equality. With no adapter or no match the index is
                                // -1 and nothing is removed.
                                val index = commonRecyclerLayout.adapter?.getViewObjects()
                                        ?.indexOf(
                                                viewObjectProvider.createViewObject(
                                                        video, context,
                                                        actionDelegateProvider
                                                )
                                        ) ?: -1
                                if (index >= 0) {
                                    commonRecyclerLayout.adapter?.removeViewObject(commonRecyclerLayout.adapter.getViewObject(index))
                                }
                                // The cache entry is dropped whether or not the item was found in
                                // the adapter.
                                UserVideoCache.removeCollectedVideo(userInfo, video.videoId)
                            }
                        }
                        AppMethodBeat.o(16350)
                    })
            AppMethodBeat.o(16323)
            return
        }
    }

    private fun handleCollect(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16324)
        if (!PatchProxy.proxy(arrayOf(context, position, video, viewObject),
                        this, changeQuickRedirect, false, 3815,
                        arrayOf(Context::class.java, Int::class.java, Video::class.java,
                                ViewObject::class.java), Void.TYPE).isSupported) {
            // The request runs in mainScope, so the toast and state updates happen after the
            // suspend call returns. A null user service gives a null result, which is handled as a
            // failure.
            mainScope.launch {
                AppMethodBeat.i(16343)
                // The new state is the opposite of the current one; from the delete sheet, a
                // collected video (isCollect true) becomes false, that is, an uncollect.
                val isCollect = !video.isCollect
                val result = UserServiceProvider.userService?.collectVideo(isCollect, video.videoId)
                // Only an explicit true in the first value counts as success.
                if (result?.first == true) {
                    // success
                    video.isCollect = isCollect
                    val message = if (isCollect) {
                        // The insert position follows the count: with announceCollectionCnt 5 it
                        // becomes 6 after a collect and 4 after an uncollect; a null userInfo or
                        // count is read as 0, giving 1 or -1.
                        UserVideoCache.insertPosition = (userInfo?.announceCollectionCnt ?: 0L) + 1
                        AppContext.getContext().getString(R.string.collect_success)
                    } else {
                        UserVideoCache.insertPosition = (userInfo?.announceCollectionCnt ?: 0L) - 1
                        AppContext.getContext().getString(R.string.collect_delete_success)
                    }
                    ToastUtils.showText(message)
                    // With a count of 5, a collect stores 6 and an uncollect stores 4. A null
                    // count is stored as 0, and with a null userInfo the assignment does not
                    // happen.
                    userInfo?.announceCollectionCnt = userInfo?.announceCollectionCnt?.plus(
                            if (isCollect) 1 else -1
                    ) ?: 0
                    VideoTracker.trackVideoOperate(
                            video, "", if (isCollect) "collection" else "uncollection"
                    )
                    // Posting the video makes the observer in initLiveDataEventBus reload the list
                    // or remove the item, so this method never touches the adapter itself.
                    LiveEventBus.get<Video>("video_collect_result", Video::class.java).post(video)
                } else {
                    // The service's message is shown when there is one; a null result or message
                    // falls back to collect_fail.
                    ToastUtils.showText(result?.second ?: AppContext.getContext().getString(R.string.collect_fail))
                }
                AppMethodBeat.o(16343)
            }
        }
        AppMethodBeat.o(16324)
    }

    private fun showCollectDeleteDialog(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16325)
        if(!PatchProxy.proxy(arrayOf(context, position, video, viewObject),
                this, changeQuickRedirect, false, 3816,
                        arrayOf(Context::class.java, Int::class.java, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported){
            // Only the owner's own collection offers deletion; on other users' pages a long press
            // does nothing.
            if(!isMinePage) {
                AppMethodBeat.o(16325)
                return
            }

            // The single item is tagged "1", which the click listener checks before toggling.
            QMUIBottomSheet.BottomListSheetBuilder(context)
                .addItem(context.getString(R.string.collect_delete), "1")
                .setOnSheetItemClickListener { dialog, itemView, itemPosition, tag ->
                    AppMethodBeat.i(16357)
                    if (!PatchProxy.proxy(
                            arrayOf(dialog, itemView, itemPosition, tag),
                            this,
                            changeQuickRedirect,
                            false,
                            3836,
                            arrayOf(
                                QMUIBottomSheet::class.java,
                                View::class.java,
                                Integer.TYPE,
                                String::class.java
                            ),
                            Void.TYPE
                        ).isSupported
                    ) {
                        if (tag == "1") {
                            handleCollect(context, position, video, viewObject)
                        }
                        // The sheet is dismissed after any tapped item, whatever its tag.
                        dialog.dismiss()
                    }
                    AppMethodBeat.o(16357)
                }
                .build()
                .show()
        }
        AppMethodBeat.o(16325)
    }

    fun onTabReClicked(callback: ((Boolean) -> Unit)?) {
        AppMethodBeat.i(16326)
        if (!PatchProxy.proxy(
                arrayOf(callback),
                this,
                changeQuickRedirect,
                false,
                3817,
                arrayOf((Function1::class.java)),
                Void.TYPE
            ).isSupported
        ) {
            // The dialog opens only when the viewed user's id equals the logged-in account's id;
            // two null ids also compare equal.
            if (userInfo?.userId == AccountServiceLocator.instance.getAccountService()?.getUser()?.userId) {
                showCollectHideDialog(callback)
            }
        }
        AppMethodBeat.o(16326)
    }

    private fun showCollectHideDialog(callback: ((Boolean) -> Unit)?) {
        AppMethodBeat.i(16327)
        if (!PatchProxy.proxy(arrayOf(callback), this, changeQuickRedirect, false, 3818,
                        arrayOf(Function1::class.java), Void.TYPE).isSupported) {
            val builder = QMUIDialog.MessageDialogBuilder(context)
            // Title and message both follow isCollectHide: true asks about showing the collection,
            // and false or null asks about hiding it.
            builder.setTitle(getString(if (userInfo?.isCollectHide == true) R.string.collect_show_dialog_title else R.string.collect_hide_dialog_title))
                    .setMessage(getString(if (userInfo?.isCollectHide == true) R.string.collect_show_dialog_message else
                        R.string.collect_hide_dialog_message))
                    .addAction(getString(R.string.cancel), DismissDialogListener)
                    .addAction(
                            getString(R.string.confirm),
                            object : QMUIDialogAction.ActionListener {
                                override fun onClick(dialog: QMUIDialog, index: Int) {
                                    AppMethodBeat.i(16360)
                                    if (!PatchProxy.proxy(
                                            arrayOf(dialog, index),
                                            this,
                                            changeQuickRedirect,
                                            false,
                                            3838,
                                            arrayOf(
                                                QMUIDialog::class.java,
                                                Integer.TYPE
                                            ),
                                            Void.TYPE
                                        ).isSupported
                                    ) {
                                        // The dialog closes as soon as the request starts, before
                                        // its result is known, since hideCollect only launches a
                                        // coroutine.
                                        hideCollect(callback)
                                        dialog.dismiss()
                                    }
                                    AppMethodBeat.o(16360)
                                }
                            }
                    ).show()
        }
        AppMethodBeat.o(16327)
    }

    private fun hideCollect(callback: ((Boolean) -> Unit)?) {
        AppMethodBeat.i(16328)
        if (!PatchProxy.proxy(arrayOf(callback), this, changeQuickRedirect, false, 3819,
                        arrayOf(Function1::class.java), Void.TYPE).isSupported) {
            mainScope.launch {
                AppMethodBeat.i(16346)
                // A null hidden state counts as not hidden, so the request asks to hide the
                // collection.
                val needHide = userInfo?.isCollectHide != true
                // A null user service gives a null result, which is handled as a failure below.
                val result = UserServiceProvider.userService?.hideCollection(needHide)
                if (result?.first == true) {
                    // The local flag and the callback change only after the service accepts. The
                    // callback receives the new hidden state, for example true after hiding.
                    userInfo?.isCollectHide = needHide
                    callback?.invoke(needHide)
                } else {
                    ToastUtils.showText(result?.second ?: AppContext.getContext().getString(R.string.collect_fail))
                }
                AppMethodBeat.o(16346)
            }
        }

        AppMethodBeat.o(16328)
    }

    override fun buildBundle(video: Video, i: Int, request: DefaultUriRequest) {
        AppMethodBeat.i(16329)
        if (!PatchProxy.proxy(arrayOf(video, i, request), this, changeQuickRedirect, false, 3820,
                        arrayOf(Video::class.java, Integer.TYPE, DefaultUriRequest::class.java),
                        Void.TYPE).isSupported) {
            // Every request from this list gets these two extras, whichever action opened it.
            request.putExtra("data_type", 2)
            request.putExtra("myVideoType", "collect")

            // A tap on the comment part also asks the detail page to open on its comment tab with
            // comments shown.
            if (i == R.id.vo_action_user_feed_enter_flow_comment_part) {
                request.putExtra("open_video_detail_tab", "comment")
                request.putExtra("open_comment", true)
            }
            // The click is tracked under the fixed title from getFragmentTitle.
            VideoTracker.trackVideoClick(video, fragmentTitle)
        }
        AppMethodBeat.o(16329)
    }

    /**
     * Shared listener for the cancel button; as a nested object it holds no reference to the
     * fragment.
     */
    private object DismissDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            AppMethodBeat.i(16358)
            if (!PatchProxy.proxy(arrayOf(dialog, index), this, changeQuickRedirect, false, 3837,
                            arrayOf(QMUIDialog::class.java, Int::class.java), Void.TYPE).isSupported) {
                dialog.dismiss()
            }
            AppMethodBeat.o(16358)
        }
    }

    /**
     * Runs on each login result; a failed login changes nothing.
     */
    private val loginConsumer = Consumer<Boolean> { success ->
        AppMethodBeat.i(16352)
        if (!PatchProxy.proxy(arrayOf(success), this, changeQuickRedirect, false, 3833,
                        arrayOf(Boolean::class.javaObjectType), Void.TYPE).isSupported) {
            if (success) {
                val userId = AccountServiceLocator.instance.getAccountService()?.getUser()?.userId
                // Switches the list to the logged-in account and reloads through
                // getDetailListInfo. A null account service or user sets mUserId to null.
                mUserId = userId
                getDetailListInfo()
            }
        }
        AppMethodBeat.o(16352)
    }

    override fun getFragmentTitle(): String {
        // Fixed title, also passed to click tracking in buildBundle.
        return "我的收藏"
    }

    override fun getType(): String {
        // Type key for this list, the same value as the myVideoType extra set in buildBundle.
        return "collect"
    }

    override fun onDestroy() {
        AppMethodBeat.i(16330)
        if (!PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 3821, arrayOf(),
                        Void.TYPE).isSupported) {
            // Unregisters the login consumer after super.onDestroy; when a patch supports this
            // call, neither step runs.
            super.onDestroy()
            AccountServiceLocator.instance.getAccountService()?.unregisterLoginConsumer(loginConsumer)
        }
        AppMethodBeat.o(16330)
    }

    override fun onDestroyView() {
        AppMethodBeat.i(16337)
        // Only forwards to super between tracing marks, with no patch check.
        super.onDestroyView()
        AppMethodBeat.o(16337)
    }
}
