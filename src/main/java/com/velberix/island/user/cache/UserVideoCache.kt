/*
 * In-memory per-user video lists, keyed by user id, with one map for the "my" type and another for
 * every other type. Each mutator reads a list through getVideoList, changes it and writes it back
 * with saveVideoList, which also records the UserInfo in cachedUserInfos. updateVideo raises a
 * per-user flag in videoStatusCache. consumeVideoStatus returns that flag and lowers it.
 * clearUser, clearAll and clearUserInfos reset the lists, the user set and the counters to
 * different degrees.
 */
package com.velberix.island.user.cache

import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.message.MyVideoList
import com.galbelix.account.export.services.AccountServiceLocator

/**
 *  我的，用户，收藏的 视频 的缓存
 * */
object UserVideoCache {

    /**
     * A null user id is an ordinary key, so all users without an id share one entry.
     */
    private val myVideoListCache = HashMap<String?,MyVideoList>()
    private val collectVideoListCache = HashMap<String?,MyVideoList>()

    private val cachedUserInfos = HashSet<UserInfo?>()
    /**
     * True after updateVideo changed a video in that user's "my" list. It is set back to false by
     * consumeVideoStatus or by a replacing merge.
     */
    private val videoStatusCache = HashMap<String?, Boolean>()

    /**
     * None of the three counters is read here. clearAll resets all three. clearUserInfos resets
     * only the two offsets. clearUser resets all three for the account's own user.
     */
    var myOffset = 0L

    var collectOffset = 0L

    var insertPosition = 0L

    fun mergeVideos(
        userInfo: UserInfo?,
        insertPosition: Int,
        videos: List<Video>?,
        type: String,
        replace: Boolean
    ) {
        // The insertPosition parameter shadows the insertPosition property, so the property is
        // never used inside this method.
        val myVideoList = getVideoList(userInfo?.userId,type)
        // Requires the stored list to be an ArrayList; the cast throws otherwise.
        val cachedVideos = myVideoList.videos as ArrayList<Video>

        if (replace) {
            cachedVideos.clear()
            videoStatusCache[userInfo?.userId] = false
        }

        if(!videos.isNullOrEmpty()){
            // Only videos not already cached are kept, compared by Video equality. Duplicates
            // inside the incoming batch itself are not removed. Example: cached [A,B] and incoming
            // [B,C] give [C].
            val newVideos = ArrayList<Video>()
            videos.forEach {
                if(!cachedVideos.contains(it)){
                    newVideos.add(it)
                }
            }

            if(insertPosition >= 0){
                // The position is clamped to the list size. With 2 cached videos and position 5,
                // the new ones are appended at index 2. A negative position also appends.
                cachedVideos.addAll(minOf(insertPosition, cachedVideos.size),newVideos)
            }else{
                cachedVideos.addAll(newVideos)
            }
        }

        // The write-back matters because getVideoList may have returned a fresh list that is not
        // yet in any map.
        saveVideoList(userInfo, type, myVideoList)
    }

    private fun getVideoList(userId:String?,fromType:String):MyVideoList{
        // Any type other than "my" is served from the collect map.
        val listCache = if(fromType == "my") myVideoListCache[userId]
                        else collectVideoListCache[userId]
        // A missing list yields a new empty MyVideoList, which stays unstored until saveVideoList
        // runs.
        return listCache ?: MyVideoList()
    }

    private fun saveVideoList(userInfo:UserInfo?,fromType:String,list:MyVideoList){
        if(fromType == "my"){
            myVideoListCache[userInfo?.userId] = list
        }else{
            collectVideoListCache[userInfo?.userId] = list
        }
        // The set uses UserInfo equality and may also receive null.
        cachedUserInfos.add(userInfo)
    }

    fun removeMyVideo(userInfo: UserInfo?, videoId: String?) {
        val myVideoList = getVideoList(userInfo?.userId, "my")

        // Only the first video with a matching id is removed. When nothing matches, the list is
        // still saved, which stores an empty entry for an unknown user.
        var position = -1
        var index = 0
        for (video in myVideoList.videos!!) {
            if (video.videoId == videoId) {
                position = index
                break
            }
            index++
        }

        if (position >= 0) {
            (myVideoList.videos as ArrayList<Video>).removeAt(position)
        }
        saveVideoList(userInfo, "my",myVideoList)
    }

