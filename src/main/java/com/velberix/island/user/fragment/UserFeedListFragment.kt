/*
 * Shows one user's video feed as a paged list; subclasses supply the request, turn its result into
 * view objects and handle empty and reset data. onCreateView reads the arguments and builds the
 * list layout, and onViewCreated starts the exposure tracker and the first-page request through
 * getDetailListInfo. Later pages come from loadMore, which the load-more listener, the footer, or
 * a first layout that ends on the last item can trigger. Both requests share the isRequest flag,
 * so only one runs at a time, and the after field, whose value "-1" stops further loading.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.statistics.ExposureTracker
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LayoutCompletedListener
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.LoadMoreListener
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.xiaomi.bn.utils.coreutils.ClickUtils
import java.net.HttpURLConnection

abstract class UserFeedListFragment : BaseFragment2() {
    /**
     * Reset to "" at each first-page request. checkAfter treats "" as the end, so paging goes on
     * past the first page only if conversion stores some other value here.
     */
    internal var after: String = ""
    /**
     * Set while any first-page or load-more request is in flight. Both request methods return
     * early while it is true.
     */
    internal var isRequest: Boolean = false

    internal lateinit var commonRecyclerLayout: CommonRecyclerLayout

    private var channel: String? = null

    //目标用户
    internal var mUserId: String? = null

    internal lateinit var actionDelegateProvider: ObjectActionRouter
    internal lateinit var viewObjectProvider: ItemConverterRegistry


    /**
     * Lets the layout-complete listener act once per reset. resetPage sets it back to false.
     */
    private var isLayoutComplete: Boolean = false
    /**
     * Null until onViewCreated, so exposure checks before then do nothing.
     */
    private var itemExposeHelper: ExposureTracker<Video>? = null

    /**
     * Arguments are parsed before the layout is built so that mUserId is known when onViewCreated
     * issues the first request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parseArguments()
        commonRecyclerLayout = CommonRecyclerLayout(inflater.context)
        initRecyclerLayout()
        actionDelegateProvider = ObjectActionRouter()
        viewObjectProvider = ItemConverterRegistry()
        return commonRecyclerLayout
    }

    private fun parseArguments() {
        arguments?.let {
            channel = it.getString("page_channel")
            mUserId = it.getString("userId")
        }
    }

    private fun initRecyclerLayout() {
        // Runs only on the first completed layout. If the whole first page fits on screen, the
        // last visible position equals the last adapter index and no scroll will ever fire
        // load-more, so the next page is requested here.
        commonRecyclerLayout.commonRecyclerView.setOnLayoutCompleteListener(object : LayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                if (!isLayoutComplete) {
                    isLayoutComplete = true
                    if (isSupportVisible) {
                        itemExposeHelper?.scheduleCheck()
                    }
                    if ((commonRecyclerLayout.lastVisibleItemPosition == commonRecyclerLayout.adapter.itemCount - 1) && !isRequest) {
                        loadMore()
                    }
                }
            }
        })
        initRecyclerView(commonRecyclerLayout.commonRecyclerView)
        // Tapping the error view retries the first page and puts the layout back into loading
        // state 0.
        commonRecyclerLayout.setErrorViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshPage()
                commonRecyclerLayout.setLoadingState(0)
            }
        })
        commonRecyclerLayout.setFooterListener(footerClickListener)
        commonRecyclerLayout.setOnLoadMoreListener(object : LoadMoreListener {
            override fun loadMore(first: Int, last: Int) {
                this@UserFeedListFragment.loadMore()
            }
        })

        // Preload is on and pull-to-refresh is off, so new data arrives only through load-more or
        // resetPage.
        commonRecyclerLayout.setPreload(true)
        commonRecyclerLayout.disableRefresh()
        commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        commonRecyclerLayout.showFooter()
        commonRecyclerLayout.setLoadingState(0)
        commonRecyclerLayout.setEmptyView(R.layout.feed_list_empty_layout)
        // Makes the empty view fill the list's height.
        commonRecyclerLayout.emptyViewStub.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

    }

    /**
     * Overridable hook that runs while the layout is being built. By default it sets layout type
     * 1.
     */
    open fun initRecyclerView(recyclerView: CommonRecyclerViewEx) {
        recyclerView.setLayoutType(1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, not in onCreateView, so the recycler view already exists.
        // itemExposeCallback is a property initialised with the fragment, so it is ready by now.
        itemExposeHelper = ExposureTracker(commonRecyclerLayout.commonRecyclerView, itemExposeCallback)
        getDetailListInfo()

    }

    /**
     * For the visible range, this callback stamps each Video with its adapter index and reports
     * only the items for which addIfNotExposed returns false. Indices at or past the view-object
     * count are skipped. For example, with first=0, last=5 and 4 objects, indices 4 and 5 are
     * ignored.
     */
    private val itemExposeCallback = object : ExposureTracker.VisibleRangeListener {
        override fun onVisibleRange(first: Int, last: Int) {
            val exposureList = ArrayList<Video>()
            val size = commonRecyclerLayout.adapter?.viewObjects?.size ?: 0
            for (i in first..last) {
                if (i < size) {
                    val viewObject = commonRecyclerLayout.adapter?.getViewObject(i)
                    val data = viewObject?.data
                    if (data is Video) {
                        data.positionNumber = i
                        val exposed = itemExposeHelper?.addIfNotExposed(data)
                        if (exposed != null && !exposed) {
                            exposureList.add(data)
                        }
                    }
                }
            }
            // Called on every range change, even when the list is empty.
            VideoTracker.trackVideoExpose(exposureList, fragmentTitle)
        }
    }
    /**
     * Retry and load-more behave the same: both defer to loadMore's own end and in-flight guards,
     * and both report the event as handled.
     */
    private val footerClickListener = object : LoadMoreFooterView.FooterListener {
        override fun onRetry(): Boolean {
            loadMore()
            return true
        }

        override fun onLoadMore(): Boolean {
            loadMore()
            return true
        }
    }

    /**
     * True when the target user is the logged-in one. With no account service, the right side is
     * null, so this is true only if mUserId is also null.
     */
    internal val isMinePage: Boolean get() = mUserId == AccountServiceLocator.accountService?.getUser()?.userId


    /**
     * Loads the first page and replaces the adapter contents. It does nothing without a non-blank
     * user id or while a request is running.
     */
    internal fun getDetailListInfo() {
        if (isRequest || mUserId.isNullOrBlank()) {
            return
        }
        isRequest = true
        after = ""
        (getObservable() as Observable<Any>).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    isRequest = false
                }
                .doFinally {
                    // doFinally also runs when AutoDispose disposes the stream at the end of the
                    // lifecycle, so the flag is cleared even when neither terminal event fires.
                    isRequest = false
                }
                .`as`(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        // Loading state 1 is set before conversion, so an empty result still
                        // leaves the loading state.
                        commonRecyclerLayout.setLoadingState(1)
                        val viewObjList = convertToVoFromRemote(t, false)
                        if (viewObjList.isNullOrEmpty()) {
                            after = "-1"
                        }
                        // The true flag makes this replace the list rather than append to it.
                        commonRecyclerLayout.adapter.setViewObjects(viewObjList, true)
                        // The footer is shown only when more pages remain. Otherwise checkAfter
                        // has already marked it full.
                        if (checkAfter()) {
                            commonRecyclerLayout.showFooter()
                        }
                        // Posted so the scroll to the top runs after the adapter change has been
                        // laid out.
                        commonRecyclerLayout.post(object : Runnable {
                            override fun run() {
                                commonRecyclerLayout.scrollToPositionWithOffset(0, 0)
                            }
                        })

                    }
                }, object : Consumer<Throwable> {
                    // An ApiException of type EMPTY shows state 3 with the subclass's empty
                    // message. Every other failure goes to status 2.
                    override fun accept(t: Throwable) {
                        if (t is ApiException) {
                            val exception = t as ApiException?
                            if (exception?.mErrorType === ApiException.ApiErrorType.EMPTY) {
                                handleErrorPage(3)
                                return
                            }
                        }
                        handleErrorPage(2)
                    }

                })
    }

    /**
     * Does nothing once detached. Status 3 clears the list. Any other status shows full-screen
     * state 2 with its refresh button hidden if the subclass reports no data. Otherwise it keeps
     * the list and puts the footer in the error state.
     */
    internal fun handleErrorPage(status: Int) {
        if (activity == null) {
            return
        }
        when {
            status == 3 -> {
                commonRecyclerLayout.adapter.removeAllViewObjects()
                commonRecyclerLayout.setLoadingState(3)
                (commonRecyclerLayout.findViewById<View>(R.id.tv_error_tips) as TextView).setText(getEmptyMsgResId())
            }
            isDataEmpty() -> {
                commonRecyclerLayout.setLoadingState(2)
                commonRecyclerLayout.findViewById<ShapeTextView>(R.id.tv_refresh_btn).visibility = View.INVISIBLE
            }
            else -> {
                commonRecyclerLayout.setLoadingState(1)
                commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.error)
            }
        }
    }

    /**
     * Appends the next page. It is skipped once after is "-1" or while another request runs.
     */
    private fun loadMore() {
        if (after == "-1" || isRequest) {
            return
        }
        isRequest = true

        commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.loading)

        (getObservable() as Observable<Any>).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    isRequest = false
                }
                .doFinally {
                    isRequest = false
                }
                .`as`(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        // Uses the same observable as the first page. The true flag tells the
                        // subclass this result is an extra page.
                        val viewObjList = convertToVoFromRemote(t, true)
                        if (viewObjList.isNullOrEmpty()) {
                            after = "-1"
                        } else {
                            commonRecyclerLayout.adapter.addViewObjects(viewObjList)
                        }
                        commonRecyclerLayout.commonRecyclerView.setup()
                        commonRecyclerLayout.setLoadingState(1)
                        // The return value is ignored. The call is made so that an empty or "-1"
                        // cursor marks the footer full.
                        checkAfter()
                    }
                }, object : Consumer<Throwable> {
                    // FULL or EMPTY errors mean no more pages, so the footer shows full. Other
                    // errors show the footer's error state, which the footer retry can repeat.
                    // Both keep the list in state 1.
                    override fun accept(t: Throwable) {
                        if (t is ApiException) {
                            val exception = t as ApiException?
                            if (exception?.mErrorType === ApiException.ApiErrorType.FULL || exception?.mErrorType === ApiException.ApiErrorType.EMPTY) {
                                commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.full)
                                commonRecyclerLayout.setLoadingState(1)
                                return
                            }
                        }
                        commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.error)
                        commonRecyclerLayout.setLoadingState(1)
                    }

                })
    }

    /**
     * Helper for subclasses. Any status other than 200 throws a STATUS ApiException flagged as a
     * server error; 404, for example, throws. Raised inside getObservable's stream, it reaches the
     * error consumers and takes their generic branch.
     */
    internal fun checkLoadError(status: Int) {
        if (status != HttpURLConnection.HTTP_OK) {
            val exception = ApiException(ApiException.ApiErrorType.STATUS, "request status error. status=" + status)
            exception.setServerError(true)
            throw exception
        }
    }


    /**
     * Switches the feed to another user. The list state is set first. Then the subclass data and
     * adapter are cleared and the list scrolls back to the top. isLayoutComplete is cleared so the
     * next layout re-runs the exposure check and the auto load-more. The first page is requested
     * only when isError is false, and that request is still skipped if one is already in flight.
     */
    fun resetPage(userId: String?, isError: Boolean) {
        if (isError) {
            handleErrorPage(2)
        } else {
            commonRecyclerLayout.setLoadingState(0)
            commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.loading)
        }
        mUserId = userId
        //清空数据
        resetData()
        commonRecyclerLayout.adapter.removeAllViewObjects()
        commonRecyclerLayout.commonRecyclerView.scrollToPosition(0)
        commonRecyclerLayout.adapter.notifyDataSetChanged()
        isLayoutComplete = false
        if (!isError) {
            refreshPage()
        }
    }

    private fun refreshPage() {
        getDetailListInfo()
    }

    override fun getTagName(): String {
        return javaClass.simpleName
    }

    /**
     * Rechecks exposure when the fragment becomes visible again, since items may have been laid
     * out while it was hidden.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        itemExposeHelper?.scheduleCheck()
    }

    /**
     * Serves both the first page and every later page. Its items are cast to Any before
     * subscribing.
     */
    abstract fun getObservable(): Observable<*>

    abstract fun getEmptyMsgResId(): Int

    abstract fun getType(): String

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // "-1" marks that there is no further page to load
    internal fun checkAfter(): Boolean {
        // An empty cursor counts as the end too and is stored as "-1", so later loadMore calls
        // stop early. Returns true only when more pages remain.
        if (after == "-1" || TextUtils.isEmpty(after)) {
            after = "-1"
            commonRecyclerLayout.footerView.setStatus(LoadMoreFooterView.FooterState.full)
            return false
        } else {
            return true
        }
    }


    abstract fun isDataEmpty(): Boolean

    abstract fun convertToVoFromRemote(result: Any, isLoadMore: Boolean): List<ViewObject<*>>

    abstract fun resetData()

    abstract fun updateFromCache()

    /**
     * Comes from the parent fragment when it implements UserInfoProvider, otherwise null.
     */
    internal val userInfo: UserInfo?
        get() {
            return (parentFragment as? UserInfoProvider)?.getUserInfo()
        }

    interface UserInfoProvider {
        fun getUserInfo(): UserInfo?
    }

    /**
     * Ignores fast repeat clicks. Opens the "/user" route with the author's id and info only when
     * the video has an author id.
     */
    open fun onAvatarClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) return
        video.authorInfo?.userId?.let {
            val router = DefaultUriRequest(context, "/user")
            router.putExtra("userId", it)
            router.putExtra("userInfo", video.authorInfo as Parcelable?)
            router.start()
        }
    }
}
