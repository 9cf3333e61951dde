/*
 * Talks to the moments gRPC services for one account and keeps what they return in the local
 * LitePal database. Most requests follow one path: createStub makes a stub on the per-host
 * channel, sendWithStub moves it onto the io scheduler where the blocking call runs,
 * createRequestFunction may retry it, and then database work goes to onDb and callbacks to the
 * main thread. Publishing saves a local MomentDM first, gets an auth label, uploads the files in
 * parts of at most PART_SIZE bytes through sendParts, and then releases the moment with
 * forwardUploadMoment. Shared state lives in the instance: pendingNames for moments being sent,
 * uploadTasks grouping downloads by fid, coverBuilders keyed by label, and the latch that a
 * publish counts down. The download callbacks of every account's controller run on one callback
 * thread.
 */
package org.normebex.messenger

import android.os.Handler
import android.os.HandlerThread
import com.google.protobuf.ByteString
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import org.normebex.tgnet.ConnectionsManager
import org.normebex.ui.moment.db.DBHelper
import org.normebex.ui.moment.db.dbmodel.AlbumInfo
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.CommentDeleteQueue
import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.normebex.ui.moment.db.dbmodel.CoverDM
import org.normebex.ui.moment.db.dbmodel.MomentDM
import org.normebex.ui.moment.db.dbmodel.MomentFileDM
import org.normebex.ui.moment.db.dbmodel.SettingDM
import srv.comment.Comment
import srv.comment.CommentServiceGrpc
import srv.contact.Contact
import srv.contact.ContactServiceGrpc
import srv.download.Download
import srv.download.DownloadServiceGrpc
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.moment.model.ContentHolder
import srv.operating.Operating
import srv.operating.OperatingServiceGrpc
import srv.schema.Schema
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

/**
 * An account's moments: the feed and the albums, publishing, comments and votes, the files of the
 * moments and the cover, through the gRPC services at the account's current address.
 */
open class MomentsProtoController : RedPntController {


    /**
     * Sends the built request through sendRequest, where 0 and 200 are the reply codes that count
     * as success and any other code goes to onError. Both callbacks do nothing by default.
     */
    fun executeRequest(
        requestBuilder: Schema.Req.Builder,
        onSuccess: (Contact.Reply) -> Unit = {},
        onError: (Exception) -> Unit = {}
    ) {
        // Only the uid of the request is read further on: sendRequest builds a ClearReq from it
        // and calls confirmClearUnRead.
        sendRequest(
            requestBuilder.build(),
            onSuccess,
            onError,
            0,
            200
        )
    }

    /**
     * Reads the account's stored moments off the main thread. Both the result and onSuccess run on
     * an io thread, not the UI thread, and a failure is only logged.
     */
    fun queryMomentList(onSuccess: (List<MomentDM>) -> Unit = {}) {
        Moment.queryList(accountId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(
                onError = { FileLog.v(accountId, it) },
                onSuccess = { onSuccess(it) }
            )
    }

    /**
     * Marks a moment as browsed, locally through browseTask, and first on the server when its
     * local flag is 2.
     */
    fun browseMoment(moment: MomentDM) {
        // browseTask touches the database and the in-memory feed, and it runs on the UI thread in
        // both branches below.
        val browseTask: Runnable = object : Runnable {
            override fun run() {
                // Stores the moment's new local flag: a moment with local 1 gets 0, and any other
                // value, 2 included, gets 1.
                Moment.update(accountId, moment.mid, if (moment.local == 1) 0 else 1)

                val momentsController = MomentsController.getInstance(accountId)
                // The in-memory feed kept by MomentsController, in groups whose keys are compared
                // with the moment's fromUid.
                val entries = momentsController.getMoments().entries

                for (entry in entries) {
                    // Only the group keyed by the moment's fromUid is searched.
                    if (moment.fromUid === entry.key) {
                        for ((position, info) in entry.value.withIndex()) {
                            if (moment.mid == info.mid) {
                                // A moment with local 2 has just been reported to the server as
                                // browsed, so its cached copy is set to 0 as well. Other values
                                // leave the cached flag alone.
                                if (moment.local == 2) {
                                    entry.value[position].local = 0
                                }

                                // momentsNeedRefreshItem carries the cached item, not the
                                // argument.
                                NotificationCenter.getInstance(accountId).postNotificationName(
                                    NotificationCenter.momentsNeedRefreshItem,
                                    info
                                )
                                // Leaves only the inner loop. The outer loop goes on over the
                                // remaining groups.
                                break
                            }
                        }
                    }
                }
            }
        }

        // Only local 2 is reported to the server, and the local update then waits for a result of
        // 0; any other result skips it. Other values update at once.
        if (moment.local == 2) {
            val req = Operating.BrowseReq.newBuilder().setMid(moment.mid).setYes(true).build()
            // momentBrowse runs on the io scheduler, and invokeStub delivers its reply and its
            // error on the main thread.
            invokeStub<OperatingServiceGrpc.OperatingServiceBlockingStub, Operating.BrowseRes>(
                { it.momentBrowse(req) },
                {
                    FileLog.v(accountId, "read result : $it")
                    if (it.result == 0) {
                        runOnUIThread(browseTask)
                    }
                },
                { FileLog.u(accountId, it.message, it) }
            )
        } else {
            runOnUIThread(browseTask)
        }
    }

    /**
     * Adapts the listener pair to downloadAlbumFile. The video flag is true for any fType other
     * than 1.
     */
    fun loadAlbumFile(albumInfo: AlbumInfo, onSuccess: OnFileLoadedListener, onError: OnLoadErrorListener) {
        downloadAlbumFile(
            albumInfo,
            onSuccess = { onSuccess.onFileLoaded(it, albumInfo.fid, albumInfo.fType != 1) },
            onError = { onError.onError(it) }
        )
    }

    /**
     * Sends every waiting comment at once, not one after another; dispatchCommentList is the
     * sequential form. addComment runs the callbacks on the UI thread, so both captured counters
     * change on one thread.
     */
    fun resendComments(waitingForSendComments: List<CommentDM>) {
        var successResendCount = 0
        var errorResendCount = 0

        for (sendingComment in waitingForSendComments) {
            sendComment(
                sendingComment,
                {
                    // it is the CommentDM passed in. addComment has already filled it and saved
                    // it, so these lines store the same values again.
                    sendingComment.publish = true
                    sendingComment.aid = it.aid
                    sendingComment.createTime = it.createTime
                    sendingComment.save()
                    successResendCount++
                    checkResendFinished(successResendCount, waitingForSendComments, errorResendCount)
                },
                {
                    // A failure moves the same counter as a success does. successResendCount
                    // therefore counts the sends that have answered, and checkResendFinished logs
                    // once all of them have; errorResendCount counts the failures among them.
                    successResendCount++
                    errorResendCount++
                    checkResendFinished(successResendCount, waitingForSendComments, errorResendCount)
                }
            )
        }
    }

    // Bridges a gRPC stream callback into an Observable; events after disposal are dropped.
    private inline fun <T : Any> asObservable(crossinline call: (StreamObserver<T>) -> Unit): Observable<T> =
        Observable.create { emitter ->
            val observer = object : StreamObserver<T> {
                override fun onNext(value: T) {
                    if (!emitter.isDisposed) emitter.onNext(value)
                }

                override fun onError(error: Throwable) {
                    if (!emitter.isDisposed) emitter.onError(error)
                }

                override fun onCompleted() {
                    if (!emitter.isDisposed) emitter.onComplete()
                }
            }
            // The gRPC call starts on subscription, so each resubscription, such as a retry, opens
            // a new call.
            call(observer)
        }

    /**
     * Uploads an audio file as a series of single-part upload streams, one stream for each
     * 65535-byte slice, sent strictly in order. Errors reach onError; completion is only logged.
     */
    fun sendAudioMoment(
        localMoment: MomentDM,
        file: File,
        fileId: String,
        label: String,
        onError: (Throwable) -> Unit = {}
    ) {
        // One asynchronous upload stub is shared by all the parts.
        val stub = createStub<UploadServiceGrpc.UploadServiceStub>(accountId)
        val fileSize = file.length()
        // Ceiling of fileSize / 65535. A 150000-byte file has 2 full slices plus 18930 bytes, so 3
        // parts. An empty file gives 0 parts, and the chain completes without sending anything.
        val totalParts = if (fileSize % 65535L > 0) (fileSize / 65535L).toInt() + 1 else (fileSize / 65535L).toInt()
        // A failed part is sent again only when its error message contains "continue". Any other
        // error ends the whole upload.
        val retryOnContinue: (Int, Throwable) -> Boolean = { _, e -> e.message?.contains("continue") == true }

        // A MappedByteBuffer stays valid after its channel is closed. Closing the file when use
        // returns therefore does not disturb the parts that are still read on the io thread.
        RandomAccessFile(file, "r").use { randomAccessFile ->
            val mappedByteBuffer = randomAccessFile.channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileSize)
            // concatMap subscribes to each part only after the one before it has completed, so
            // part i+1 never starts before the stream of part i has finished.
            Observable.range(0, totalParts)
                .concatMap { partIndex ->
                    val offset = partIndex.toLong() * 65535L
                    // pendingNames gets the task id again on every subscription, retries included,
                    // so it can hold the id several times.
                    val audioTask = asObservable<Any> { observer ->
                        pendingNames.add(localMoment.taskId)
                        sendAudioPart(stub, observer, partIndex, offset, fileId, file, label, totalParts, mappedByteBuffer)
                    }
                    audioTask.retry(retryOnContinue)
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = onError,
                    onComplete = { FileLog.E(accountId, "save audio send task successful") }
                )
        }
    }

    /**
     * Publishes a moment of text and files. It checks the content, saves a local copy, asks for an
     * auth label, then uploads and releases through postMoment; failures reach onError.
     */
    fun publishMoment(
        text: String,
        files: List<File>,
        numberAlbum: Int,
        onError: (Exception) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit = {}
    ) {
        if (!validateMomentContent(text, files, onError)) return

        // The current time as eight big-endian bytes, one ISO-8859-1 character per byte, so the
        // task id is an 8-character string that changes every millisecond.
        val taskId = String(bytesOf(System.currentTimeMillis()), Charsets.ISO_8859_1)
        val momentBuilder = Schema.MomentInfo.newBuilder().setTaskId(taskId)
            .setText(text.trim())
        var fSize = 0
        var checkedIndex = 0

        // Stops at the first path that ends in jpg. The path is compared in lower case, so .JPG
        // counts. One such file sets fSize to 1 for every file of the moment.
        while (checkedIndex < files.size) {
            if (files[checkedIndex].path.lowercase(Locale.getDefault()).endsWith("jpg")) {
                fSize = 1
                break
            }

            checkedIndex++
        }

        // The local copy keeps the builder and the original files, so that postMoment can upload
        // them later and dispatchMomentList can reuse the builder.
        val localMoment = MomentDM.createLocalMomentDM(files.size).apply {

            this.taskId = taskId
            txt = momentBuilder.text
            local = 0
            createTime = System.currentTimeMillis()
            this.moment = momentBuilder
            getLocalMediaList().addAll(files)
            files.forEachIndexed { i, file ->
                this.files.add(MomentFileDM().apply {
                    fileName = file.path
                    index = i
                    // With fSize 0, type is 1 and width and height are -63. With fSize 1, type is
                    // 2 and both are (1 shl 6) - 63 = 1.
                    type = 1 + fSize
                    width = (fSize shl 6) - 63
                    height = (fSize shl 6) - 63
                })
            }
        }
        // Saved before any network call, so the moment exists here even when getting the label or
        // uploading fails.
        localMoment.save()

        // One label for each file, the hex SHA-1 of its content. The reply's auth label is one
        // string for the whole set.
        val req = Upload.PostAuthReq.newBuilder()
            .addAllLabels(files.map { it.sha1().toString() })
            .build()

        // invokeStub runs momentGetPostAuth on the io scheduler and this callback on the main
        // thread, so the save below happens on the UI thread.
        invokeStub<UploadServiceGrpc.UploadServiceBlockingStub, String>(
            { it.momentGetPostAuth(req).auth.label },
            { label ->
                localMoment.sending = true
                localMoment.save()
                // Marks the task as under way. The success callback below removes the entry again;
                // a failure leaves it.
                pendingNames.add(localMoment.taskId)
                // postMoment uploads the local files under the label and then releases the moment.
                // finalMoment is the local moment after PublishSuccessHandler has filled it from
                // the server's reply.
                postMoment(
                    momentBuilder,
                    { finalMoment ->
                        pendingNames.remove(finalMoment.taskId)
                        onPublishSuccess(finalMoment)
                    },
                    onError,
                    label,
                    localMoment
                )
            },
            onError
        )
    }