    fun removeCollectedVideo(userInfo: UserInfo?, videoId: String?) {
        // Mirrors removeMyVideo against the collect map.
        val collectVideoList = getVideoList(userInfo?.userId, "collect")

        var position = -1
        var index = 0
        for (video in collectVideoList.videos!!) {
            if (video.videoId == videoId) {
                position = index
                break
            }
            index++
        }

        if (position >= 0) {
            (collectVideoList.videos as ArrayList<Video>).removeAt(position)
        }

        saveVideoList(userInfo, "collect", collectVideoList)
    }

    fun getVideos(userInfo: UserInfo?, type: String): List<Video> {
        // The list object is returned directly rather than copied, so later cache mutations show
        // through it.
        val list = getVideoList(userInfo?.userId, type)
        return list.videos
    }

    fun setVideoListCursor(userInfo: UserInfo?, type: String, next: String?) {
        // A null or empty cursor is ignored, so the last saved cursor stays in place.
        if (next.isNullOrEmpty()) {
            return
        }

        val list = getVideoList(userInfo?.userId, type)
        list.after = next
        saveVideoList(userInfo,type, list)
    }

    fun getVideoListCursor(userInfo: UserInfo?, type: String): String? {
        return getVideoList(userInfo?.userId, type).after
    }

    fun findUserInfo(userId: String?): UserInfo? {
        // This is a linear scan that returns the first match in set iteration order.
        for (userInfo in cachedUserInfos) {
            if (userInfo?.userId == userId) {
                return userInfo
            }
        }
        return null
    }

    fun cacheUserInfo(userInfo: UserInfo?) {
        // An equal entry keeps its identity and takes the follow flags and counts from the
        // argument. Any null values become false or 0.
        if (cachedUserInfos.contains(userInfo)) {
            for (info in cachedUserInfos) {
                if (info == userInfo) {
                    info?.isFollowedBy = userInfo?.isFollowedBy?:false
                    info?.fansCnt = userInfo?.fansCnt?:0
                    info?.focusCnt = userInfo?.focusCnt?:0
                    info?.isFollows = userInfo?.isFollows?:false
                }
            }
        } else {
            cachedUserInfos.add(userInfo)
        }

    }

    fun clearUser(user: UserInfo?){
        // The lists are emptied before removal, so callers still holding them from getVideos see
        // them empty.
        val myVideoList = myVideoListCache[user?.userId]
        (myVideoList?.videos as? ArrayList<Video>)?.clear()
        myVideoListCache.remove(user?.userId)

        val collectVideoList = collectVideoListCache[user?.userId]
        (collectVideoList?.videos as? ArrayList<Video>)?.clear()
        collectVideoListCache.remove(user?.userId)

        cachedUserInfos.remove(user)

        // If there is no account user, a null user id also matches here, so the counters are reset
        // in that case too.
        if (user?.userId ==
            AccountServiceLocator.accountService?.getUser()?.userId
        ) {
            myOffset = 0
            collectOffset = 0
            insertPosition = 0
        }
    }

    fun updateVideo(video: Video) {
        val userInfo = video.authorInfo
        // Only the author's "my" list is searched. It copies the counts and like state into the
        // first matching video and raises that author's status flag.
        val cached = getVideoList(userInfo?.userId, "my")

        for (feed in cached.videos!!) {
            if (feed.videoId == video.videoId) {
                feed.supportCount = video.supportCount
                feed.isLike = video.isLike
                feed.reviewCount = video.reviewCount

                val userInfo = video.authorInfo

                videoStatusCache[userInfo?.userId] = true
                break
            }
        }
    }

    fun consumeVideoStatus(userId: String): Boolean {
        // This read-and-reset makes each update report true at most once.
        val status = videoStatusCache[userId] ?: false
        if (status) {
            videoStatusCache[userId] = false
        }
        return status
    }

    fun clearAll() {
        myOffset = 0
        collectOffset = 0
        insertPosition = 0
        collectVideoListCache.clear()
        myVideoListCache.clear()
        cachedUserInfos.clear()
        videoStatusCache.clear()
    }

    fun clearUserInfos() {
        // The video lists, the status flags and insertPosition are left untouched.
        myOffset = 0
        collectOffset = 0
        cachedUserInfos.clear()
    }
}
