/*
 * Drives a follow feed list on top of InfoStreamPresenter. On resume, flags set by callers decide
 * whether to reload the whole list, refetch only the header of followed islands and friends, or do
 * nothing. Reloads run through resetLoadingState with SimpleListMerger, and onLoadComplete puts
 * MergeableListMerger back after each load. The header is fetched from followDataSource on an io
 * thread and applied on the main thread, where it replaces or inserts the first row and rewrites
 * the message of EmptyViewObject rows. Most methods first offer the call to PatchProxy and return
 * early if a patch handles it.
 */
package com.velberix.island.feed.follow

import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.EmptyModel
import com.velberix.island.feed.stream.FollowFeedRepository
import com.velberix.island.feed.vo.EmptyViewObject
import com.velberix.island.feed.vo.IslandGroupViewObject
import com.velberix.island.user.export.model.FocusDataEntity
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.b.ListMerger
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.galbelix.feedlist.info_stream_architecutre.b.SimpleListMerger
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * @Desc 关注 FollowFeedPresenter
 */
open class FollowFeedPresenter(view: InfoStreamContract.InfoStreamView?,
                          private val followDataSource: FollowFeedRepository,
                          refreshStrategy: ListMerger)
    : InfoStreamPresenter(view, followDataSource, refreshStrategy) {

    /**
     * Set through setFollowChanged. onResume clears it only in the branch that acts on it, so a
     * change made before the first load is kept until later.
     */
    private var followChanged = false
    /**
     * Only resetLoadingState clears this, so it stays set until a full reload has been started.
     */
    private var emptyStateNeeded = false
    /**
     * One-shot flag: onResume clears it before reloading, so one setForceRefresh(true) leads to
     * one reload.
     */
    private var forceRefresh = false
    /**
     * Stays true until the first loadPage call. While it is true, onResume ignores
     * emptyStateNeeded and followChanged, because no page has loaded yet.
     */
    private var initialLoad = true

    fun setFollowChanged(changed: Boolean) {
        followChanged = changed
    }

    fun setEmptyStateNeeded(needed: Boolean) {
        emptyStateNeeded = needed
    }

    fun setForceRefresh(refresh: Boolean) {
        forceRefresh = refresh
    }

    override fun onResume() {
        AppMethodBeat.i(13287)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1297, arrayOf<Class<*>>(), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13287)
            return
        }

        // The branches are checked in priority order. forceRefresh applies even before the first
        // load, while the other two flags only take effect after loadPage has run.
        if (forceRefresh) {
            forceRefresh = false
            tryLoad(true)
        } else if (!initialLoad && emptyStateNeeded) {
            resetLoadingState()
        } else if (!initialLoad && followChanged) {
            val viewObjects: List<ViewObject<*>>? = view?.getItems()
            // With no rows there is nothing to attach a header to, so a full reload is used
            // instead of refetching the header.
            if (viewObjects == null || viewObjects.isEmpty()) {
                resetLoadingState()
            } else {
                subscribeFocusData()
            }
            // Cleared on both paths, so the same follow change is not handled again on the next
            // resume.
            followChanged = false
        }

        AppMethodBeat.o(13287)
    }

    override fun loadPage(loadType: InfoStreamContract.LoadType?) {
        AppMethodBeat.i(13288)

        val patchResult = PatchProxy.proxy(arrayOf<Any?>(loadType), this, patchRedirect8, false, 1298,
                arrayOf<Class<*>>(InfoStreamContract.LoadType::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13288)
            return
        }

        super.loadPage(loadType)
        // Set after super.loadPage returns, so onResume's flag branches take effect from the next
        // resume on.
        initialLoad = false

        AppMethodBeat.o(13288)
    }

    override fun onLoadComplete() {
        AppMethodBeat.i(13289)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1299, arrayOf<Class<*>>(), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13289)
            return
        }

        super.onLoadComplete()
        // A list that is empty, or that ends in an empty or group row, has no feed content to page
        // through, so load-more is turned off.
        if (refreshIfExpired()) {
            disableLoadMore()
        } else {
            enableLoadMore()
        }
        if (view?.isLoading() == false) {
            view?.setFooterState(3)
        }
        // Runs after every completed load and undoes the SimpleListMerger that resetLoadingState
        // installs for a reload.
        updatePageStrategy(MergeableListMerger())

        AppMethodBeat.o(13289)
    }

    /**
     * Returns true when the list has no rows or its last row is an EmptyViewObject or
     * IslandGroupViewObject. For example, rows [group, empty] give true, while [group, row of
     * another type] give false.
     */
    fun refreshIfExpired(): Boolean {
        AppMethodBeat.i(13290)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1300, arrayOf<Class<*>>(), Boolean::class.javaPrimitiveType)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13290)
            return patchResult.result as Boolean
        }

        val viewObjects: List<ViewObject<*>>? = view?.getItems()
        if (viewObjects == null || viewObjects.isEmpty()) {
            AppMethodBeat.o(13290)
            return true
        }
        val nodata = ((viewObjects[viewObjects.size - 1]) is EmptyViewObject)
                || ((viewObjects[viewObjects.size - 1]) is IslandGroupViewObject)
        AppMethodBeat.o(13290)
        return nodata
    }

    /**
     * Returns true for an empty list, for a logged-out user, or when any row is an
     * EmptyViewObject. It returns false only when the list has rows, none of them is an
     * EmptyViewObject, and the user is logged in or there is no account service.
     */
    fun onRemoteComplete(): Boolean {
        AppMethodBeat.i(13291)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1301, arrayOf<Class<*>>(), Boolean::class.javaPrimitiveType)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13291)
            return patchResult.result as Boolean
        }

        val viewObjects = view?.getItems()
        if (viewObjects == null || viewObjects.isEmpty()) {
            AppMethodBeat.o(13291)
            return true
        }
        val accountService = AccountServiceLocator.getAccountService()
        // A missing account service is handled the same way as a logged-in user.
        if (accountService == null || accountService.isLogin()) {
            for (obj in viewObjects) {
                if (obj is EmptyViewObject) {
                    AppMethodBeat.o(13291)
                    return true
                }
            }
            AppMethodBeat.o(13291)
            return false
        }
        AppMethodBeat.o(13291)
        return true
    }

    /**
     * Brings the list in line with a follow change for userInfo: it may drop that author's videos,
     * update the matching user row, and reload the list if nothing useful is left.
     */
    fun updateUserFollowState(userInfo: UserInfo, followed: Boolean) {
        AppMethodBeat.i(13292)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(userInfo, (if (followed) 1 else 0).toByte()), this, patchRedirect8, false, 1303, arrayOf<Class<*>?>(UserInfo::class.java, Boolean::class.javaPrimitiveType), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13292)
            return
        }

        // The loop runs over a copy, so rows can be removed from the live list while it iterates.
        val viewObjects = view?.getItems()?.toList()
        viewObjects?.forEach { viewObject ->
            if (!userInfo.followedBy
                    && viewObject.getData() is Video
                    && (viewObject.getData() as Video).authorInfo?.userId == userInfo.userId) {
                // While userInfo.followedBy is false, each Video row by that author is removed,
                // with one setItems call per removed row.
                view?.setItems(view!!.getItems().apply { remove(viewObject) }, true)
            }
            if (!followed
                    && viewObject.getData() is UserInfo
                    && (viewObject.getData() as UserInfo).userId == userInfo.userId) {
                (viewObject.getData() as UserInfo).followedBy = userInfo.followedBy
                // When followed is false, the matching UserInfo row takes userInfo.followedBy and
                // is redrawn in place at its current index.
                view?.setItem(view!!.getItems().indexOf(viewObject), viewObject)
            }
        }
        // After an unfollow, a list that is empty or ends in an empty or group row gets a full
        // reload.
        if (!followed) {
            val list = view?.getItems()
            if (list == null || list.isEmpty() || refreshIfExpired()) {
                resetLoadingState()
            }
        }
        AppMethodBeat.o(13292)
    }


    /**
     * Performs a full reload. SimpleListMerger is set before tryLoad(true) so that this load uses
     * it; onLoadComplete restores MergeableListMerger afterwards. Only then is emptyStateNeeded
     * cleared.
     */
    private fun resetLoadingState() {
        AppMethodBeat.i(13293)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1304, arrayOf<Class<*>>(), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13293)
            return
        }

        updatePageStrategy(SimpleListMerger())
        tryLoad(true)
        emptyStateNeeded = false

        AppMethodBeat.o(13293)
    }

    private fun subscribeFocusData() {
        AppMethodBeat.i(13294)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1305, arrayOf<Class<*>>(), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13294)
            return
        }

        // Logged-out users, and cases with no account service, get no header fetch.
        val accountService = AccountServiceLocator.getAccountService()
        if (accountService == null || !accountService.isLogin()) {
            AppMethodBeat.o(13294)
            return
        }
        // A null observable means there is nothing to fetch, and the method ends quietly.
        val focusDataObservable = followDataSource.fetchFriendIslandData()
        if (focusDataObservable != null) {
            // Fetched on an io thread and delivered on the main thread, because applyFocusData
            // changes the view. takeUntil ends the stream once refreshSubject emits, and errors
            // only print a stack trace.
            focusDataObservable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).takeUntil(refreshSubject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ focusDataEntity ->
                        applyFocusData(focusDataEntity)
                    }, ErrorLoggingConsumer)
        }

        AppMethodBeat.o(13294)
    }

    private fun applyFocusData(data: FocusDataEntity) {
        AppMethodBeat.i(13295)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(data), this, patchRedirect8, false, 1306, arrayOf<Class<*>>(FocusDataEntity::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13295)
            return
        }

        // view must be set here, since view!! is dereferenced. The converted row is built even
        // when an existing header is updated instead of inserted.
        val focusViewObject: ViewObject<*> = itemConverterRegistry.convert(data, view!!.getContext(), viewCreatorRegistry)
        val viewObjects = view?.getItems()
        // An IslandGroupViewObject already at the top is updated in place, so repeated refreshes
        // do not stack headers. Otherwise the new row is inserted at index 0.
        if (viewObjects?.size ?: 0 > 0 && viewObjects?.get(0) is IslandGroupViewObject) {
            (viewObjects!!.get(0) as IslandGroupViewObject).setData(data)
        } else {
            view?.insertItem(0, focusViewObject)
        }

        val userIslandData = data.islandData
        // A null islandData or island list counts as no followed islands, and friendData is
        // treated the same way below.
        val hasFollowedIsland = !userIslandData?.islandList.isNullOrEmpty()

        val friendRelationData = data.friendData
        val hasFollowedPerson = !friendRelationData?.userList.isNullOrEmpty()

        updateEmptyHint(hasFollowedIsland, hasFollowedPerson)

        AppMethodBeat.o(13295)
    }

    fun clearLoadingState() {
        AppMethodBeat.i(13296)

        val patchResult = PatchProxy.proxy(arrayOf<Any>(), this, patchRedirect8, false, 1307, arrayOf<Class<*>>(), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13296)
            return
        }

        // The message type follows the tab chosen in FeedPreferences: "person" when friends are
        // selected, "island" otherwise.
        val type = if (FeedPreferences.isFocusFriendSelected()) "person" else "island"
        // Each ?. lets a missing user service or a null stream skip the call. Results go to
        // EmptyModelConsumer, and errors go through FunctionConsumer and only print a stack trace.
        UserServiceProvider.getUserService()?.resetFollowMessage(type)
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.takeUntil(refreshSubject)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(EmptyModelConsumer, FunctionConsumer(PrintStackTraceFunction))

        AppMethodBeat.o(13296)
    }

    private fun updateEmptyHint(hasFollowedIsland: Boolean, hasFollowedPerson: Boolean) {
        AppMethodBeat.i(13297)

        val patchResult = PatchProxy.proxy(arrayOf<Any>((if (hasFollowedIsland) 1 else 0).toByte(), (if (hasFollowedPerson) 1 else 0).toByte()), this, patchRedirect8, false, 1308, arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType), Void.TYPE)
        if (patchResult.isSupported) {
            AppMethodBeat.o(13297)
            return
        }

        val viewObjects = view?.getItems()
        if (viewObjects != null) {
            for (viewObject in viewObjects) {
                if (viewObject is EmptyViewObject) {
                    // Each EmptyViewObject row is cast to EmptyModel data; data of any other type
                    // would throw ClassCastException.
                    val empty = viewObject.getData() as EmptyModel
                    // Islands but no people gives the people hint, and neither gives the no-data
                    // hint. Whenever people are followed, the current message is kept.
                    val emptyMsg = when {
                        (hasFollowedIsland && !hasFollowedPerson) ->
                            AppContext.getInstance().getString(R.string.no_follow_people_hint)
                        (!hasFollowedIsland && !hasFollowedPerson) ->
                            AppContext.getInstance().getString(R.string.no_follow_data_hint)
                        else -> {
                            empty.emptyMsg
                        }
                    }
                    empty.emptyMsg = emptyMsg
                    // empty is the row's own data object, so the new message is already in place.
                    viewObject.notifyChanged()
                }
            }
        }

        AppMethodBeat.o(13297)
    }

    companion object {
        /**
         * Patch hook shared by all instances and passed to every PatchProxy.proxy call in this
         * class.
         */
        @JvmField
        var patchRedirect8: ChangeQuickRedirect? = null
    }
}
