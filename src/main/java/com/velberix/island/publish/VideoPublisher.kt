/*
 * Publishes one video end to end: it transcodes the picked video into a cache file, uploads the
 * cover image, gets an upload address, uploads the video, then posts the publish request. Each
 * step enters a PublishState through changeState, which records that state for the current
 * PublishInfo in stateByParams, so a later startPublish resumes at the recorded step through
 * dispatchByState. All mutable state lives in this singleton and is shared with the Rx consumers
 * below, which run network work on the io scheduler and handle results on the main thread.
 * Callbacks registered per page get start, progress, success and failure events, but only those
 * under currentPage. handleError is the common failure sink, and resetPublishState clears
 * everything after success.
 */
package com.velberix.island.publish

import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.error.ApiException2
import com.galbelix.commonbase.model.ImageModel
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.CacheUtil
import com.velberix.island.publish.export.PublishCallback
import com.velberix.island.publish.export.PublishInfo
import com.velberix.island.publish.export.UploadVideoAddress
import com.velberix.island.publish.service.PublishApi
import com.velberix.island.user.export.router.UserServiceProvider
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.resize.AspectRatioResizer
import com.otaliastudios.transcoder.resize.FractionResizer
import com.otaliastudios.transcoder.sink.DefaultDataSink
import com.otaliastudios.transcoder.source.TrimDataSource
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object VideoPublisher {

    /**
     * The most images one selection in the picker takes.
     */
    const val MAX_SELECT_IMAGES = 9

    /**
     * Returns the object itself, so VideoPublisher.instance and VideoPublisher refer to the same
     * state.
     */
    val instance: VideoPublisher
        get() = this

    /**
     * Set true by notifyPublishStart and false by handleError and resetPublishState; isUploading
     * reports nothing while it is false.
     */
    private var publishing = false
    private var progressCount = 0
    /**
     * Step count handed to progressTicker in startPublish; resetProgress puts it back to 9.
     */
    var totalProgress = 9
        private set
    /**
     * Last value the ticker reported.
     */
    private var uploadProgress = 0

    /**
     * Five pipeline states; order gives each step's position and is what dispatchByState switches
     * on. isActive is cleared when a state is entered, set by setUploading(true) once that step's
     * work has finished, and cleared again by handleError.
     */
    private val stateCompressing = object : PublishState {
        override var isActive = false
        override val order = 1
    }
    private val stateUploadingCover = object : PublishState {
        override var isActive = false
        override val order = 2
    }
    private val stateCompressed = object : PublishState {
        override var isActive = false
        override val order = 3
    }
    private val stateUploadingVideo = object : PublishState {
        override var isActive = false
        override val order = 4
    }
    private val statePublishing = object : PublishState {
        override var isActive = false
        override val order = 5
    }

    /**
     * Null means no step has been entered for the current params, so dispatchByState starts from
     * compression.
     */
    private var currentState: PublishState? = null

    /**
     * Each tick stores the value and forwards it to the callbacks of currentPage.
     */
    private val progressTicker = ProgressCounter(object : ProgressCounter.ProgressListener {
        override fun onProgress(losts: Int) {
            uploadProgress = losts
            notifyPublishProgress(losts)
        }
    })

    /**
     * The PublishInfo that every step reads and writes (videoPath, coverUrl, uploadVideoAddress),
     * and the key into stateByParams.
     */
    private var publishParams: PublishInfo = PublishInfo()
    private var publishPath: String? = null
    private val selectedImages = arrayListOf<ImageModel>()
    /**
     * Last state reached for each params; a null entry or no entry makes startPublish run the
     * whole pipeline.
     */
    private val stateByParams = hashMapOf<PublishInfo, PublishState?>()
    private val pendingItems = arrayListOf<Any?>()

    /**
     * Page whose callbacks are notified; when null or empty, events are not delivered to any
     * callback.
     */
    var currentPage: String? = null
    private val callbackMap = hashMapOf<String, ArrayList<PublishCallback>>()

    /**
     * Appends to the page's existing list or to a new one; adding the same callback twice makes it
     * fire twice per event.
     */
    fun addCallback(page: String, callback: PublishCallback) {
        var list: ArrayList<PublishCallback>?
        list = if (callbackMap.containsKey(page)) {
            callbackMap[page]
        } else {
            ArrayList()
        }
        list?.apply {
            add(callback)
            callbackMap[page] = this
        }
    }

    /**
     * Removes one occurrence; the page keeps its entry in the map even once its list is empty.
     */
    fun removeCallback(page: String, callback: PublishCallback) {
        if (callbackMap.containsKey(page)) {
            callbackMap[page]?.remove(callback)
        }
    }

    /**
     * Does not touch stateByParams, so startPublish resumes from whatever state is stored for
     * these params, or starts over if none is stored.
     */
    fun setPublishParams(paramsInfo: PublishInfo) {
        this.publishParams = paramsInfo
    }

    fun getPublishParams() = publishParams

    /**
     * The null entry makes the next startPublish begin with compression.
     */
    fun createPublishParams(): PublishInfo {
        publishParams = PublishInfo()
        stateByParams[publishParams] = null
        return publishParams
    }

    /**
     * All five states have orders from 1 to 5, so this is true whenever publishing is set and any
     * state is current.
     */
    fun isUploading(): Boolean {
        var isUploading = false
        if (publishing) {
            currentState?.apply {
                if (order >= stateCompressing.order && order <= statePublishing.order) {
                    isUploading = true
                }
            }
        }
        return isUploading
    }

    /**
     * resetProgress must run before publishParams changes, because it deletes the file at the
     * current params' videoPath; publishParams itself is kept with its fields.
     */
    fun resetPublishState() {
        currentState = null
        publishing = false
        publishPath = null
        resetProgress()
        resetStates()
    }

    /**
     * Deletes the compressed file when videoPath is non-empty but leaves the field set, and also
     * clears the image selection.
     */
    fun resetProgress() {
        totalProgress = 9
        progressCount = 0
        selectedImages.clear()
        publishParams.videoPath?.apply {
            if (this.isNotEmpty()) {
                deleteFile(this)
            }
        }

    }

    /**
     * Clearing the map means every params, old or new, starts from compression on the next
     * startPublish.
     */
    private fun resetStates() {
        stateUploadingCover.isActive = false
        stateCompressing.isActive = false
        stateCompressed.isActive = false
        stateUploadingVideo.isActive = false
        statePublishing.isActive = false
        stateByParams.clear()
    }

    fun getSelectedImages() = selectedImages

    /**
     * indexOf relies on ImageModel equality; for an equal model already in the list only its
     * selectedIndex is updated, so its position is kept, otherwise the model is appended.
     */
    fun putSelectedImage(model: ImageModel) {
        val index = selectedImages.indexOf(model)
        if (index >= 0) {
            val selectedModel = selectedImages[index]
            selectedModel.selectedIndex = model.selectedIndex
        } else {
            selectedImages.add(model)
        }
    }

    fun removeSelectedImage(model: ImageModel) {
        if (selectedImages.contains(model)) {
            selectedImages.remove(model)
        }
    }

    /**
     * The ticker is configured and started before dispatching so progress events flow from the
     * first step; the state comes from the map, not from currentState.
     */
    fun startPublish() {
        progressTicker.setStepCount(totalProgress)
        progressTicker.start()
        currentState = stateByParams[publishParams]
        dispatchByState()
    }

    // Resumes publishing from the step the current params last reached.
    private fun dispatchByState() {
        currentState?.apply {
            when (order) {
                // Compression restarts from originalVideoPath, creating a new output file.
                stateCompressing.order -> {
                    notifyPublishStart(null)
                    compressVideo(publishParams.originalVideoPath)
                }
                // The start event carries the local cover path while the cover is not yet
                // uploaded.
                stateUploadingCover.order -> {
                    notifyPublishStart(publishParams.coverPath)
                    uploadCover()
                }
                // Reuses the address saved by UploadAddressSaver; a null address makes
                // startUploadVideo request a fresh one.
                stateUploadingVideo.order -> {
                    notifyPublishStart(publishParams.coverUrl)
                    val addr = publishParams.uploadVideoAddress
                    startUploadVideo(addr, publishParams.videoPath!!)
                }
                // Sends no start event; with a saved address it posts the publish request again,
                // otherwise it uploads the video under a new address first.
                statePublishing.order -> {
                    if (!isActive) {
                        if (publishParams.uploadVideoAddress == null) {
                            val addr = publishParams.uploadVideoAddress
                            startUploadVideo(addr, publishParams.videoPath!!)
                        } else {
                            publishVideo(publishParams.uploadVideoAddress!!, publishParams.text)
                        }
                    }
                }
            }
        } ?: run {
            notifyPublishStart(null)
            compressVideo(publishParams.originalVideoPath)
        }
    }

    /**
     * An empty cover path makes buildCoverUpload throw inside flatMap, which reaches
     * CoverUploadErrorConsumer and handleError.
     */
    private fun uploadCover() {
        changeState(stateUploadingCover)
        // just -> flatMap(upload) -> doOnNext(check status) -> map(data) -> subscribeOn(io) -> observeOn(main) -> subscribe
        Observable.just(publishParams.coverPath ?: "")
                .flatMap(CoverUploadFunction)
                .doOnNext(CoverUploadStatusChecker)
                .map(CoverUploadDataExtractor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CoverUploadResultConsumer, CoverUploadErrorConsumer)
    }

    private fun deleteFile(path: String) {
        val tempFile = File(path)
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }

    /**
     * A null or empty source fails through handleError without transcoding; the output path is
     * stored in videoPath before transcoding starts so the listener and resetProgress can find it.
     */
    private fun compressVideo(originalPath: String?) {
        changeState(stateCompressing)
        if (originalPath.isNullOrEmpty()) {
            handleError(Throwable("original path is empty"))
        } else {
            // Output goes to a "compress" folder under the external cache, created on first use.
            val cachePath = CacheUtil.getExternalCache().toString() + File.separator + "compress" + File.separator
            val dirFile = File(cachePath)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            // createTempFile puts generated characters between the timestamped prefix and ".mp4",
            // so two runs in the same millisecond still get different files.
            val tempFile = File.createTempFile("compress_${System.currentTimeMillis()}", ".mp4", dirFile)
            val filePath = tempFile.absolutePath
            publishParams.videoPath = filePath
            val transcoder = Transcoder.into(DefaultDataSink(filePath))

            // Portrait input (width less than height) is cropped to 0.5625 (9:16), anything else
            // including square to about 1.7778 (16:9); for 720x1280 the first ratio applies.
            // FractionResizer 1.0 keeps the size, and the frame rate is set to 30.
            val videoStrategy = DefaultVideoStrategy.Builder()
                    .addResizer(AspectRatioResizer(if (publishParams.videoWidth < publishParams.videoHeight) 0.5625f else 1.7777778f))
                    .addResizer(FractionResizer(1.0f))
                    .frameRate(30)
                    .build()
            // Audio keeps the input's channel count and sample rate.
            val audioStrategy = DefaultAudioStrategy.builder()
                    .channels(DefaultAudioStrategy.CHANNELS_AS_INPUT)
                    .sampleRate(DefaultAudioStrategy.SAMPLE_RATE_AS_INPUT)
                    .build()

            val source = UriDataSource(AppContext.getContext(), Uri.parse(originalPath))
            // Trim values of 0 at start and end keep the whole source.
            transcoder.addDataSource(TrimDataSource(source, 0L, 0L))
            // audio strategy, video strategy, rotation 0 and speed 1
            transcoder
                    .setListener(transcodeListener)
                    .setAudioTrackStrategy(audioStrategy)
                    .setVideoTrackStrategy(videoStrategy)
                    .setVideoRotation(0)
                    .setSpeed(1.0f)
                    .transcode()
        }
    }

    /**
     * Without an address it fetches one, saves it, then uploads; with one it uploads directly. The
     * upload response body is not inspected, and both branches go on to finishCompress on success
     * or handleError on failure.
     */
    private fun startUploadVideo(req: UploadVideoAddress?, filePath: String) {
        changeState(stateUploadingVideo)
        if (req == null) {
            requestUploadAddress()
                    .doOnNext(UploadAddressSaver)
                    .flatMap(UploadRequestFunction(filePath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UploadAddressConsumer(filePath), UploadAddressErrorConsumer)
        } else {
            Observable.just(filePath)
                    .flatMap(CompressedUploadFunction(req, filePath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UploadStartConsumer(req, filePath), UploadErrorConsumer)
        }
    }

    /**
     * Runs after the upload: it deletes the compressed file, marks the upload step finished, then
     * posts the publish request. Both arguments must be non-null.
     */
    private fun finishCompress(req: UploadVideoAddress?, filePath: String?) {
        deleteFile(filePath!!)
        setUploading(true)
        publishVideo(req!!, publishParams.text)
    }

    /**
     * A non-200 status throws in doOnNext, so the chain ends in its error consumer.
     */
    private fun requestUploadAddress(): Observable<UploadVideoAddress> {
        return PublishApi.HOLDER.getService()
                .requestUploadVideoAddress()
                .subscribeOn(Schedulers.io())
                .doOnNext(UploadAddressStatusChecker)
                .map(UploadAddressExtractor)
    }

    /**
     * A missing file throws here; since this is called from inside flatMap, RxJava turns that into
     * an error signal. The file goes as multipart field "file" with octet-stream type, and postUrl
     * and token must be non-null.
     */
    private fun uploadVideo(req: UploadVideoAddress, filePath: String): Observable<ModelBase<JsonObject>> {
        val filePathObj = File(filePath)
        if (!filePathObj.exists()) throw IllegalArgumentException("upload file not exist!")
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), filePathObj)
        val data = MultipartBody.Part.createFormData("file", filePathObj.name, body)
        return PublishApi.HOLDER.getService()
                .uploadVideo(req.postUrl!!, req.token!!, data)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Builds a body such as
     * {"requestId":"v1","title":"hi","videoInfo":[{"url":"u","videoId":"v1","cover":"c","width":720,"height":1280,"duration":15500}],"source":"origin"};
     * requestId reuses the video id and title is left out when the text is empty.
     */
    private fun publishVideo(req: UploadVideoAddress, text: String?) {
        changeState(statePublishing)
        val reqObj = JsonObject()
        reqObj.addProperty("requestId", req.videoId)
        if (!text.isNullOrEmpty()) {
            reqObj.addProperty("title", text)
        }
        val arr = JsonArray()
        val videoInfoObj = JsonObject()
        arr.add(videoInfoObj)
        videoInfoObj.addProperty("url", req.url)
        videoInfoObj.addProperty("videoId", req.videoId)
        videoInfoObj.addProperty("cover", publishParams.coverUrl)
        videoInfoObj.addProperty("width", publishParams.videoWidth)
        videoInfoObj.addProperty("height", publishParams.videoHeight)
        videoInfoObj.addProperty("duration", publishParams.duration)
        reqObj.add("videoInfo", arr)
        reqObj.addProperty("source", publishParams.source)
        PublishApi.HOLDER.getService()
                .publish(reqObj.toString())
                .subscribeOn(Schedulers.io())
                .doOnNext(PublishStatusChecker)
                .map(PublishDataExtractor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PublishResultConsumer(req, text), PublishErrorConsumer)
    }

    /**
     * The flag is set on the stored state before resetPublishState clears the map; callbacks run
     * after the reset, so they see publishing false but publishParams with its fields still set.
     */
    private fun handlePublishSuccess() {
        setUploading(true)
        resetPublishState()
        notifyPublishSuccess()
        ToastUtils.showRes(R.string.publish_success)
    }

    /**
     * Skipped without a video id; nothing is cached when the user service is absent.
     */
    private fun cacheVideoInfo(videoId: String?, coverUrl: String?, videoUrl: String?, title: String?) {
        if (videoId.isNullOrEmpty()) return
        UserServiceProvider.getUserService()?.insertVideoInfoToCache(0, videoId, coverUrl, videoUrl, title)
    }

    /**
     * Duration is divided by 1000 as a Long, so 15500 becomes 15; without a signed-in user the
     * author fields are empty strings.
     */
    private fun reportPublishEvent(videoId: String, duration: Long, title: String, isOriginal: Boolean) {
        val params = linkedMapOf<String, Any>()
        params["is_original"] = if (isOriginal) 1 else 0
        params["video_id"] = videoId
        params["video_name"] = title
        params["video_time"] = duration / 1000
        val accountService = AccountServiceLocator.getAccountService()
        val user = accountService?.getUser()
        params["author_id"] = user?.userId ?: ""
        params["author_name"] = user?.nickname ?: ""
        PublishTracker.trackPublishManuscript(params)
    }

    /**
     * An ApiException2 with code 2005 shows the server message, any other error a generic text.
     * The state stored for the params is kept, so the next startPublish retries the failed step.
     */
    private fun handleError(error: Throwable) {
        error.printStackTrace()
        if (error is ApiException2 && error.code == 2005) {
            ToastUtils.showText(error.message)
        } else {
            ToastUtils.showRes(R.string.publish_failed)
        }
        progressTicker.stop()
        setUploading(false)
        notifyPublishFailed(error.message)
        publishing = false
    }

    /**
     * Entering the current state again does nothing, so its isActive and the tick interval stay as
     * they are. Compression ticks at 1000, every other step at 300.
     */
    private fun changeState(s: PublishState) {
        if (currentState == s) return
        stateByParams[publishParams] = s
        s.isActive = false
        currentState = s
        if (currentState == stateCompressing) {
            progressTicker.setInterval(1000)
        } else {
            progressTicker.setInterval(300)
        }
    }

    /**
     * Acts on the state stored for the current params; does nothing if none is stored.
     */
    private fun setUploading(isUploading: Boolean) {
        stateByParams[publishParams]?.isActive = isUploading
    }

    /**
     * publishing is set even when no page is current, so isUploading works without callbacks.
     */
    private fun notifyPublishStart(coverPath: String?) {
        publishPath = coverPath
        publishing = true
        if (currentPage.isNullOrEmpty()) return
        callbackMap[currentPage!!]?.forEach {
            it.onPublishStart(publishParams)
        } ?: return
    }

    private fun notifyPublishProgress(losts: Int) {
        if (currentPage.isNullOrEmpty()) return
        callbackMap[currentPage!!]?.forEach {
            it.onPublishProgress(losts, publishParams)
        } ?: return
    }

    private fun notifyPublishSuccess() {
        progressTicker.stop()
        if (currentPage.isNullOrEmpty()) return
        callbackMap[currentPage!!]?.forEach {
            it.onPublishSuccess(publishParams)
        } ?: return
    }

    private fun notifyPublishFailed(msg: String?) {
        progressTicker.stop()
        if (currentPage.isNullOrEmpty()) return
        callbackMap[currentPage!!]?.forEach {
            it.onPublishFailed(publishParams, msg)
        } ?: return
    }

    /**
     * Transcode progress is ignored; the ticker alone drives progress events.
     */
    private val transcodeListener = object : TranscoderListener {
        override fun onTranscodeProgress(progress: Double) {

        }

        override fun onTranscodeCompleted(successCode: Int) {
            // 0: transcoded, 1: transcoding was not needed
            if (successCode == 0 || successCode == 1) {
                // Only a file that exists at videoPath moves the pipeline on: compression is
                // marked finished and the cover upload starts.
                val path = publishParams.videoPath
                if (File(path ?: "").exists()) {
                    setUploading(true)
                    uploadCover()
                }
            }
        }

        // Both failure paths drop the output path before reporting through handleError.
        override fun onTranscodeCanceled() {
            publishParams.videoPath = null
            handleError(Throwable("compile is canceled"))
        }

        override fun onTranscodeFailed(exception: Throwable) {
            publishParams.videoPath = null
            handleError(exception)
        }

    }

    /**
     * order fixes a step's place in the pipeline; isActive tells whether that step's work has
     * finished.
     */
    interface PublishState {
        val order: Int
        var isActive: Boolean
    }

    /**
     * Uploads the cover as multipart field "files" typed image/png; if the real file name is
     * rejected with IllegalArgumentException, the plain name "image" is used instead.
     */
    object CoverUploadFunction : Function<String, Observable<ModelBase<JsonObject>>> {
        override fun apply(t: String): Observable<ModelBase<JsonObject>> {
            return buildCoverUpload(t)
        }

        fun buildCoverUpload(coverPath: String): Observable<ModelBase<JsonObject>> {
            if (coverPath.isEmpty()) throw IllegalArgumentException("cover path is empty")
            val fileObj = File(coverPath)
            val body = RequestBody.create(MediaType.parse("image/png"), fileObj)
            var data: MultipartBody.Part?
            // fall back to a plain file name when the real one is rejected
            data = try {
                MultipartBody.Part.createFormData("files", fileObj.name, body)
            } catch (ex: IllegalArgumentException) {
                MultipartBody.Part.createFormData("files", "image", body)
            }
            return PublishApi.HOLDER.getService().uploadImage(data!!)
        }
    }

    /**
     * A non-200 status becomes an ApiException2 carrying status and msg; thrown in doOnNext it
     * ends the chain, and handleError then shows msg when the code is 2005.
     */
    object CoverUploadStatusChecker : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
            return checkStatus(t)
        }

        fun checkStatus(model: ModelBase<JsonObject>) {
            if (model.status != 200) {
                throw ApiException2(model.status, model.msg)
            }
        }
    }

    /**
     * RxJava does not accept a null from map, so a response without data ends the chain with an
     * error.
     */
    object CoverUploadDataExtractor : Function<ModelBase<JsonObject>, JsonObject?> {
        override fun apply(t: ModelBase<JsonObject>): JsonObject? {
            return extractData(t)
        }

        fun extractData(model: ModelBase<JsonObject>): JsonObject? {
            return model.data
        }
    }

    /**
     * Expects "code" 0 and an "images" array; the first image's url becomes coverUrl, the local
     * cover file is deleted, and the video upload starts with no address so a fresh one is
     * requested. A non-zero code fails through handleError.
     */
    object CoverUploadResultConsumer : Consumer<JsonObject?> {
        override fun accept(t: JsonObject?) {
            return handleCoverUploadResult(t!!)
        }

        fun handleCoverUploadResult(model: JsonObject) {
            val code = model.get("code").asInt
            if (code == 0) {
                setUploading(true)
                val dataArr = model.get("images").asJsonArray
                if (dataArr.size() > 0) {
                    val dataObj = dataArr[0].asJsonObject
                    dataObj?.apply {
                        // delete cover image first
                        val coverPath = publishParams.coverPath
                        deleteFile(coverPath!!)
                        publishParams.coverUrl = dataObj["url"].asString
                        val path = publishParams.videoPath
                        startUploadVideo(null, path!!)
                    }
                }
            } else {
                handleError(Throwable("upload cover image failed code is $code"))
            }
        }
    }

    /**
     * Routes cover upload failures, including checker and extractor errors, to handleError.
     */
    object CoverUploadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            return handleCoverUploadError(t!!)
        }

        fun handleCoverUploadError(error: Throwable) {
            handleError(error)
        }

    }

    /**
     * Same status rule as the cover checker, applied to the publish response.
     */
    object PublishStatusChecker : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
            return checkPublishStatus(t)
        }

        fun checkPublishStatus(model: ModelBase<JsonObject>) {
            if (model.status != 200) {
                throw ApiException2(model.status, model.msg)
            }
        }
    }

    /**
     * A null data ends the publish chain with an error, as in the cover extractor.
     */
    object PublishDataExtractor : Function<ModelBase<JsonObject>, JsonObject?> {
        override fun apply(t: ModelBase<JsonObject>): JsonObject? {
            return extractPublishData(t)
        }

        fun extractPublishData(model: ModelBase<JsonObject>): JsonObject? {
            return model.data
        }
    }

    /**
     * On "success" true the video is cached and reported, and is marked original when source is
     * "origin", before the shared success handling; otherwise publishing fails.
     */
    class PublishResultConsumer(private val uploadVideoAddress: UploadVideoAddress, private val title: String?) : Consumer<JsonObject?> {
        override fun accept(t: JsonObject?) {
            return handlePublishResult(t!!)
        }

        fun handlePublishResult(model: JsonObject) {
            if (model["success"].asBoolean) {
                cacheVideoInfo(uploadVideoAddress.videoId, publishParams.coverUrl, uploadVideoAddress.url, title)
                reportPublishEvent(uploadVideoAddress.videoId ?: "", publishParams.duration, title ?: "", publishParams.source == "origin")
                handlePublishSuccess()
            } else {
                handleError(Throwable("publish failed"))
            }
        }

    }

    /**
     * Routes publish failures to handleError, where the recorded state lets startPublish post
     * again.
     */
    object PublishErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            return handlePublishError(t!!)
        }

        fun handlePublishError(error: Throwable) {
            handleError(error)
        }

    }

    /**
     * Same status rule for the upload-address request.
     */
    object UploadAddressStatusChecker : Consumer<ModelBase<UploadVideoAddress>> {
        override fun accept(t: ModelBase<UploadVideoAddress>) {
            return checkUploadAddressStatus(t)
        }

        fun checkUploadAddressStatus(model: ModelBase<UploadVideoAddress>) {
            if (model.status != 200) {
                throw ApiException2(model.status, model.msg)
            }
        }
    }

    /**
     * A null address ends the chain with an error before any upload.
     */
    object UploadAddressExtractor : Function<ModelBase<UploadVideoAddress>, UploadVideoAddress?> {
        override fun apply(t: ModelBase<UploadVideoAddress>): UploadVideoAddress? {
            return extractUploadAddress(t)
        }

        fun extractUploadAddress(model: ModelBase<UploadVideoAddress>): UploadVideoAddress? {
            return model.data
        }
    }

    /**
     * Saves the address on the params before the upload runs, so if the upload fails a retry
     * through dispatchByState reuses it.
     */
    object UploadAddressSaver : Consumer<UploadVideoAddress> {
        override fun accept(t: UploadVideoAddress?) {
            return saveUploadAddress(t)
        }

        fun saveUploadAddress(req: UploadVideoAddress?) {
            publishParams.uploadVideoAddress = req
        }
    }

    /**
     * Binds the file path so the upload can run once the address arrives.
     */
    class UploadRequestFunction(private val filePath: String) : Function<UploadVideoAddress, Observable<ModelBase<JsonObject>>> {
        override fun apply(addr: UploadVideoAddress): Observable<ModelBase<JsonObject>> {
            return requestVideoUpload(addr)
        }

        fun requestVideoUpload(addr: UploadVideoAddress): Observable<ModelBase<JsonObject>> {
            return uploadVideo(addr, filePath)
        }
    }

    /**
     * Ignores the upload response and reads the address that UploadAddressSaver stored on
     * publishParams.
     */
    class UploadAddressConsumer(private val filePath: String) : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
            return handleUploadAddress(t)
        }

        fun handleUploadAddress(model: ModelBase<JsonObject>) {
            if (publishParams.uploadVideoAddress == null) {
                handleError(Throwable("upload video address is null"))
            } else {
                finishCompress(publishParams.uploadVideoAddress!!, filePath)
            }
        }
    }

    /**
     * Routes address request and upload failures to handleError.
     */
    object UploadAddressErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            return handleAddressError(t!!)
        }

        fun handleAddressError(error: Throwable) {
            handleError(error)
        }

    }

    /**
     * Ignores the emitted path and uploads the captured one; both come from the same filePath in
     * startUploadVideo.
     */
    class CompressedUploadFunction(private val uploadVideoAddress: UploadVideoAddress, private val filePath: String) : Function<String, Observable<ModelBase<JsonObject>>> {
        override fun apply(t: String): Observable<ModelBase<JsonObject>> {
            return requestCompressedUpload(t)
        }

        fun requestCompressedUpload(path: String): Observable<ModelBase<JsonObject>> {
            return uploadVideo(uploadVideoAddress, filePath)
        }
    }

    /**
     * Ignores the upload response and goes straight to finishCompress.
     */
    class UploadStartConsumer(private val uploadVideoAddress: UploadVideoAddress, private val filePath: String) : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
            return startUpload(t)
        }

        fun startUpload(model: ModelBase<JsonObject>) {
            finishCompress(uploadVideoAddress, filePath)
        }

    }

    /**
     * Routes failures of an upload to a saved address to handleError.
     */
    object UploadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            return handleUploadError(t!!)
        }

        fun handleUploadError(error: Throwable) {
            handleError(error)
        }

    }
}
