/*
 * Loads pages of a user's fans or followed users, and toggles follow state, by turning RxJava
 * calls on UserFeedService into suspending coroutine calls. A list request picks the fans or
 * follow endpoint and runs on the io scheduler. It checks the status and stores the paging cursor,
 * hasMore and total on the repository before mapping the response to its user list, and a consumer
 * class then resumes the waiting coroutine. Because cursor, hasMore, failed and offset live on the
 * repository across calls, pages arrive in sequence, and fetchUsers with loadMore false restarts
 * from the first page. Failures resume with an empty list or a false pair instead of throwing.
 */
package com.velberix.island.user.feed

import com.google.gson.JsonObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class UserRelationRepository {

  companion object {
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null
  }

  /**
   * Paging token sent with each list request; null asks for the first page. It only advances when
   * a response carries a non-empty after value, so a page without one leaves the same cursor for
   * the next call.
   */
  private var cursor: String? = null
  var hasMore = true
  /**
   * Set by the list consumers: true after a failed request, which still returns an empty list, and
   * false after a success, so callers can tell an empty page from an error.
   */
  var failed = false
  /**
   * Holds the total reported by the last response, not a count of the users loaded so far.
   */
  var offset = 0L
  suspend fun fetchUsers(
    isFans: Boolean,
    userId: String,
    loadMore: Boolean = true,
    loadType: InfoStreamContract.LoadType = InfoStreamContract.LoadType.TYPE_REMOTE
  ): List<UserInfo> {
    // Clearing the cursor makes this request start from the first page; loadType is not read.
    if (!loadMore) cursor = null
    return requestUsers(isFans, userId)
  }

  internal suspend fun requestUsers(isFans: Boolean, userId: String) =
    suspendCancellableCoroutine<List<UserInfo>> {
      val observable =
        if (isFans) UserFeedService.getInstance().getFansList(userId, cursor) else UserFeedService.getInstance()
          .getFollowList(userId, cursor)
      val disposable = observable
        .subscribeOn(Schedulers.io())
        .doOnNext {
          // Throwing inside doOnNext turns a non-200 body into a stream error, so the mapper and
          // success consumer are skipped and FansListErrorObserver receives it.
          if (it.status != 200) {
            throw ApiException(
              ApiException.ApiErrorType.STATUS,
              "request status error status=" + it.status,
              it.url,
              it.msg
            )
          }
          // Keeping the old cursor when after is null or empty avoids sending null, which would
          // fetch the first page again.
          if (!it.data.after.isNullOrEmpty()) {
            cursor = it.data.after
          }
          hasMore = it.data.hasMore
          offset = it.data.total
        }
        .map(UserListMapper)
        .subscribe(
          FansListObserver(it, this, isFans, userId), FansListErrorObserver(
            it,
            this,
            isFans, userId
          )
        )
      // Disposing the subscription on cancellation stops the request from delivering to either
      // consumer after the caller has gone.
      it.invokeOnCancellation { disposable.dispose() }
    }

  /**
   * 添加关注和取消关注方法
   */
  suspend fun toggleFollow(userInfo: UserInfo) = suspendCancellableCoroutine<Pair<Boolean, String>> {
    // isFollowedBy false selects follow and true selects unFollow, so each call flips the current
    // state.
    val observable =
      if (!userInfo.isFollowedBy) UserFeedService.getInstance()
        .follow(userInfo.userId) else UserFeedService.getInstance().unFollow(userInfo.userId)
    observable.subscribeOn(Schedulers.io())
      .subscribe(FollowObserver(it), FollowErrorObserver(it))
  }

  /**
   * Pulls the user list out of a response; when PatchProxy reports the call as supported, its
   * result replaces base.data.userList.
   */
  object UserListMapper : Function<ModelBase<UserRelationData>, List<UserInfo>> {

    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null
    override fun apply(base: ModelBase<UserRelationData>): List<UserInfo> {
      return extractUsers(base)
    }

    private fun extractUsers(base: ModelBase<UserRelationData>): List<UserInfo> {
      val result = PatchProxy.proxy(
        arrayOf<Any>(base),
        this,
        patchRedirect,
        false,
        3585,
        arrayOf(ModelBase::class.java),
        MutableList::class.java
      )
      return if (result.isSupported) {
        result.result as List<UserInfo>
      } else {
        base.data.userList
      }
    }
  }

  class FansListObserver(
    private val continuation: CancellableContinuation<List<UserInfo>>,
    private val repository: UserRelationRepository,
    private val isFans: Boolean,
    private val userId: String
  ) : Consumer<List<UserInfo>> {
    companion object {
      @JvmField
      var patchRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(users: List<UserInfo>) {
      if (PatchProxy.proxy(
          arrayOf<Any>(users),
          this,
          patchRedirect,
          false,
          3583,
          arrayOf(MutableList::class.java),
          Void.TYPE
        ).isSupported
      ) {
        return
      }
      // Success clears failed before resuming, so the flag reflects this request when the caller
      // reads it.
      repository.failed = false
      continuation.resume(users)
    }
  }

  class FansListErrorObserver(
    private val continuation: CancellableContinuation<List<UserInfo>>,
    private val repository: UserRelationRepository,
    private val isFans: Boolean,
    private val userId: String
  ) : Consumer<Throwable> {
    companion object {
      @JvmField
      var patchRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(t: Throwable) {
      if (PatchProxy.proxy(
          arrayOf<Any>(t),
          this,
          patchRedirect,
          false,
          3584,
          arrayOf(Throwable::class.java),
          Void.TYPE
        ).isSupported
      ) {
        return
      }
      repository.failed = true
      // Errors resume normally instead of via resumeWithException, so a failed request reaches the
      // caller as an empty list with failed set to true.
      continuation.resume(emptyList())
      t.printStackTrace()
    }
  }

  class FollowObserver(private val continuation: CancellableContinuation<Pair<Boolean, String>>) :
    Consumer<ModelBase<JsonObject>> {
    companion object {
      @JvmField
      var patchRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(t: ModelBase<JsonObject>) {
      if (PatchProxy.proxy(
          arrayOf<Any>(t),
          this,
          patchRedirect,
          false,
          3580,
          arrayOf(ModelBase::class.java),
          Void.TYPE
        ).isSupported
      ) {
        return
      }
      // Success needs both status 200 and a true success field in data; for example, status 200
      // with success false resumes with false and the server msg.
      if (t.status == 200 &&
        t.data.get("success").asBoolean
      ) {
        continuation.resume(true to "")
        return
      }
      continuation.resume(false to t.msg)
    }
  }

  class FollowErrorObserver(private val continuation: CancellableContinuation<Pair<Boolean, String>>) :
    Consumer<Throwable> {
    companion object {
      @JvmField
      var patchRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(t: Throwable) {
      if (PatchProxy.proxy(
          arrayOf<Any>(t),
          this,
          patchRedirect,
          false,
          3581,
          arrayOf(Throwable::class.java),
          Void.TYPE
        ).isSupported
      ) {
        return
      }
      // Stream errors resume with false and an empty message, unlike FollowObserver, which passes
      // t.msg.
      continuation.resume(false to "")
    }
  }

  /**
   * Behaves like fetchUsers with loadMore true: it continues from the stored cursor without
   * resetting it.
   */
  suspend fun fetchUsersPage(isFans: Boolean, userId: String) = requestUsers(isFans, userId)
}
