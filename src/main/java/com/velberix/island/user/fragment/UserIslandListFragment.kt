/*
 * Shows the islands a user follows as an info-stream list, keyed by the "userId" fragment
 * argument. createPresenter builds a UserIslandListSource for that id and a presenter that, before
 * every load, registers IslandItemFactory and routes the follow and item-click actions back here.
 * A follow click passes a fast-click guard and a login check, then a network call flips the follow
 * state, patches the IslandInfo in place and redraws its row. A LiveEventBus follow update
 * triggers a full refresh, and an empty result turns the error view into an empty-state message.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.feed.UserIslandListSource
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.b.SimpleListMerger
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.coreutils.ClickUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 用户关注的岛屿列表界面
 */
class UserIslandListFragment : InfoStreamFragmentBase() {

    /**
     * Id of the user whose islands are listed. It is null when the argument is absent, and it
     * drives both isSelf and the empty-state wording.
     */
    private var mUserId: String? = null

    /**
     * Assigned only inside createPresenter, so reading it before that call throws because it is
     * lateinit.
     */
    private lateinit var dataSource: UserIslandListSource

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {

        // Read before super.onCreateView so the id is already set if the base class creates the
        // presenter during view creation.
        mUserId = arguments?.getString("userId")

        return super.onCreateView(inflater, group, bundle)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {

        super.onViewCreated(view, bundle)
        commonRecyclerLayout.setPreload(false)
        // 自定义分隔线
        DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            // If the drawable cannot be resolved, the decoration keeps its default divider instead
            // of failing.
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_list_black_3)?.let {
                setDrawable(it)
            }
        }.let {
            commonRecyclerLayout.commonRecyclerView.addItemDecoration(it)
        }
        // 取消默认empty view的处理
        commonRecyclerLayout.setEmptyViewClickListener(null)
        // The footer is both hidden and disabled, so no footer row appears under the islands.
        commonRecyclerLayout.hideFooter()
        commonRecyclerLayout.setFooterEnable(false)
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {

            override fun onLoadComplete() {

                // Runs after every load, but the base error view is restyled as an empty state
                // only when the adapter holds no rows.
                if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                    // 显示缺省页
                    commonRecyclerLayout.findViewById<View>(R.id.tv_refresh_btn)?.visibility = View.GONE
                    commonRecyclerLayout.findViewById<ImageView>(R.id.iv_error_icon)?.setImageResource(
                        R.drawable.ic_empty_data)
                    commonRecyclerLayout.findViewById<TextView>(R.id.tv_error_tips)?.apply {
                        // Uses the same comparison as isSelf, so the first text appears only when
                        // the listed user is the logged-in user.
                        text = if (mUserId == AccountServiceLocator.getService()?.getUser()?.userId) {
                            "你还没有关注任何岛屿哦~"
                        } else {
                            "Ta还没有关注任何岛屿哦~"
                        }
                    }
                }
            }
        })

        // 监听关注岛屿的变动通知
        LiveEventBus.get("follow_island_update_result", IslandInfo::class.java).observe(viewLifecycleOwner, object : Observer<IslandInfo> {
            override fun onChanged(info: IslandInfo) {
                onIslandUpdated(info)
            }

            // The received island is ignored, and any follow change reloads the whole list as a
            // refresh.
            private fun onIslandUpdated(info: IslandInfo?) {

                // 刷新列表
                infoStreamPresenter?.tryLoad(true)
            }

        })
    }

    override fun createPresenter(c: InfoStreamContract.InfoStreamView?): InfoStreamContract.InfoStreamPresenterApi {

        // Falls back to an empty string when no userId argument was supplied, because the source
        // needs a non-null id.
        val userId = mUserId ?: ""
        val dataSourceLocal = UserIslandListSource(userId).also {
            dataSource = it
        }

        return object : InfoStreamPresenter(c, dataSourceLocal, SimpleListMerger()) {

            /**
             * Registration repeats on every load, refreshes included, and always happens before
             * the base load so binders exist when results become rows.
             */
            override fun loadData(isRefresh: Boolean) {

                // 注册Item View创建工厂和Item View事件
                registerItemBinder(IslandInfo::class.java, IslandItemFactory)
                // The view id names the action, and ActionHandler forwards context, position, the
                // IslandInfo and its view object to the bound fragment method.
                registerViewCreator(
                    R.id.vo_action_island_item_follow,  // 关注按钮
                    IslandInfo::class.java,
                    ActionHandler(this@UserIslandListFragment::onFollowClicked))
                registerViewCreator(
                    R.id.vo_action_island_item_click,  // 岛屿Item点击
                    IslandInfo::class.java,
                    ActionHandler(this@UserIslandListFragment::onIslandItemClicked))

                super.loadData(isRefresh)
            }
        }
    }

    override fun getFragmentTitle(): String {

        return if (isSelf()) "我的-岛屿" else "Ta的-岛屿"
    }

    /**
     * With no account service or no logged-in user the right side is null, so the result is true
     * only when mUserId is null as well.
     */
    fun isSelf(): Boolean {

        return mUserId == AccountServiceLocator.getService()?.getUser()?.userId
    }

    // ==================================================================
    // 岛屿-关注
    // ==================================================================

    // 岛屿关注事件
    fun onFollowClicked(context: Context, i: Int, island: IslandInfo, viewObject: ViewObject<*>) {

        // Rapid repeated taps are dropped so that one press cannot send two requests that flip the
        // state twice.
        if (ClickUtils.isFastClick()) {
            return
        }

        // 检查登录
        val loginService = AccountServiceLocator.getService() ?: return
        // A missing account service ends the click silently. Otherwise the login page is
        // configured, with its dialog title joined from two string resources.
        val loginConfig = LoginConfig().apply {
            loginShowType = LoginPage.LOGIN_PAGE
            dialogTitle = getString(R.string.login_hint) + getString(R.string.enter_island)
            loginSource = "9"
        }
        // Following proceeds only when the callback reports true; otherwise nothing happens and no
        // message is shown.
        loginService.checkLogin(requireContext(), loginConfig, object : Consumer<Boolean> {

            override fun accept(loggedIn: Boolean) {

                when (loggedIn) {
                    true ->  {
                        // 已登录
                        followIsland(island, viewObject)
                    }
                    else -> {
                        // 未登录不处理
                    }
                }
            }

        })
    }

    /**
     * The tracking report at the end runs as soon as the request is subscribed, so it records the
     * attempt whether or not the server accepts it.
     */
    private fun followIsland(island: IslandInfo, viewObject: ViewObject<*>) {

        // 关注操作
        val follow = !island.followed
        // The call runs on the io scheduler and delivers on the main thread. It is disposed with
        // lifecycleProvider so that callbacks stop with the fragment.
        UserFeedService.HOLDER.getService().islandFollow(
            tagId = island.tagId,
            tagName = island.tagName,
            status = follow)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(lifecycleProvider))
            .subscribe(object : Consumer<ModelBase<String>> {

                override fun accept(base: ModelBase<String>) {

                    // Only status 200 counts as success. Any other status leaves the island
                    // untouched and shows the failure toast.
                    if (base.status == 200) {
                        // 成功
                        onResponse(base, viewObject)
                    } else {
                        // 失败
                        onFailed(base)
                    }
                }

                private fun onResponse(base: ModelBase<String>, viewObject: ViewObject<*>) {

                    // 改变岛屿对象关注情况
                    island.followed = follow
                    // The model changes only after the server confirms. For example, an unfollowed
                    // island with followCount 10 becomes followed with 11.
                    if (follow) {
                        island.followCount += 1
                    } else {
                        island.followCount += -1
                    }

                    // 刷新UI
                    val adapter = commonRecyclerLayout.adapter
                    // The row is found by its view object rather than the click position, because
                    // a refresh may have rebuilt the list meanwhile. A negative index means the
                    // row is gone, so no redraw happens.
                    val index = adapter.indexOfViewObject(viewObject)
                    if (index >= 0) {
                        commonRecyclerLayout.adapter.notifyItemChanged(index)
                    }
                }

                private fun onFailed(base: ModelBase<String>) {

                    // 显示失败信息
                    toastFailed(follow)
                }

            }, object : Consumer<Throwable> {
                // Transport errors get the same toast as a non-200 status.
                override fun accept(e: Throwable) {

                    toastFailed(follow)
                }

            })

        // 更新埋点
        AttentionTracker.reportIslandAttention(
            isFollow = follow,
            pageTitle = getFragmentTitle(),
            attentionTrace = island.islandName)
    }

    // 岛屿点击事件
    fun onIslandItemClicked(context: Context, i: Int, island: IslandInfo, viewObject: ViewObject<*>) {

        if (ClickUtils.isFastClick()) {
            return
        }

        // Opens the island detail route, passing the island and this page's title as the source
        // page.
        DefaultUriRequest(context, "/island_detail")
            .putExtra("island_info", island)
            .putExtra("source_page", getFragmentTitle())
            .start()
    }

    private fun toastFailed(follow: Boolean) {

        // The message follows the attempted direction: true shows the follow-failed text, and
        // false shows the unfollow-failed text.
        ToastUtils.showRes(
            if (follow) R.string.followed_failed else R.string.unFollowed_failed)
    }

    /**
     * Adds nothing to the base class. The LiveEventBus observer needs no manual removal because it
     * is bound to viewLifecycleOwner.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }

}
