/*
 * A ViewModel backs a paged list of users. It asks UserRelationRepository for pages of UserInfo,
 * turns each one into a list item wired to ObjectActionRouter, and exposes the list, a loading
 * flag, a page state and a footer state as LiveData. refreshUsers replaces the list and
 * loadMoreUsers appends to it. After each non-null fetch, both derive the footer and page state
 * from the repository's hasMore and failed flags. Follow and item-click actions registered in init
 * come back through the router into onFollowClicked and onUserItemClicked.
 */
package com.velberix.island.user.viewmodels

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserActivity
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.feed.UserRelationRepository
import com.velberix.island.user.vo.UserFollowListItemViewObject
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.logger.Logger
import kotlinx.coroutines.launch

/**
 * Provide data for displaying liked user list.
 *
 */
class LikedUserListViewModel(private val likeListRepository: UserRelationRepository) : ViewModel() {
    /**
     * Only UserInfo has a converter registered here. When convert yields null, createViewObjects
     * logs the item and leaves it out of the list.
     */
    private var itemAdapter = ItemConverterRegistry()
    /**
     * Passed as the factory to every created item. Actions the items raise are dispatched by
     * action id and data type to the handlers registered in init.
     */
    private val viewObjectFactory = ObjectActionRouter()

    val viewObjects = MutableLiveData<List<ViewObject<*>>>().apply { value = emptyList() }

    val loading = MutableLiveData<Boolean>()

    // Page state: 0 before the first result, 1 normal, 2 failed, 3 empty.
    val viewState = MutableLiveData<Int>()

    val canLoadMore = MutableLiveData<Boolean>().apply { value = true }

    val footerState = MutableLiveData<LoadMoreFooterView.FooterState>()

    /**
     * Set to the one row whose follow state changed, so the UI can rebind just that row instead of
     * the whole list.
     */
    val followItem = MutableLiveData<ViewObject<*>>()

    init {
        itemAdapter.register(UserInfo::class.java, object : ItemListener<UserInfo> {
            override fun createViewObject(item: UserInfo, context: Context, actionResolver: ActionResolver, factory: ViewObjectFactory): ViewObject<*> {
                return createUserItem(item as UserInfo, context, actionResolver, factory)
            }

            private fun createUserItem(item: UserInfo, context: Context, actionResolver: ActionResolver, factory: ViewObjectFactory): UserFollowListItemViewObject {
                return UserFollowListItemViewObject(context, item, actionResolver, factory)
            }
        })

        // Register actions, so we can handle user actions in ViewModel.
        viewObjectFactory.register(R.id.vo_action_user_item_follow, UserInfo::class.java, BindingFunctionAdapter(
                fun(context: Context, position: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
                    onFollowClicked(context, position, userInfo, viewObject)
                }))
        viewObjectFactory.register(R.id.vo_action_user_item_click, UserInfo::class.java, BindingFunctionAdapter(
                fun(context: Context, position: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
                    onUserItemClicked(context, position, userInfo, viewObject)
                }))
        // Stays 0 until the first fetch returns a non-null result and updateFooterState runs.
        viewState.value = 0
    }

    /**
     * If the repository returns null, the old list, footer and page state are kept as they were.
     * The loading flag is cleared in either case.
     */
    fun refreshUsers(context: Context, shouldLoadLocal: Boolean, userId: String) {
        loading.value = true
        viewModelScope.launch {
            val result = likeListRepository.fetchUsers(shouldLoadLocal, userId, loadMore = false)
            if (result != null) {
                updateFooterState(result, false)
                viewObjects.value = createViewObjects(context, result)
            }
            loading.value = false
        }
    }

    /**
     * The current list is copied before appending, so the LiveData receives a new list instance
     * rather than a list changed in place.
     */
    fun loadMoreUsers(context: Context, shouldLoadLocal: Boolean, userId: String) {
        viewModelScope.launch {
            val result = likeListRepository.fetchUsersPage(shouldLoadLocal, userId)
            if (result != null) {
                updateFooterState(result, true)
                val list = viewObjects.value?.toMutableList() ?: mutableListOf()
                list.addAll(createViewObjects(context, result))
                viewObjects.value = list
            }
            loading.value = false
        }
    }

    /**
     * The footer checks hasMore first: when it is false the footer shows full even if the page had
     * users. With more pages left, an empty failed page gives error, an empty page without failure
     * gives invisible, and a non-empty page gives idle. For example, a refresh that fails with no
     * results and hasMore true sets error and page state 2. A load-more call always sets page
     * state 1.
     */
    private fun updateFooterState(result: List<UserInfo>, isLoadMore: Boolean) {
        if (!likeListRepository.hasMore) {
            footerState.value = LoadMoreFooterView.FooterState.full
        } else if (result.isEmpty()) {
            footerState.value = if (likeListRepository.failed) LoadMoreFooterView.FooterState.error else LoadMoreFooterView.FooterState.invisible
        } else {
            footerState.value = LoadMoreFooterView.FooterState.idle
        }
        var state = 1
        if (!isLoadMore) {
            if (likeListRepository.failed) {
                state = 2
            } else if (result.isEmpty()) {
                state = 3
            }
        }
        viewState.value = state
    }

    /**
     * Entries that are already view objects pass through unchanged, and a null result gives an
     * empty list.
     */
    private fun createViewObjects(context: Context, result: List<*>?): List<ViewObject<*>> {
        val list = mutableListOf<ViewObject<*>>()
        if (result == null) {
            return list
        }
        for (item in result) {
            if (item is ViewObject<*>) {
                list.add(item)
            } else {
                val vo = itemAdapter.convert(item, context, viewObjectFactory)
                if (vo == null) {
                    Logger.log("Create view object failed, item = $item")
                } else {
                    list.add(vo)
                }
            }
        }
        return list
    }

    private fun onFollowClicked(context: Context, position: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
        // A rapid repeat tap is dropped before any request is sent.
        if (ClickUtils.isFastClick()) {
            return
        }
        viewModelScope.launch {
            val (success, message) = likeListRepository.toggleFollow(userInfo)
            // This is read before the flag is updated, so it holds the intended state. For
            // example, followedBy false gives true, meaning a follow attempt.
            val isFollowed = !userInfo.followedBy
            if (success) {
                userInfo.followedBy = isFollowed
                followItem.value = viewObject
                // The updated user is cached and then posted on the follow_userInfo event bus, so
                // other listeners see the new follow state.
                UserVideoCache.cacheUserInfo(userInfo)

                val cacheFollowEvent = LiveEventBus
                        .get("follow_userInfo", UserInfo::class.java)
                cacheFollowEvent.post(userInfo)
            } else {
                // A non-empty message from the repository takes priority over the generic failure
                // text.
                if (message.isNotEmpty()) {
                    ToastUtils.showText(message)
                } else {
                    showFollowError(isFollowed)
                }
            }
        }
    }

    /**
     * True means an attempted follow failed, and false means an attempted unfollow failed.
     */
    private fun showFollowError(isFollow: Boolean) {
        ToastUtils.showRes(
                if (isFollow) R.string.followed_failed else R.string.unFollowed_failed
        )
    }

    private fun onUserItemClicked(context: Context, position: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        UserActivity.start(context as Activity, userInfo, "")
    }
}