  /**
   * The success step of a release. It runs on the moments database queue, because
   * forwardUploadMoment wraps it in onDb. It stores the server's copy into the local moment,
   * releases whoever waits on sendMomentLatch, and passes the local moment, not the reply, to the
   * caller.
   */
  private inner class PublishSuccessHandler(
    private val localMoment: MomentDM,
    private val onPublishSuccess: (MomentDM) -> Unit
  ) : (Schema.MomentInfo) -> Unit {

    override fun invoke(info: Schema.MomentInfo) {
      saveMomentInfo(localMoment, info)
      // The latch starts at 1, so the first publish opens it for good. Later calls to countDown
      // change nothing until latch is replaced.
      sendMomentLatch.countDown()
      FileLog.log(accountId, "send moment, ${localMoment.mid}, moment send successful")
      FileLog.log(accountId, "thread lock has been release")
      onPublishSuccess.invoke(localMoment)
    }
  }

  /**
   * Logs a failure, and through handleRequestError clears the cached token when the message
   * mentions Token.
   */
  private inner class ThrowableHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
      FileLog.logError("UserMomentsRedPoint:$accountId", it)
      handleRequestError(it)
    }
  }

  /**
   * The success step of dispatchMomentList. It posts the moment with status 1 on
   * momentSendStatusChanged, moves the shared counter on and starts the next moment, which keeps
   * the resend sequential.
   */
  private inner class ResendSuccessCallback(
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
  ) : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
      getNotificationCenter().postNotification(NotificationCenter.momentSendStatusChanged, 1, it)
      successResendCount.element++
      dispatchMomentList(successResendCount, waitingForSendList, this@MomentsProtoController, errorResendCount)
    }
  }

  /**
   * The failure step of dispatchMomentList. It counts the failure and also moves the progress
   * counter on, so the list goes past the failed moment instead of stopping.
   */
  private inner class ResendErrorHandler(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>
  ) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
      errorResendCount.element++
      successResendCount.element++
      dispatchMomentList(successResendCount, waitingForSendList, this@MomentsProtoController, errorResendCount)
    }
  }

  companion object {

    private const val PORT = 19527
    /**
     * One callback thread for the whole process, started when the companion is first used.
     * Everything posted through any controller's callbackHandler runs on this one looper, one task
     * at a time, for all accounts.
     */
    private val callbackThread = HandlerThread("momentsCallback").apply { start() }
    /**
     * The largest part sent on an upload stream. sendParts and sendAudioPart both cut files at
     * this size.
     */
    private const val PART_SIZE = 65535
    /**
     * Controllers by account number. Every access locks the map itself.
     */
    private val instances = HashMap<Int, MomentsProtoController>()
    /**
     * Channels by host, so accounts at the same address share one channel. A host that is no
     * longer current keeps its entry.
     */
    private val channels = HashMap<String, ManagedChannel>()

    /** The account's controller; every spelling of the accessor ends here. */
    @JvmStatic
    fun getInstance(num: Int): MomentsProtoController = synchronized(instances) {
      // The check and the insert happen under one lock, so two threads that ask for the same
      // account get the same controller.
      instances.getOrPut(num) { MomentsProtoController(num) }
    }

    /** Forgets the controllers, as a restart of the app does. */
    @JvmStatic
    fun clearInstances() = synchronized(instances) {
      // The channels are kept; only the controller map is emptied. The next getInstance for an
      // account builds a new controller.
      instances.clear()
    }

    /** One plaintext channel a host, to the gRPC servers at the account's current address. */
    fun channelOf(accountId: Int): ManagedChannel = synchronized(channels) {
      // Read on every call, so once the account's address changes, the next stub is built on a
      // channel to the new host.
      val host = ConnectionsManager.getInstance(accountId).currentIp
      // A plaintext channel to PORT, built once for each host and reused for every stub.
      channels.getOrPut(host) { OkHttpChannelBuilder.forAddress(host, PORT).usePlaintext().build() }
    }

    /**
     * Static accessors for the companion's helpers, which take the controller as an argument.
     */
    fun getPendingNames(controller: MomentsProtoController): MutableList<String> = controller.pendingNames

    fun disposablesOf(controller: MomentsProtoController): MutableMap<String, Disposable> = controller.disposables

    fun getLatch(controller: MomentsProtoController): CountDownLatch = controller.latch

    /**
     * A new asynchronous upload stub on each call.
     */
    fun uploadStubOf(controller: MomentsProtoController): UploadServiceGrpc.UploadServiceStub =
      controller.createStub(controller.accountId)

    fun getOperatingStub(controller: MomentsProtoController): OperatingServiceGrpc.OperatingServiceBlockingStub =
      controller.operatingStub

    /** Retries a request whose auth label the server no longer knows, with a fresh token. */
    fun <T> createRequestFunction(controller: MomentsProtoController): ObservableTransformer<T, T> =
      ObservableTransformer { upstream -> createMomentsObservable(controller, upstream) }

    /**
     * A new RetryPolicy is built for each failure, so nothing carries over from one failure to the
     * next except the attempt count that retry passes in. Each retry resubscribes, which repeats
     * the blocking call.
     */
    @JvmStatic
    fun <T> createMomentsObservable(controller: MomentsProtoController, upstream: Observable<T>): Observable<T> =
      upstream.retry { times, e -> RetryPolicy(controller).invoke(times, e) }

    /** Sends the next queued comment deletion, once the one before it is done. */
    fun dispatchDeleteQueue(successCount: Ref.IntRef, list: List<CommentDeleteQueue>, controller: MomentsProtoController,
                            errorCount: Ref.IntRef) {
      // successCount is the index of the next item. Both the success task and the error branch
      // move it on, so the queue runs to its end even when deletions fail.
      if (successCount.element >= list.size) {
        FileLog.logInfo(controller.accountId, "comment delete queue done, failed: " + errorCount.element)
        return
      }
      val item = list[successCount.element]
      // muid and type are sent as 0. deleteCommentTask calls back on the UI thread, so the next
      // deletion starts from there.
      controller.deleteCommentTask(item.mid, item.aid, 0, 0, item.taskId, SuccessCountingTask(successCount, list, controller, errorCount)) {
        errorCount.element++
        successCount.element++
        dispatchDeleteQueue(successCount, list, controller, errorCount)
      }
    }

    /**
     * Streams a file's parts into ch (from start's offset when resuming); url is set for a game's file.
     * taskerId keys the callbacks waiting for the file.
     */
    fun startAudioUpload(controller: MomentsProtoController, resume: Boolean, gameReq: Download.GameFileReq.Builder,
                         req: Download.FileReq.Builder, ch: FileChannel, start: Ref.LongRef, url: String,
                         fileName: String, file: File, taskerId: String) {
      // When resuming, both forms of the request ask for the bytes from start.element on.
      // Otherwise they start at the beginning.
      if (resume) {
        req.setOffset(start.element)
        gameReq.setOffset(start.element)
      }
      // The target is only overwritten from file.part when the stream completes. A failure deletes
      // file.part and leaves the target alone.
      val tmp = File(file.path + ".part")
      val password = Ref.ObjectRef<String>()
      password.element = ""
      // A url that is not empty selects the game-file call. gameReq also gets the file name here,
      // before the request is built at subscription.
      controller.sendWithStub(controller.createStub<DownloadServiceGrpc.DownloadServiceStub>(controller.accountId))
        .flatMap(DownloadObservableFactory(url.isNotEmpty(), gameReq.setFileName(fileName), req))
        .subscribe(DownloadPartHandler(controller, password, ch, taskerId), { e ->
          controller.callbackHandler.post {
            // Both ends run on the callback thread. The channel is closed before the partial file
            // is deleted, and then the callbacks waiting under taskerId hear the error, wrapped in
            // an Exception when it is not one.
            ch.close()
            tmp.delete()
            DownloadFailHandler(controller, taskerId).invoke(if (e is Exception) e else Exception(e))
          }
        }, {
          controller.callbackHandler.post {
            ch.close()
            // copyTo with overwrite set replaces an existing target. The .part file is passed to
            // DownloadCompleteHandler together with the target.
            tmp.copyTo(file, true)
            DownloadCompleteHandler(tmp, controller, taskerId).invoke(file)
          }
        })
    }

    /** The builder of the cover change sent under label; the upload's reply fills in its file. */
    fun getCoverInfoBuilder(controller: MomentsProtoController, label: String): Schema.CoversInfo.Builder {
      // The builder gets this account's uid and the label now. Its file key and name come later,
      // from the reply of uploadFile under the same label.
      val builder = Schema.CoversInfo.newBuilder()
        .setUid(UserConfig.getInstance(controller.accountId).clientUserId)
        .setAuthLabel(label)
      // Must be stored before uploadFile runs with this label. uploadFile removes the entry when
      // it starts, and when there is no entry nothing is filled in.
      controller.coverBuilders[label] = builder
      return builder
    }

    /** Keeps a cover change under way in the database, and drops it once it is over. */
    fun onCoverChanged(controller: MomentsProtoController, task: CoverChangeTaskDM) {
      // A change still under way is saved in the database, and a finished one is removed. The busy
      // flag follows the task in both cases.
      if (task.changing) {
        task.save()
      } else {
        task.delete()
      }
      setCoverChangeBusy(controller, task.changing)
    }

    /**
     * Ends a failed cover change: the task is deleted, the busy flag is cleared and COVER_CHANGED
     * carries "err".
     */
    fun handleCoverChange(controller: MomentsProtoController, task: CoverChangeTaskDM) {
      task.changing = false
      onCoverChanged(controller, task)
      controller.getNotificationCenter().postNotification(NotificationCenter.COVER_CHANGED, "err")
    }

    fun setCoverChangeBusy(controller: MomentsProtoController, busy: Boolean) {
      controller.coverChangeBusy = busy
    }

    /** Stores the account's new cover and keeps the uploaded file as the copy of its key. */
    fun saveCover(controller: MomentsProtoController, coverDM: CoverDM, file: File, info: Schema.CoversInfo) {
      coverDM.coverKey = info.fileKey
      coverDM.fileName = info.fileName
      coverDM.createTime = info.fileTime
      // saveOrUpdate updates the row whose uid matches and inserts one when none does, so each uid
      // keeps a single cover row.
      coverDM.saveOrUpdate("uid = ?", coverDM.uid.toString())
      val cached = MomentFileDM.cacheFileOf(info.fileKey, info.fileName)
      // Skipped when the uploaded file is gone or already is the cached file. Otherwise the cached
      // copy is overwritten.
      if (file.exists() && file != cached) {
        file.copyTo(cached, true)
      }
      FileLog.logInfo(controller.accountId, "cover saved: " + info.fileKey)
    }

    /** Sends one file of a moment's pictures as the parts of one upload stream. */
    fun sendImage(controller: MomentsProtoController, size: Long, label: String, name: String, isLast: Boolean,
                  channel: FileChannel, index: Int, observer: StreamObserver<Upload.UpPart>?, isThumb: Boolean,
                  isGif: Boolean) {
      // type 1 marks a picture part. sendParts sets the index and count of each part.
      val part = Upload.UpPart.newBuilder().setLabel(label).setFileName(name).setFileSize(size).setIndex(index)
        .setIsThumb(isThumb).setIsGif(isGif).setIsLast(isLast).setType(1)
      // observer must not be null, because !! throws for null. sendParts closes channel when it is
      // done, while the stream stays open for the caller.
      controller.sendParts(channel, size, part, observer!!)
    }

    /** The upload stub on the io scheduler; the other three arguments are the defaults' slots and are not read. */
    fun uploadStubSingle(controller: MomentsProtoController, stub: UploadServiceGrpc.UploadServiceStub,
                         unused: Any?, mask: Int, marker: Any?): Observable<UploadServiceGrpc.UploadServiceStub> =
      controller.sendWithStub(stub)

    /** Sends a video as the parts of one upload stream (the prepared copy when there is one), then closes it. */
    fun startUpload(controller: MomentsProtoController, videoInfo: ContentHolder, file: File, cacheFile: File,
                    label: String, observer: StreamObserver<Upload.UpPart>, onError: (Throwable) -> Unit) {
      try {
        // A prepared copy is used when it exists. The file name sent is still the original's, but
        // the size is the copy's.
        val source = if (cacheFile.exists()) cacheFile else file
        val part = Upload.UpPart.newBuilder().setLabel(label).setFileName(file.name).setFileSize(source.length())
          .setIndex(0).setIsLast(true).setType(2)
        controller.sendParts(RandomAccessFile(source, "r").channel, source.length(), part, observer)
        // The stream is completed after the last part. Any exception, including one from opening
        // the file, goes into the stream as an error and also to onError.
        observer.onCompleted()
      } catch (e: Exception) {
        observer.onError(e)
        onError(e)
      }
    }

    /** Uploads the pictures one stream each, then runs next. */
    fun forwardLoadList(controller: MomentsProtoController, files: List<PhotoItem>, label: String, next: () -> Unit) {
      // With no pictures, next runs at once on the caller's thread and no stub is made.
      if (files.isEmpty()) {
        next()
        return
      }
      // Created once, so on a retry UploadFileFunction sees what earlier attempts left in these
      // holders.
      val stream = Ref.ObjectRef<StreamObserver<Upload.UpPart>>()
      val index = Ref.IntRef()
      // The whole chain is retried while the error message contains "continue". next runs only on
      // completion; any other error is only logged, and next is then not called.
      controller.sendWithStub(uploadStubOf(controller))
        .flatMap(UploadFileFunction(stream, files, index, controller, label))
        .retry { e -> e.message?.contains("continue") == true }
        .subscribe({ }, { FileLog.logException(controller.accountId, it) }, { next() })
    }

    /**
     * Sets the auth label on the builder itself, so it stays set on that builder, and also sends
     * it as the label of the request.
     */
    fun callRelease(controller: MomentsProtoController, builder: Schema.MomentInfo.Builder,
                    stub: OperatingServiceGrpc.OperatingServiceBlockingStub, label: String): Operating.ReleaseRes? =
      stub.momentRelease(Operating.ReleaseReq.newBuilder().setInfo(builder.setAuthLabel(label)).setLabel(label).build())

    /** Sends the next moment of the list again, once the one before it is done. */
    fun dispatchMomentList(successCount: Ref.IntRef, list: List<MomentDM>, controller: MomentsProtoController,
                           errorCount: Ref.IntRef) {
      // successCount is also the index of the next moment. ResendSuccessCallback and
      // ResendErrorHandler both move it on and call back here, so the moments are sent again one
      // after another.
      if (successCount.element >= list.size) {
        FileLog.logInfo(controller.accountId, "resend moments done, failed: " + errorCount.element)
        return
      }
      val moment = list[successCount.element]
      // A moment that still holds its builder reuses it. One read back from the database without a
      // builder has it rebuilt from its stored fields.
      val builder = moment.moment ?: Schema.MomentInfo.newBuilder().setUid(moment.uid).setText(moment.text)
        .setTextTp(moment.textTp).setState(moment.state).setStateList(moment.stateList).setTaskId(moment.taskId)
      val onError = controller.ResendErrorHandler(errorCount, successCount, list)
      // A Throwable that is not an Exception is wrapped, so that ResendErrorHandler can take it.
      forwardUploadMoment(controller, builder, controller.ResendSuccessCallback(successCount, list, errorCount),
        { onError(if (it is Exception) it else Exception(it)) }, moment.authLabel, moment)
    }

    /** Sends the next comment of the list again, once the one before it is done. */
    fun dispatchCommentList(successCount: Ref.IntRef, list: MutableList<CommentDM>, controller: MomentsProtoController,
                            errorCount: Ref.IntRef) {
      // The same sequential walk as in dispatchMomentList. Every reply, success or failure, moves
      // successCount on and sends the next comment, and checkResendFinished logs the totals at the
      // end.
      if (successCount.element >= list.size) {
        controller.checkResendFinished(successCount.element, list, errorCount.element)
        return
      }
      controller.sendComment(list[successCount.element], {
        successCount.element++
        dispatchCommentList(successCount, list, controller, errorCount)
      }, {
        successCount.element++
        errorCount.element++
        dispatchCommentList(successCount, list, controller, errorCount)
      })
    }

    /** Releases the moment with the files uploaded under label; onPublished gets the stored moment. */
    fun forwardUploadMoment(controller: MomentsProtoController, builder: Schema.MomentInfo.Builder,
                            onPublished: (MomentDM) -> Unit, onError: (Throwable) -> Unit, label: String,
                            localMoment: MomentDM) {
      // The release runs on the io scheduler. ReleaseResultMapper turns a reply whose code is not
      // 200 into an error, and createRequestFunction may then repeat the release. Success is
      // handled on the database queue; failure goes to SendFailureHandler with the local moment.
      controller.sendWithStub(getOperatingStub(controller))
        .map { callRelease(controller, builder, it, label)!! }
        .map(ReleaseResultMapper)
        .compose(createRequestFunction(controller))
        .subscribe({ info -> controller.onDb { controller.PublishSuccessHandler(localMoment, onPublished).invoke(info) } },
          { SendFailureHandler(localMoment, controller) { e -> onError(e) }.invoke(it) })
    }

    private object NoOpAction : () -> Unit {

      override fun invoke() {

      }
    }

    private object NoOpFileConsumer : (File) -> Unit {

      override fun invoke(it: File) {

      }
    }

    private object NoOpErrorConsumer : (Throwable) -> Unit {

      override fun invoke(it: Throwable) {

      }
    }
  }

  /**
   * Saves the moment through DBHelper (convert) on the thread that calls it, which is the database
   * queue for loadMoment, and then delivers the stored MomentDM on the UI thread.
   */
  private inner class MomentInfoSuccessHandler(val onSuccess: (MomentDM) -> Unit) :
    (Schema.MomentInfo) -> Unit {

    override fun invoke(info: Schema.MomentInfo) {
      val momentDm = info.convert()
      AndroidUtilities.runOnUIThread {
        onSuccess.invoke(momentDm)
      }
    }
  }

  /**
   * Turns a download stub into a stream of parts. Each subscription builds the request from the
   * builders as they are at that moment and opens a new server stream.
   */
  class DownloadObservableFactory(private val game: Boolean,
                                  private val gameReq: Download.GameFileReq.Builder,
                                  private val req: Download.FileReq.Builder)
    : (DownloadServiceGrpc.DownloadServiceStub) -> ObservableSource<out Download.DownPart> {
    override fun invoke(t: DownloadServiceGrpc.DownloadServiceStub): ObservableSource<out Download.DownPart> {
      return Observable.create(DownloadEmitter(game, t, gameReq, req))
    }


    class DownloadEmitter(private val game: Boolean,
                          private val stub: DownloadServiceGrpc.DownloadServiceStub,
                          private val gameReq: Download.GameFileReq.Builder,
                          private val req: Download.FileReq.Builder) : ObservableOnSubscribe<Download.DownPart> {
      @Throws(Exception::class)
      override fun subscribe(subscription: ObservableEmitter<Download.DownPart>) {
        val observer = SubscriberObserver(subscription)
        // game selects downloadGameFile with the game request; otherwise downloadFile is called
        // with the plain request.
        if (game) {
          stub.downloadGameFile(gameReq.build(), observer)
        } else {
          stub.downloadFile(req.build(), observer)
        }
      }


      /**
       * Passes the gRPC callbacks on to the emitter, and drops them once the subscriber has
       * disposed, as asObservable does.
       */
      class SubscriberObserver<T : Any>(private val emitter: ObservableEmitter<T>) : StreamObserver<T> {

        override fun onError(error: Throwable) {
          if (!emitter.isDisposed) {
            emitter.onError(error)
          }
        }

        override fun onNext(value: T) {
          if (!emitter.isDisposed) {
            emitter.onNext(value)
          }
        }

        override fun onCompleted() {
          if (!emitter.isDisposed) {
            emitter.onComplete()
          }
        }
      }
    }
  }

  /**
   * Only code 200 counts as released. Any other code becomes an exception carrying the code and
   * the message, which fails the chain.
   */
  object ReleaseResultMapper : (Operating.ReleaseRes) -> Schema.MomentInfo {

    override fun invoke(it: Operating.ReleaseRes): Schema.MomentInfo {
      if (it.code != 200) {
        throw Exception("sendFailed, code:${it.code} msg:${it.msg}")
      }
      return it.info
    }
  }

  /**
   * Reads the privacy setting of uid with a blocking call. The uid is fixed when the object is
   * built.
   */
  class PrivateSettingCall(private val uid: Int) : (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.PrivateSettingResp {

    override fun invoke(it: ContactServiceGrpc.ContactServiceBlockingStub): Contact.PrivateSettingResp {
      return it.getPrivateSetting(Contact.UserId.newBuilder().setUid(uid).build())
    }
  }

  /**
   * The request is built at call time, so changes made to req before the call are the ones sent.
   */
  class MomentDetailCall(private val req: Operating.Base.Builder) : (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Schema.MomentInfo {

    override fun invoke(it: OperatingServiceGrpc.OperatingServiceBlockingStub): Schema.MomentInfo {
      return it.momentDetail(req.build())
    }
  }

  class CommentListCall(private val req: Comment.CommListReq.CommListReqBuilder) : (CommentServiceGrpc.CommentServiceBlockingStub) -> Comment.CommListRes {

    override fun invoke(it: CommentServiceGrpc.CommentServiceBlockingStub): Comment.CommListRes {
      return it.commentList(req.build())
    }
  }

  // ---- the core: stubs, requests, moments, comments, files and the cover ----

  constructor(accountId: Int) : super(accountId)

  /**
   * Failure callback of the album and setting loaders, which call it on the UI thread.
   */
  fun interface ErrorCallback {
    fun onError(e: Throwable)
  }

  /**
   * requestStrangerInfo reports success as onProgress(100), and a bad code or a failure through
   * onError.
   */
  interface ProgressListener {
    fun onProgress(progress: Int)

    fun onError(it: Throwable)
  }

  fun interface SettingListener {
    fun onSettingLoaded(setting: SettingDM)
  }

  fun interface AlbumListCallback {
    fun onAlbumsLoaded(albumImages: MutableList<AlbumInfo>)
  }

  /**
   * video is true for any album file type other than 1.
   */
  fun interface FileCallback {
    fun onFileReady(file: File, fid: String, video: Boolean)
  }

  interface OnFileLoadedListener {
    fun onFileLoaded(file: File, fid: String, video: Boolean)
  }

  interface OnLoadErrorListener {
    fun onError(e: Throwable)
  }

  /** The callbacks waiting for one file. */
  class CallbackSet {
    /**
     * Every caller that asks for the same fid while its download runs adds its callbacks here.
     * Only the first caller starts the download.
     */
    val successCallbacks = ArrayList<(File) -> Unit>()
    val errorCallbacks = ArrayList<(Exception) -> Unit>()
  }

  /** A picture of a moment to upload; a thumbnail is deleted once it is sent. */
  class PhotoItem(val file: File, val isThumb: Boolean, val isGif: Boolean, val isLast: Boolean, val index: Int)

  /**
   * Task ids of the moments being sent, in a list that several threads can change. The publish
   * paths add to it, and the success of publishMoment removes its own entry.
   */
  val pendingNames: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    /**
     * Gives the getter the JVM name pendingNames. The name getPendingNames would clash with the
     * signature of the getPendingNames() method below.
     */
    @JvmName("pendingNames") get
  val disposables: MutableMap<String, Disposable> = ConcurrentHashMap()
  /**
   * Starts at count 1. sendMomentLatch reads this field on each access, so assigning a new latch
   * also changes what later waiters and PublishSuccessHandler use.
   */
  var latch = CountDownLatch(1)
  val sendMomentLatch: CountDownLatch
    get() = latch
  /**
   * Keyed by fid, and holds the CallbackSet of each download under way. A ConcurrentHashMap alone
   * does not make its check-then-insert atomic, so downloadFileInternal also locks it.
   */
  val uploadTasks: MutableMap<String, Any> = ConcurrentHashMap()
  val uploadProgress: MutableMap<String, Float> = ConcurrentHashMap()
  /**
   * Builders of the cover changes under way, by auth label. getCoverInfoBuilder puts them in and
   * uploadFile takes them out.
   */
  internal val coverBuilders: MutableMap<String, Schema.CoversInfo.Builder> = ConcurrentHashMap()
  /**
   * handleRequestError clears it when a message mentions Token, and requestLabel sets it to each
   * new auth label. It is volatile because io threads write it while other threads read it.
   */
  @Volatile
  var token: String = ""
  @Volatile
  var coverChangeBusy = false
  /**
   * Each controller has its own Handler, but all of them share the looper of callbackThread.
   */
  val callbackHandler: Handler = Handler(callbackThread.looper)
  val coverState: Handler = callbackHandler

  /**
   * Read from UserConfig on each access, so it follows the account's current user.
   */
  private val clientUid: Int
    get() = UserConfig.getInstance(accountId).clientUserId

  fun getPendingNames(): MutableList<String> = pendingNames

  /** A stub of the gRPC service T on the account's channel. */
  inline fun <reified T : Any> createStub(accountId: Int): T {
    // Each call returns a new stub on the shared channel of the host. The channel is what holds
    // the connection.
    val channel = channelOf(accountId)
    // Matched by exact class. Only the six stub types listed are supported, and any other T throws
    // IllegalArgumentException.
    val stub: Any = when (T::class.java) {
      OperatingServiceGrpc.OperatingServiceBlockingStub::class.java -> OperatingServiceGrpc.newBlockingStub(channel)
      CommentServiceGrpc.CommentServiceBlockingStub::class.java -> CommentServiceGrpc.newBlockingStub(channel)
      ContactServiceGrpc.ContactServiceBlockingStub::class.java -> ContactServiceGrpc.newBlockingStub(channel)
      UploadServiceGrpc.UploadServiceBlockingStub::class.java -> UploadServiceGrpc.newBlockingStub(channel)
      UploadServiceGrpc.UploadServiceStub::class.java -> UploadServiceGrpc.newStub(channel)
      DownloadServiceGrpc.DownloadServiceStub::class.java -> DownloadServiceGrpc.newStub(channel)
      else -> throw IllegalArgumentException("no stub " + T::class.java)
    }
    return stub as T
  }

  /**
   * A new blocking stub on each access.
   */
  val operatingStub: OperatingServiceGrpc.OperatingServiceBlockingStub
    get() = createStub(accountId)

  /** The stub, handed on on the io scheduler, where the blocking calls run. */
  fun <T : Any> sendWithStub(stub: T): Observable<T> = Observable.just(stub).observeOn(Schedulers.io())

  /**
   * Same as sendWithStub.
   */
  fun <T : Any> withStub(stub: T): Observable<T> = sendWithStub(stub)

  fun createUploadSingle(stub: UploadServiceGrpc.UploadServiceStub): Observable<UploadServiceGrpc.UploadServiceStub> =
    sendWithStub(stub)

  val uploadStubOf: UploadServiceGrpc.UploadServiceStub
    get() = Companion.uploadStubOf(this)

  /** Retries an upload whose auth label the server no longer knows (createRequestFunction). */
  val createRequestFunction: ObservableTransformer<Upload.UpReply, Upload.UpReply>
    get() = Companion.createRequestFunction(this)

  /** Calls the service on the io scheduler; the result and the error come on the UI thread. */
  inline fun <reified S : Any, R : Any> invokeStub(crossinline call: (S) -> R, crossinline onSuccess: (R) -> Unit,
                                                   crossinline onError: (Exception) -> Unit) {
    // The stub is made on the caller's thread, the call runs on io, and the result moves to the
    // main thread. A Throwable that is not an Exception is wrapped, so onError always receives an
    // Exception.
    sendWithStub(createStub<S>(accountId))
      .map { call(it) }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ onSuccess(it) }, { onError(if (it is Exception) it else Exception(it)) })
  }

  fun runOnUIThread(task: Runnable) {
    AndroidUtilities.runOnUIThread(task)
  }

  /** Runs database work on the moments database queue, after the switch to this account's database. */
  /** After login: sends again the account's comments that were saved but never reached the server. */
  fun start() {
    // The query runs on the database queue. publish is stored as 0 for a comment the server has
    // not confirmed.
    onDb {
      val waiting = LitePal.where("publish = ? and uid = ?", "0", clientUid.toString()).find(CommentDM::class.java)
      if (waiting.isNotEmpty()) {
        // Sent again all at once through resendComments. When nothing is found, nothing is sent.
        resendComments(waiting)
      }
    }
  }

  fun onDb(task: () -> Unit) {
    DBHelper.getInstance(accountId).post(Runnable { task() })
  }

  /**
   * Only a message that contains Token clears the token. A null message leaves it as it is.
   */
  fun handleRequestError(e: Throwable) {
    if (e.message?.contains("Token") == true) {
      token = ""
    }
  }

  /** Asks for the auth label that the files to come, given by their sha1, are uploaded under. */
  fun requestLabel(labels: List<String>, onLabel: (String) -> Unit, onError: (Throwable) -> Unit) {
    // onLabel and onError run on an io thread, not on the UI thread, which is why the publish
    // paths go back to onDb before they use the label.
    val req = Upload.PostAuthReq.newBuilder().addAllLabels(labels).setUid(clientUid).build()
    sendWithStub(createStub<UploadServiceGrpc.UploadServiceBlockingStub>(accountId))
      .map { it.momentGetPostAuth(req).auth.label }
      .compose(createRequestFunction(this))
      .subscribe({ token = it; onLabel(it) }, { onError(it) })
  }

  /** Sends the file behind channel as parts of at most PART_SIZE bytes on one upload stream. */
  fun sendParts(channel: FileChannel, size: Long, part: Upload.UpPart.Builder, observer: StreamObserver<Upload.UpPart>) {
    // Ceiling of size / PART_SIZE, and at least 1. 131070 bytes give 2 parts, 131071 give 3, and
    // an empty file still sends one empty part.
    val count = ((size + PART_SIZE - 1) / PART_SIZE).toInt().coerceAtLeast(1)
    // One buffer is reused for every part. ByteString.copyFrom copies the remaining bytes, so
    // refilling the buffer cannot change a part already handed to the stream.
    val buffer = ByteBuffer.allocate(PART_SIZE)
    // use closes the channel once all parts are sent or a read fails, so the caller must not reuse
    // it.
    channel.use {
      for (i in 0 until count) {
        buffer.clear()
        // A read can return fewer bytes than asked for, so reading repeats until the buffer is
        // full or the file ends.
        while (buffer.hasRemaining() && it.read(buffer) > 0) {
        }
        buffer.flip()
        // The same builder is changed for each part, so only the part index, the part count and
        // the data differ between parts.
        observer.onNext(part.setPartIndex(i).setPartCount(count).setData(ByteString.copyFrom(buffer)).build())
      }
    }
  }

  /** Uploads a file (a cover or a video) on the stream of stub; the reply's fid fills a waiting cover change. */
  fun uploadFile(stub: UploadServiceGrpc.UploadServiceStub, observer: StreamObserver<Upload.UpReply>, file: File,
                 allocate: Int, label: String) {
    // Taken out, not just read, so the cover builder of a label is filled at most once. When there
    // is no builder, the reply is only passed on.
    val cover = coverBuilders.remove(label)
    val request = stub.uploadFile(object : StreamObserver<Upload.UpReply> {
      override fun onNext(value: Upload.UpReply) {
        // The reply's fid becomes the cover's file key, and the reply then goes on to the caller's
        // observer.
        cover?.setFileKey(value.fid)?.setFileName(value.fileName)
        observer.onNext(value)
      }

      override fun onError(t: Throwable) = observer.onError(t)

      override fun onCompleted() = observer.onCompleted()
    })
    // Sent as one upload stream: all the parts, then onCompleted, which ends the client side.
    // Replies arrive through the observer above.
    val part = Upload.UpPart.newBuilder().setLabel(label).setFileName(file.name).setFileSize(file.length())
      .setIndex(allocate).setIsLast(true).setType(1)
    sendParts(RandomAccessFile(file, "r").channel, file.length(), part, request)
    request.onCompleted()
  }

  /** Decrypts one downloaded part into the file and returns the password of the next part. */
  fun decryptDownPart(part: Download.DownPart, channel: FileChannel, password: String, fid: String): String {
    // The key is the first 16 bytes of the SHA-256 of password followed by fid, so the key of each
    // part depends on the password that the part before it carried.
    val key = MessageDigest.getInstance("SHA-256").digest((password + fid).toByteArray(Charsets.UTF_8)).copyOf(16)
    val cipher = Cipher.getInstance("AES/CTR/NoPadding")
    // AES in counter mode with a fixed IV. Counter mode needs no padding, so the plaintext is as
    // long as the part.
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
    // Written at the channel's current position, so the parts must arrive in order for the file to
    // come out right.
    channel.write(ByteBuffer.wrap(cipher.doFinal(part.data.toByteArray())))
    // The password carried by this part, to be used for the next part.
    return part.password
  }

  /** Gives the file of a moment: the local copy when there is one, else downloads it once for all who ask. */
  fun downloadFile(fileInfo: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit,
                   onProgress: (Float) -> Unit, priority: Int) =
    downloadFileInternal(fileInfo, onSuccess, onError, onProgress, priority, false)

  /** A video's thumbnail when it has one, else the file itself. */
  fun fetchMomentFile(fileInfo: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit) {
    // A file without a thumbnail key is fetched itself.
    if (fileInfo.thumbnailFileKey.isEmpty()) {
      downloadFile(fileInfo, onSuccess, onError, { }, 1)
      return
    }
    val thumb = MomentFileDM()
    thumb.fileKey = fileInfo.thumbnailFileKey
    // The thumbnail's name comes from the file's name: clip.mp4 gives thumb_clip.jpg, the same
    // name that getCachedBitmap builds.
    thumb.fileName = "thumb_" + File(fileInfo.fileName).nameWithoutExtension + ".jpg"
    downloadFile(thumb, onSuccess, onError, { }, 1)
  }

  /** As downloadFile; a game's file is asked for by its address (the key) through the game-file call. */
  fun downloadFileInternal(fileInfo: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit,
                           onProgress: (Float) -> Unit, priority: Int, game: Boolean) {
    // A copy already on disk is returned at once on the UI thread, with no network call.
    val local = fileInfo.getFileIfExist()
    if (local != null) {
      AndroidUtilities.runOnUIThread { onSuccess(local) }
      return
    }
    val fid = fileInfo.fileKey
    // A file without a key cannot be requested, so onError hears "empty fid" on the UI thread.
    if (fid.isEmpty()) {
      AndroidUtilities.runOnUIThread { onError(Exception("empty fid")) }
      return
    }
    var start = false
    // Check and insert under one lock. The first caller for a fid creates the CallbackSet and
    // starts the download; later callers only add their callbacks and return.
    val callbacks = synchronized(uploadTasks) {
      (uploadTasks[fid] as CallbackSet?) ?: CallbackSet().also {
        uploadTasks[fid] = it
        start = true
      }
    }
    callbacks.successCallbacks.add(onSuccess)
    callbacks.errorCallbacks.add { onError(it) }
    if (!start) {
      return
    }
    val target = fileInfo.getCacheFile()
    val tmp = File(target.path + ".part")
    val channel = RandomAccessFile(tmp, "rw").channel
    // The .part file is emptied, so a download starts from byte 0 instead of adding to what an
    // earlier one left.
    channel.truncate(0)
    val req = Download.FileReq.newBuilder().setFid(fid).setFileName(fileInfo.fileName).setUid(clientUid)
    // The download is started from the callback thread. The url argument is fid for a game file
    // and empty otherwise, and the fid also keys the callbacks that wait for it.
    callbackHandler.post(DownloadRunnable(this, false, Download.GameFileReq.newBuilder().setUrl(fid), req, channel,
      Ref.LongRef(), if (game) fid else "", fileInfo.fileName, target, fid))
  }

  /**
   * Covers are fetched at priority 2. Failures are only logged, so onFile is called only when the
   * cover arrives.
   */
  fun fetchCover(coverKey: String, fileName: String, onFile: (File) -> Unit) {
    val file = MomentFileDM()
    file.fileKey = coverKey
    file.fileName = fileName
    downloadFile(file, onFile, { FileLog.logError(accountId, it.message, it) }, { }, 2)
  }

  /** The feed: what this account may see, newest first, older than lastMid when it is set. */
  fun loadMoments(refresh: Boolean, lastMid: Long, lastUid: Int, onSuccess: (List<MomentDM>) -> Unit,
                  onError: (Exception) -> Unit) {
    // With refresh, lastMid is sent as 0, which asks for the newest moments; otherwise paging goes
    // on below lastMid.
    val req = Operating.OpRequest.newBuilder().setUid(clientUid).setLastMid(if (refresh) 0 else lastMid).build()
    fetchMoments({ it.momentList(req) }, false, onSuccess, onError)
  }

  /** The album: the moments of uid, newest first, older than lastMid when it is set. */
  fun loadMoments(uid: Int, refresh: Boolean, album: Boolean, lastMid: Long, count: Int,
                  onSuccess: (List<MomentDM>) -> Unit, onError: (Exception) -> Unit) {
    val req = Operating.OpRequest.newBuilder().setUid(clientUid).setTargetUid(uid)
      .setLastMid(if (refresh) 0 else lastMid).build()
    fetchMoments({ it.momentUserList(req) }, album, onSuccess, onError)
  }

  /**
   * Used by both the feed and the album. saveMoments stores the page, and only a feed page (album
   * false) replaces the in-memory moments of MomentsController.
   */
  private fun fetchMoments(call: (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Operating.MomentsResp,
                           album: Boolean, onSuccess: (List<MomentDM>) -> Unit, onError: (Exception) -> Unit) {
    sendWithStub(operatingStub)
      .map(call)
      .compose(createRequestFunction(this))
      .subscribe({ resp ->
        onDb {
          // The success branch runs on the database queue, and onSuccess is then moved to the UI
          // thread.
          val moments = DBHelper.getInstance(accountId).saveMoments(resp.listList, { }, onError, album)
          if (!album) {
            MomentsController.getInstance(accountId).setMoments(moments)
          }
          AndroidUtilities.runOnUIThread { onSuccess(moments) }
        }
      }, { AndroidUtilities.runOnUIThread { onError(if (it is Exception) it else Exception(it)) } })
  }

  /** One moment with its comments, as this account may see it. */
  fun loadMoment(uid: Int, mid: Long, onSuccess: (MomentDM) -> Unit, onError: (Throwable) -> Unit) {
    val req = Operating.Base.newBuilder().setMid(mid).setUid(clientUid)
    sendWithStub(operatingStub)
      .map(MomentDetailCall(req))
      .compose(createRequestFunction(this))
      .subscribe({ info -> onDb { MomentInfoSuccessHandler(onSuccess).invoke(info) } },
        { AndroidUtilities.runOnUIThread { onError(it) } })
  }

  /**
   * Stores one moment through DBHelper and returns the stored MomentDM. In this class it is called
   * from the database queue.
   */
  private fun Schema.MomentInfo.convert(): MomentDM =
    DBHelper.getInstance(accountId).saveMoments(listOf(this)).first()

  /** Copies what the server stored of a moment onto the local one and saves it as published. */
  fun saveMomentInfo(localMoment: MomentDM, info: Schema.MomentInfo) {
    // Fills the local moment from the server's copy. It stops being local (0) and stops sending,
    // and it counts as published.
    localMoment.mid = info.mid
    localMoment.uid = info.uid
    localMoment.postTime = info.postTime
    localMoment.authLabel = info.authLabel
    localMoment.textTp = info.textTp
    localMoment.publish = true
    localMoment.sending = false
    localMoment.local = 0
    val files = ArrayList<MomentFileDM>()
    // Files are taken in index order, and each one becomes a MomentFileDM row.
    for (f in info.momentFileList.sortedBy { it.index }) {
      val dm = MomentFileDM(f.region, f.fileName, f.fileSize, f.fileKey, f.fileKeyHash, f.thumbnailKey,
        f.thumbKeyHash, f.mid, f.uid, f.index, f.thumbnailSize, f.type, f.createTime, f.thCreateTime,
        f.picHeight, f.picWidth, f.videoDuration)
      // the picture sent from this device is the copy of the stored file
      localMoment.getLocalMediaList().getOrNull(f.index)?.takeIf { it.exists() }?.copyTo(dm.getCacheFile(), true)
      dm.save()
      files.add(dm)
    }
    // The new list replaces whatever files the local moment held before.
    localMoment.files = files
    localMoment.save()
  }

  private fun createLocalMoment(builder: Schema.MomentInfo.Builder, files: List<File>, type: Int): MomentDM {
    // A random UUID task id, set on both the builder and the local moment so that both refer to
    // the same task.
    val taskId = UUID.randomUUID().toString()
    builder.setTaskId(taskId).setUid(clientUid)
    return MomentDM.createLocalMomentDM(files.size).apply {
      this.taskId = taskId
      uid = clientUid
      text = builder.text
      textTp = builder.textTp
      state = builder.state
      stateList = builder.stateList
      createTime = System.currentTimeMillis()
      moment = builder
      getLocalMediaList().addAll(files)
      files.forEachIndexed { i, f ->
        this.files.add(MomentFileDM().also {
          it.fileName = f.path
          // sendTextMoment passes 0 here, sendImageMoment 1, sendVideoMoment 2 and sendAudioMoment
          // 3.
          it.type = type
          it.index = i
        })
      }
    }
  }

  /** Publishes a text moment: onSaved gets it once it is kept here, onPublished once the server has it. */
  fun sendTextMoment(builder: Schema.MomentInfo.Builder, onSaved: (MomentDM) -> Unit,
                     onPublished: (MomentDM) -> Unit, onError: (Exception) -> Unit, resend: Boolean) {
    val localMoment = createLocalMoment(builder, emptyList(), 0)
    // The moment is saved, shown through onSaved and marked pending before the release starts, all
    // on the database queue. A text moment uploads nothing, so it goes straight to
    // forwardUploadMoment.
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      pendingNames.add(localMoment.taskId)
      // A failure arrives as a Throwable and is always wrapped in a new Exception, even when it
      // already is one.
      forwardUploadMoment(this, builder, PublishFinalMomentHandler(this, onPublished), { onError(Exception(it)) }, "",
        localMoment)
    }
  }

  /** Publishes a moment of up to nine pictures: they are uploaded under one auth label, then released. */
  fun sendImageMoment(builder: Schema.MomentInfo.Builder, files: List<File>, onSaved: (MomentDM) -> Unit,
                      onPublished: (MomentDM) -> Unit, onError: (Throwable) -> Unit, resend: Boolean) {
    val localMoment = createLocalMoment(builder, files, 1)
    // Only the last picture is marked isLast. GIFs are recognised by their path.
    val items = files.mapIndexed { i, f -> PhotoItem(f, false, AndroidUtilities.isGif(f.path), i == files.size - 1, i) }
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      val sendImages = SendMomentImages(localMoment, this, items, builder, onError, onPublished)
      // The SHA-1 of each file is computed here on the database queue. The label arrives on an io
      // thread, so the upload is posted back to the database queue.
      requestLabel(files.map { sha1Of(it) }, { label -> onDb { sendImages(label) } }, onError)
    }
  }

  /** Publishes a video moment: the file is uploaded under a fresh auth label, then the moment is released. */
  fun sendVideoMoment(builder: Schema.MomentInfo.Builder, file: File, onSaved: (MomentDM) -> Unit,
                      onPublished: (MomentDM) -> Unit, onError: (Throwable) -> Unit, resend: Boolean) {
    // The text type 3 is set on the caller's builder, and the file type is 2.
    val localMoment = createLocalMoment(builder.setTextTp(3), listOf(file), 2)
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      // The file is passed both as the source and as the prepared copy, together with an empty
      // ContentHolder.
      val sender = VideoMomentSender(localMoment, this, ContentHolder(), file, file, onError, builder, onPublished)
      requestLabel(listOf(sha1Of(file)), { label -> onDb { sender(label) } }, onError)
    }
  }

  /** The feed kept here, newest first: pages of ten, the given number of them. */
  fun getLocalMoments(pages: Int): List<MomentDM> =
    LitePal.where("isAlbum = ?", "0").order("postTime desc").limit(pages * 10).find(MomentDM::class.java)

  /** Keeps the first of the moments that share a mid. */
  fun removeDuplicates(moments: ArrayList<MomentDM>) {
    val seen = HashSet<Long>()
    // Moments with mid 0 are all kept, because the check stops at it.mid != 0. For the others
    // HashSet.add returns false on a repeat, so the mids 5, 7, 5 keep the first two.
    moments.removeAll { it.mid != 0L && !seen.add(it.mid) }
  }

  /** The feed is closing: drops the answers it was waiting for; uploads under way go on. */
  fun release() {
    // clear disposes the pending requests but leaves the container usable, so later message
    // requests can still be added.
    messageRequests.clear()
  }

  /**
   * Instance form of the companion's forwardUploadMoment, with this controller passed in.
   */
  fun forwardUploadMoment(builder: Schema.MomentInfo.Builder, onPublished: (MomentDM) -> Unit,
                          onError: (Throwable) -> Unit, label: String, localMoment: MomentDM) =
    forwardUploadMoment(this, builder, onPublished, onError, label, localMoment)

  /** Publishes a recording with its waveform and length (ms): uploaded under a fresh auth label, then released. */
  fun sendAudioMoment(builder: Schema.MomentInfo.Builder, file: File, onSaved: (MomentDM) -> Unit,
                      onPublished: (MomentDM) -> Unit, onError: (Throwable) -> Unit, resend: Boolean, wave: String,
                      duration: Int) {
    // textTp 5 on the builder and file type 3. The waveform and the duration go to AudioSendTask
    // together with the label.
    val localMoment = createLocalMoment(builder.setTextTp(5), listOf(file), 3)
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      val sendTask = AudioSendTask(localMoment, this, file, 0, wave, duration, builder, onError, onPublished)
      requestLabel(listOf(sha1Of(file)), { label -> onDb { sendTask(label) } }, onError)
    }
  }

  /** Asks the server for a link's preview; the reply's label carries it into the moment that shares the link. */
  fun parseUrl(url: String, onSuccess: (Operating.ParseUrlReply) -> Unit) {
    val req = Operating.ParseUrlRequest.newBuilder().setUrl(url).setUid(clientUid)
    // Success and failure arrive on the main thread. A failure is only logged, so onSuccess may
    // never be called.
    sendWithStub(operatingStub)
      .map(ParseUrlCall(req))
      .compose(createRequestFunction(this))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ParseUrlSuccessLogger(onSuccess, this)) { FileLog.logException(accountId, it) }
  }

  /** Publishes a link moment with the preview parsed under label. */
  fun sendUrlMoment(builder: Schema.MomentInfo.Builder, url: String, content: String, fileKey: String, fileName: String,
                    label: String, onSaved: (MomentDM) -> Unit, onPublished: (MomentDM) -> Unit,
                    onError: (Exception) -> Unit, resend: Boolean) =
    publishMoment(builder, url, content, fileKey, fileName, label, onSaved, onPublished, onError, resend, null)

  /** Publishes a link moment; a moment kept here (a resend) is sent again instead of a new one. */
  fun publishMoment(builder: Schema.MomentInfo.Builder, url: String, content: String, fileKey: String,
                    fileName: String, label: String, onSaved: (MomentDM) -> Unit, onPublished: (MomentDM) -> Unit,
                    onError: (Exception) -> Unit, resend: Boolean, sendingMoment: MomentDM?) {
    // The link, its description and its preview picture go into the builder before anything is
    // saved, for a resend as well.
    builder.setMomAbsInfo(Schema.MomAbsInfo.newBuilder()
      .setPage(Schema.UrlPage.newBuilder().setOriginURL(url).setDescription(content))
      .setPhoto(Schema.UrlPhoto.newBuilder().setFKey(fileKey).setFName(fileName)))
    // A resend reuses the stored moment as it is. Only a new moment is filled with the link fields
    // and the label.
    val localMoment = sendingMoment ?: createLocalMoment(builder, emptyList(), 0).also {
      it.url = url
      it.urlContent = content
      it.urlFileKey = fileKey
      it.urlFileName = fileName
      it.authLabel = label
    }
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      pendingNames.add(localMoment.taskId)
      forwardUploadMoment(this, builder, PublishFinalMomentHandler(this, onPublished),
        { onError(if (it is Exception) it else Exception(it)) }, label, localMoment)
    }
  }

  /** Publishes a shared game: its link, title and icon travel in the moment itself. */
  fun sendGameMoment(builder: Schema.MomentInfo.Builder, onSaved: (MomentDM) -> Unit, onPublished: (MomentDM) -> Unit,
                     onError: (Exception) -> Unit, resend: Boolean) {
    val localMoment = createLocalMoment(builder, emptyList(), 0).also {
      // The game's link, title and icon are copied from the builder's gameInfo into the local
      // moment.
      it.gameUrl = builder.gameInfo.linkUrl
      it.gameContent = builder.gameInfo.title
      it.gameIcon = builder.gameInfo.iconUrl
    }
    onDb {
      localMoment.save()
      AndroidUtilities.runOnUIThread { onSaved(localMoment) }
      pendingNames.add(localMoment.taskId)
      forwardUploadMoment(this, builder, PublishFinalMomentHandler(this, onPublished),
        { onError(if (it is Exception) it else Exception(it)) }, "", localMoment)
    }
  }

  private fun sha1Of(file: File): String {
    // Reads the file in 8 KB blocks, so a large file is hashed without being loaded whole.
    val digest = MessageDigest.getInstance("SHA-1")
    file.inputStream().use { input ->
      val buf = ByteArray(8192)
      while (true) {
        val n = input.read(buf)
        if (n < 0) break
        digest.update(buf, 0, n)
      }
    }
    // Two lowercase hex digits per byte, so a byte of -1 gives ff and a SHA-1 gives 40 characters.
    return digest.digest().joinToString("") { "%02x".format(it) }
  }

  /** Deletes the account's moment on the server, then here. */
  fun deleteMoment(mid: Long, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
    val req = Operating.MomDelReq.newBuilder().setMid(mid).setUid(clientUid).build()
    // A reply with any code other than 200 becomes an error, so nothing local is deleted unless
    // the server confirmed the deletion.
    sendWithStub(operatingStub)
      .map(MomentDeleteCall(req))
      .map { if (it.code != 200) throw Exception("delete failed, code:${it.code} msg:${it.msg}") else it }
      .subscribe({ res ->
        onDb {
          // The moment's rows, its files and its comments are removed by mid, and then the
          // in-memory feed drops the moment.
          LitePal.deleteAll(MomentDM::class.java, "mid = ?", mid.toString())
          LitePal.deleteAll(MomentFileDM::class.java, "mid = ?", mid.toString())
          LitePal.deleteAll(CommentDM::class.java, "mid = ?", mid.toString())
          MomentsController.getInstance(accountId).removeMoment(mid)
          AndroidUtilities.runOnUIThread {
            getNotificationCenter().postNotification(NotificationCenter.momentDeleted, mid)
            DeleteSuccessConsumer(this, mid, onSuccess).invoke(res)
          }
        }
      }, { AndroidUtilities.runOnUIThread { onError(if (it is Exception) it else Exception(it)) } })
  }

  /** A vote on the moment: operation 1 likes it, 2 dislikes it. */
  fun sendComment(moment: MomentDM, operation: Int, onSaved: (CommentDM) -> Unit, onPublished: (CommentDM) -> Unit,
                  onError: (Exception) -> Unit, resend: Boolean) {
    // A vote is a CommentDM row that differs from a text comment in the fifth argument (2 instead
    // of 1) and carries the operation. Its content is empty.
    val vote = CommentDM("", 0, clientUid, 0, 2, moment.mid, moment.uid, operation, "", 0)
    addComment(vote, onSaved, onPublished, onError)
  }

  /** A text comment on the moment, a reply to toUid when that is set. */
  fun sendComment(moment: MomentDM, text: String, toUid: Int, onSaved: (CommentDM) -> Unit,
                  onPublished: (CommentDM) -> Unit, onError: (Exception) -> Unit, resend: Boolean) {
    val comment = CommentDM(text, 0, clientUid, toUid, 1, moment.mid, moment.uid, 0, "", 0)
    addComment(comment, onSaved, onPublished, onError)
  }

  /** Sends a comment kept here that did not reach the server. */
  fun sendComment(comment: CommentDM, onPublished: (CommentDM) -> Unit, onError: (Exception) -> Unit) {
    // onSaved does nothing here, and the comment keeps its task id.
    addComment(comment, { }, onPublished, onError)
  }

  private fun addComment(comment: CommentDM, onSaved: (CommentDM) -> Unit, onPublished: (CommentDM) -> Unit,
                         onError: (Exception) -> Unit) {
    // A new comment gets a random task id. A resent one keeps its own, which mergeComment uses to
    // replace the unconfirmed copy.
    if (comment.taskId.isEmpty()) {
      comment.taskId = UUID.randomUUID().toString()
    }
    // Marked unconfirmed before the first save, so start() finds it again if the app stops before
    // the server answers.
    comment.publish = false
    onDb {
      comment.save()
      AndroidUtilities.runOnUIThread { onSaved(comment) }
      val req = Schema.CommentInfo.newBuilder().setContent(comment.content).setUid(comment.uid)
        .setToUid(comment.toUid).setCommentType(comment.commentType).setMid(comment.mid).setMuid(comment.mUid)
        .setOperation(comment.operation).setSamples(comment.samples)
      sendWithStub(createStub<CommentServiceGrpc.CommentServiceBlockingStub>(accountId))
        .map(AddCommentRequest(req))
        .compose(createRequestFunction(this))
        .subscribe({ info ->
          onDb {
            comment.aid = info.aid
            comment.createTime = info.createTime
            comment.postTime = info.createTime
            comment.publish = true
            comment.save()
            AndroidUtilities.runOnUIThread {
              getNotificationCenter().postNotification(NotificationCenter.commentAdd, comment)
              onPublished(comment)
            }
          }
        }, { e ->
          onDb {
            // A refused comment's row is deleted, so start() will not send it again.
            comment.delete()
            AndroidUtilities.runOnUIThread { onError(if (e is Exception) e else Exception(e)) }
          }
        })
    }
  }

  /** Puts the comment into the moment, in place of the one with its task id. */
  fun applyCommentToMoment(moment: MomentDM, comment: CommentDM) {
    mergeComment(moment, comment)
  }

  fun mergeComment(moment: MomentDM, comment: CommentDM) {
    // Matched by task id first, so the copy the server confirmed replaces the local one in place.
    val index = moment.comments.indexOfFirst { it.taskId == comment.taskId }
    if (index >= 0) {
      moment.comments[index] = comment
    } else if (comment.commentType == 2 && comment.operation == 1) {
      moment.comments.add(0, comment)
    } else {
      moment.comments.add(comment)
    }
  }

  /** Takes this account's like off the moment and returns it. */
  fun removeOwnComment(moment: MomentDM): CommentDM? {
    // Only this account's like (type 2, operation 1) is taken. Other comments stay.
    val own = moment.comments.firstOrNull { it.uid == clientUid && it.commentType == 2 && it.operation == 1 }
    if (own != null) {
      moment.comments.remove(own)
    }
    return own
  }

  /** Deletes a comment or a vote on the server, then here. */
  fun deleteCommentTask(mid: Long, aid: Long, muid: Int, type: Int, taskId: String, onSuccess: () -> Unit,
                        onError: (Exception) -> Unit) {
    // uid and muid are sent as longs. Success needs code 200, and only then are the local rows
    // with this task id deleted.
    val req = Comment.DelRequest.newBuilder().setMid(mid).setAid(aid).setUid(clientUid.toLong())
      .setMuid(muid.toLong()).setDelType(type).build()
    sendWithStub(createStub<CommentServiceGrpc.CommentServiceBlockingStub>(accountId))
      .map { it.commentDel(req) }
      .map { if (it.code != 200L) throw Exception(it.err) else it }
      .subscribe({
        onDb {
          LitePal.deleteAll(CommentDM::class.java, "taskId = ?", taskId)
          AndroidUtilities.runOnUIThread {
            getNotificationCenter().postNotification(NotificationCenter.commentDelete, mid, aid)
            onSuccess()
          }
        }
      }, { AndroidUtilities.runOnUIThread { onError(if (it is Exception) it else Exception(it)) } })
  }

  /**
   * Holds only the message requests, so release and cancelRequests can drop them without touching
   * uploads.
   */
  private val messageRequests = io.reactivex.disposables.CompositeDisposable()

  /** The comment and like messages of this account, newest first, older than lastMid when it is set. */
  fun loadMessageList(lastMid: Long, onSuccess: (List<Comment.MsgInfo>, Boolean, Long) -> Unit,
                      onError: (Throwable) -> Unit) {
    val req = Comment.MsgReq.newBuilder().setUid(clientUid).setCmid(lastMid)
    messageRequests.add(sendWithStub(createStub<CommentServiceGrpc.CommentServiceBlockingStub>(accountId))
      .map(CommentMessageListCall(req))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ res ->
        val list = res.msgInfoListList
        // The last message gives the paging state: its isPull flag, and its cmid as the next
        // cursor. An empty page gives false and keeps lastMid.
        onSuccess(list, list.lastOrNull()?.isPull ?: false, list.lastOrNull()?.cmid ?: lastMid)
      }, onError))
  }

  /** The messages that came since the account last read them. */
  fun loadUnreadMessageList(onSuccess: (List<Comment.MsgInfo>) -> Unit, onError: (Throwable) -> Unit) {
    val notice = Operating.NoticeReq.newBuilder().setUid(clientUid).build()
    val req = Comment.MsgReq.newBuilder().setUid(clientUid)
    // Both blocking calls run on the same io thread, the list first and then the unread count.
    // take keeps the first count messages, keeps the whole list when count is larger, and throws
    // for a negative count.
    messageRequests.add(sendWithStub(createStub<CommentServiceGrpc.CommentServiceBlockingStub>(accountId))
      .map { stub -> CommentMessageListCall(req)(stub).msgInfoListList.take(operatingStub.momentNotice(notice).count) }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(onSuccess, onError))
  }

  /** Tells the server the messages shown are read. */
  fun startUnreadSync() {
    messageRequests.add(sendWithStub(createStub<ContactServiceGrpc.ContactServiceBlockingStub>(accountId))
      .map(ClearUnreadFunction(Contact.ClearReq.newBuilder().setUid(clientUid)))
      .subscribe({
        FileLog.logInfo(accountId, "moment messages read: " + it.code)
        // Once the server has cleared the messages, the count is fetched again, so the stored
        // count and unreadCountChanged are refreshed.
        checkPublishDot(ResultCallback { })
      }, { FileLog.logException(accountId, it) }))
  }

  /** Removes all of the account's messages on the server. */
  fun deleteAllMessages(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    // Sent with cmid 0 and the account's uid. A code other than 200 fails the chain.
    messageRequests.add(sendWithStub(createStub<CommentServiceGrpc.CommentServiceBlockingStub>(accountId))
      .map(DeleteCommentCall(Comment.MsgReq.newBuilder().setUid(clientUid).setCmid(0)))
      .map { if (it.code != 200L) throw Exception(it.err) else it }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ onSuccess() }, onError))
  }

  /** Drops the answers of the message requests still under way. */
  fun cancelRequests() {
    messageRequests.clear()
  }

  /** Sends a request on the contact service; a reply with one of the codes is a success. */
  fun sendRequest(req: Schema.Req, onSuccess: (Contact.Reply) -> Unit, onError: (Exception) -> Unit,
                  vararg okCodes: Int) {
    // The ClearReq carries only the uid of req. The reply code must be one of okCodes;
    // executeRequest, for example, accepts 0 and 200.
    val clear = Contact.ClearReq.newBuilder().setUid(req.uid).build()
    invokeStub<ContactServiceGrpc.ContactServiceBlockingStub, Contact.Reply>({ it.confirmClearUnRead(clear) }, {
      if (okCodes.contains(it.code)) onSuccess(it) else onError(Exception("code:${it.code} msg:${it.msg}"))
    }, onError)
  }

  fun checkResendFinished(successCount: Int, list: List<CommentDM>, errorCount: Int) {
    // Only logs. A count at or above the size of the list means that every send has answered.
    if (successCount >= list.size) {
      FileLog.logInfo(accountId, "resend comments done: ${list.size}, failed: $errorCount")
    }
  }

  private fun sendAudioPart(stub: UploadServiceGrpc.UploadServiceStub, observer: StreamObserver<Any>, partIndex: Int,
                            offset: Long, fileId: String, file: File, label: String, totalParts: Int,
                            buffer: MappedByteBuffer) {
    // The last part is what remains: in a 150000-byte file, part 2 starts at offset 131070 and is
    // 18930 bytes long.
    val length = minOf(PART_SIZE.toLong(), file.length() - offset).toInt()
    val data = ByteArray(length)
    // A duplicate shares the mapped bytes but has its own position, so setting the position here
    // leaves the shared buffer unchanged for the other parts and for retries.
    buffer.duplicate().apply { position(offset.toInt()) }.get(data)
    // Each part has its own stream: one onNext, then onCompleted. The stream's reply, error and
    // completion go to observer, and that ends this part in the concatMap.
    val request = stub.uploadFile(object : StreamObserver<Upload.UpReply> {
      override fun onNext(value: Upload.UpReply) = observer.onNext(value)

      override fun onError(t: Throwable) = observer.onError(t)

      override fun onCompleted() = observer.onCompleted()
    })
    request.onNext(Upload.UpPart.newBuilder().setLabel(label).setFileName(file.name).setFileSize(file.length())
      .setFid(fileId).setType(3).setPartIndex(partIndex).setPartCount(totalParts).setIsLast(partIndex == totalParts - 1)
      .setData(ByteString.copyFrom(data)).build())
    request.onCompleted()
  }

  /** A moment needs a text or a file, and has at most nine files. */
  private fun validateMomentContent(text: String, files: List<File>, onError: (Exception) -> Unit): Boolean {
    // Ten files give "too many files: 10". The else branch returns true from the function
    // directly.
    val error = when {
      text.isBlank() && files.isEmpty() -> "empty moment"
      files.size > 9 -> "too many files: ${files.size}"
      else -> return true
    }
    onError(Exception(error))
    return false
  }

  /**
   * Big-endian, which is the ByteBuffer default.
   */
  private fun bytesOf(value: Long): ByteArray = ByteBuffer.allocate(8).putLong(value).array()

  private fun File.sha1(): String = sha1Of(this)

  /** Uploads the moment's local files under label, then releases it. */
  fun postMoment(builder: Schema.MomentInfo.Builder, onSuccess: (MomentDM) -> Unit, onError: (Exception) -> Unit,
                 label: String, localMoment: MomentDM) {
    val files = localMoment.getLocalMediaList()
    // Every local file is sent as a full picture, not a thumbnail, and the last one is marked
    // isLast.
    val items = files.mapIndexed { i, f -> PhotoItem(f, false, AndroidUtilities.isGif(f.path), i == files.size - 1, i) }
    // The release starts only after forwardLoadList has completed every upload.
    forwardLoadList(this, items, label) {
      forwardUploadMoment(this, builder, onSuccess, { onError(if (it is Exception) it else Exception(it)) }, label,
        localMoment)
    }
  }

  /** The files of uid's album, kept here in place of the ones before. */
  fun loadAlbumList(reload: Boolean, uid: Int, callback: AlbumListCallback) {
    val req = Operating.AlbumReq.newBuilder().setUid(uid).build()
    // In this form errors are only logged. The overload with an ErrorCallback reports them on the
    // UI thread.
    sendWithStub(operatingStub)
      .map { it.momentAlbumIndex(req) }
      .subscribe({ resp -> onDb { AlbumSaveHandler(uid, callback).invoke(resp) } },
        { FileLog.logError(accountId, it.message, it) })
  }

  fun downloadAlbumFile(albumInfo: AlbumInfo, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit) {
    // A MomentFileDM is built from the album entry so that downloadFile can be reused, with its
    // local copy and its grouping of requests for the same fid.
    val file = MomentFileDM()
    file.fileKey = albumInfo.fid
    file.fileName = albumInfo.name
    file.type = albumInfo.fType
    downloadFile(file, onSuccess, onError, { }, 1)
  }

  /** The album of uid as loadAlbumList(reload, uid, callback) gives it; onError hears why it failed. */
  fun loadAlbumList(reload: Boolean, uid: Int, callback: AlbumListCallback, onError: ErrorCallback) {
    val req = Operating.AlbumReq.newBuilder().setUid(uid).build()
    sendWithStub(operatingStub)
      .map { it.momentAlbumIndex(req) }
      .subscribe({ resp -> onDb { AlbumSaveHandler(uid, callback).invoke(resp) } },
        { AndroidUtilities.runOnUIThread { onError.onError(it) } })
  }

  fun downloadAlbumFile(albumInfo: AlbumInfo, callback: FileCallback, onError: ErrorCallback) {
    downloadAlbumFile(albumInfo, { callback.onFileReady(it, albumInfo.fid, albumInfo.fType != 1) },
      { AndroidUtilities.runOnUIThread { onError.onError(it) } })
  }

  fun downloadAlbumFile(albumInfo: AlbumInfo, callback: FileCallback) {
    // There is no error callback here; failures are only logged.
    downloadAlbumFile(albumInfo, { callback.onFileReady(it, albumInfo.fid, albumInfo.fType != 1) },
      { FileLog.logError(accountId, it.message, it) })
  }

  /** uid's moment privacy: the one kept here at once, then the server's, which is kept. */
  fun loadPrivacySettings(uid: Int, onCached: SettingListener, onLoaded: SettingListener, onError: ErrorCallback) {
    onDb {
      // The stored setting is delivered first, when there is one. The server's answer follows and
      // is stored by SavePrivacySetting.
      val cached = LitePal.where("uid = ?", uid.toString()).findFirst(SettingDM::class.java)
      if (cached != null) {
        AndroidUtilities.runOnUIThread { onCached.onSettingLoaded(cached) }
      }
      // The network call is started from the database queue but runs on the io scheduler.
      sendWithStub(createStub<ContactServiceGrpc.ContactServiceBlockingStub>(accountId))
        .map(PrivateSettingCall(uid))
        .subscribe({ resp ->
          onDb { SavePrivacySetting(uid) { AndroidUtilities.runOnUIThread { onLoaded.onSettingLoaded(it) } }.invoke(resp) }
        }, { AndroidUtilities.runOnUIThread { onError.onError(it) } })
    }
  }

  /** What uid lets this account see: uid's privacy setting, the kept copy first. */
  fun loadUserPermission(uid: Int, onCached: SettingListener, onLoaded: SettingListener, onError: ErrorCallback) =
    loadPrivacySettings(uid, onCached, onLoaded, onError)

  private fun ownVote(moment: MomentDM, operation: Int, unpublished: Boolean): CommentDM? =
    moment.comments.firstOrNull {
      // With unpublished set, only votes the server has not confirmed match. Without it, any vote
      // of this account with that operation matches.
      it.uid == clientUid && it.commentType == 2 && it.operation == operation && (!unpublished || !it.publish)
    }

  /** This account's like of the moment that the server has not confirmed yet. */
  fun findPendingLike(moment: MomentDM): CommentDM? = ownVote(moment, 1, true)

  fun findPendingUnlike(moment: MomentDM): CommentDM? = ownVote(moment, 2, true)

  /** Takes this account's dislike off the moment and returns it. */
  fun removeOwnLike(moment: MomentDM): CommentDM? = ownVote(moment, 2, false)?.also { moment.comments.remove(it) }

  /** Puts a saved vote on its moment in the feed; the feed position of that moment (index + 2), or -1. */
  fun applyLikeResult(moments: ArrayList<MomentDM>, vote: CommentDM): Int {
    // Looks the moment up by mid. A vote for a moment that is not in the list changes nothing and
    // returns -1.
    val index = moments.indexOfFirst { it.mid == vote.mid }
    if (index < 0) {
      return -1
    }
    mergeComment(moments[index], vote)
    // The position is offset by 2, so the moment at index 0 gives 2.
    return index + 2
  }

  fun applyUnlikeResult(moments: ArrayList<MomentDM>, vote: CommentDM): Int = applyLikeResult(moments, vote)

  fun applyLike(moments: ArrayList<MomentDM>, vote: CommentDM) {
    applyLikeResult(moments, vote)
  }

  fun applyUpvote(moments: ArrayList<MomentDM>, vote: CommentDM) {
    applyLikeResult(moments, vote)
  }

  /** A like the server refused: this account's unconfirmed like comes off the moment. */
  fun rollbackLike(moment: MomentDM) {
    // Only an unconfirmed like is removed; a confirmed one stays.
    findPendingLike(moment)?.let { moment.comments.remove(it) }
  }

  fun rollbackUpvote(moment: MomentDM) = rollbackLike(moment)

  /** Whether new comment or like messages wait: the count is kept and posted, and the callback gets it. */
  fun checkPublishDot(callback: ResultCallback) {
    val notice = Operating.NoticeReq.newBuilder().setUid(clientUid).build()
    // The notice count is fetched on io and handled on the main thread.
    sendWithStub(operatingStub)
      .map { it.momentNotice(notice).count }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // The count is kept in the main config under momentUnreadMessageCount, and is then posted
        // on unreadCountChanged with 0 as the second argument.
        org.normebex.messenger.config.AppConfigs2.getInstance(accountId).mainConfig.edit()
          .putInt("momentUnreadMessageCount", it).apply()
        getNotificationCenter().postNotificationName(NotificationCenter.unreadCountChanged, it, 0)
        callback.onResult(it)
      }, { FileLog.logException(accountId, it) })
  }

  /** The picture kept here for a file (its thumbnail when it has one), or null. */
  fun getCachedBitmap(file: MomentFileDM): Bitmap? {
    // The thumbnail's cache name is built the same way as in fetchMomentFile.
    val thumb = if (file.thumbnailFileKey.isEmpty()) null
      else MomentFileDM.cacheFileOf(file.thumbnailFileKey, "thumb_" + File(file.fileName).nameWithoutExtension + ".jpg")
    // The thumbnail is used when it is on disk, otherwise the file itself. When neither is there,
    // the result is null.
    val source = thumb?.takeIf { it.exists() } ?: file.getFileIfExist() ?: return null
    // decodeFile can also return null for a file that is not a picture.
    return BitmapFactory.decodeFile(source.path)
  }

  fun loadThumbnail(file: MomentFileDM): Bitmap? = getCachedBitmap(file)

  /** Reads a picture, at most 1280 pixels on its longer side when scaled. */
  fun decodeBitmap(file: File, scaled: Boolean): Bitmap {
    val options = BitmapFactory.Options()
    if (scaled) {
      // The first pass reads only the size, without decoding any pixels.
      options.inJustDecodeBounds = true
      BitmapFactory.decodeFile(file.path, options)
      var sample = 1
      // Doubles the sample until the longer side fits. For 4000x3000 the longer side goes 4000,
      // 2000 and then 1000, so the sample is 4.
      while (maxOf(options.outWidth, options.outHeight) / sample > 1280) {
        sample *= 2
      }
      options.inJustDecodeBounds = false
      options.inSampleSize = sample
    }
    // A file that cannot be decoded throws IOException instead of returning null.
    return BitmapFactory.decodeFile(file.path, options) ?: throw java.io.IOException("not a picture: " + file.path)
  }

  fun downloadFileWithCache(fileInfo: MomentFileDM, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit,
                            onProgress: (Float) -> Unit, priority: Int, game: Boolean) =
    downloadFileInternal(fileInfo, onSuccess, onError, onProgress, priority, game)

  fun loadUserSetting(uid: Int, onCached: SettingListener, onLoaded: SettingListener, onError: ErrorCallback) =
    loadPrivacySettings(uid, onCached, onLoaded, onError)

  fun loadSettings(uid: Int, onCached: SettingListener, onLoaded: SettingListener, onError: ErrorCallback) =
    loadPrivacySettings(uid, onCached, onLoaded, onError)

  /** Stores this account's moment privacy on the server, then here. */
  fun updatePrivateSetting(builder: Contact.PrivateSetting.Builder, onSuccess: SettingListener, onError: ErrorCallback) {
    // The setting is always stored for this account's own uid, whatever the builder held before.
    builder.setUserId(clientUid)
    sendWithStub(createStub<ContactServiceGrpc.ContactServiceBlockingStub>(accountId))
      .map(UpdatePrivateSettingCall(builder))
      .subscribe({ resp ->
        onDb {
          // PrivateSettingHandler reads the reply on the database queue and reports success or
          // failure, each moved to the UI thread.
          PrivateSettingHandler({ s -> AndroidUtilities.runOnUIThread { onSuccess.onSettingLoaded(s) } },
            { e -> AndroidUtilities.runOnUIThread { onError.onError(e) } }).invoke(resp)
        }
      }, { AndroidUtilities.runOnUIThread { onError.onError(it) } })
  }

  fun updateSettings(builder: Contact.PrivateSetting.Builder, onSuccess: SettingListener, onError: ErrorCallback) =
    updatePrivateSetting(builder, onSuccess, onError)

  fun saveSettings(builder: Contact.PrivateSetting.Builder, onSuccess: SettingListener, onError: ErrorCallback) =
    updatePrivateSetting(builder, onSuccess, onError)

  /** Uploads a new cover for this account and applies it; COVER_CHANGED shows it when it is stored. */
  fun uploadCover(file: File, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
    // The task is marked as changing. CoverChangeLabelHandler receives it, together with the cover
    // row and the file, once the label comes back.
    val task = CoverChangeTaskDM()
    task.uid = clientUid
    task.fileName = file.path
    task.changing = true
    val coverDM = CoverDM()
    coverDM.uid = clientUid
    coverDM.fileName = file.name
    onDb {
      // The file is hashed on the database queue, off the UI thread.
      requestLabel(listOf(sha1Of(file)), CoverChangeLabelHandler(this, task, file, 0, coverDM, onSuccess)) {
        // On failure UploadErrorHandler runs first, and then onError on the UI thread with the
        // same exception.
        UploadErrorHandler(this).invoke(if (it is Exception) it else Exception(it))
        AndroidUtilities.runOnUIThread { onError(if (it is Exception) it else Exception(it)) }
      }
    }
  }

  /** The cover of uid: the one kept here at once, then the server's when it differs. */
  fun loadCover(uid: Int, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit) {
    onDb {
      // All stored covers of uid are read and passed to CoverLoader, which does the rest of the
      // work.
      val covers = LitePal.where("uid = ?", uid.toString()).find(CoverDM::class.java)
      CoverLoader(this, uid, MomentFileDM(), onError, onSuccess, covers).invoke(covers)
    }
  }

  fun downloadCover(uid: Int, onSuccess: (File) -> Unit, onError: (Throwable) -> Unit) {
    loadCover(uid, onSuccess, onError)
  }

  /** Tells the contact service whether a stranger may see this user's moments (type 0 lets them). */
  fun requestStrangerInfo(req: Contact.StrangerReq.Builder, listener: ProgressListener) {
    val request = req.build()
    invokeStub<ContactServiceGrpc.ContactServiceBlockingStub, Contact.StrangerRes>({ it.setStrangerNotView(request) }, {
      // Code 0 is success. Any other code, or a failure, goes to onError.
      if (it.code == 0) listener.onProgress(100) else listener.onError(Exception("code:${it.code} msg:${it.msg}"))
    }, { listener.onError(it) })
  }

  /** Connects to the moments service ahead of a share, so the compose screen's first request (the link's preview) finds the channel ready. */
  fun prepareShare() {
    // getState(true) asks an idle channel to start connecting, without waiting for the connection.
    channelOf(accountId).getState(true)
  }

  /** Opens the moment composer with the shared game attached. */
  fun shareGameToMoments(game: org.normebex.ui.GameWebView.ShareGameData, fragment: org.normebex.ui.ActionBar.BaseFragment) {
    val args = android.os.Bundle()
    // The game is passed as a Serializable under the key game.
    args.putSerializable("game", game)
    fragment.presentFragment(org.normebex.ui.moment.ui.MomentsSendActivity(args))
  }
}
