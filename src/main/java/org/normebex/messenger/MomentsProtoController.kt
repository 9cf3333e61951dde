package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.util.Locale
import org.normebex.ui.moment.db.dbmodel.AlbumInfo
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.contact.Contact
import srv.operating.Operating
import srv.operating.OperatingServiceGrpc
import srv.schema.Schema
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

class MomentsProtoController(val accountId: Int) {
    private val pendingNames = ArrayList<String>()

    fun executeRequest(
        requestBuilder: Schema.Req.Builder,
        onSuccess: (Contact.Reply) -> Unit = {},
        onError: (Exception) -> Unit = {}
    ) {
        sendRequest(
            requestBuilder.build(),
            onSuccess,
            onError,
            Contact.Reply.CODE_NULL.number,
            Contact.Reply.CODE_200.number
        )
    }

    fun queryMomentList(onSuccess: (List<MomentDM>) -> Unit = {}) {
        // Both the query and the callback run on io threads, so onSuccess is not called on the UI
        // thread.
        Moment.queryList(accountId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(
                onError = { FileLog.v(accountId, it) },
                onSuccess = { onSuccess(it) }
            )
    }

    fun browseMoment(moment: MomentDM) {
        val browseTask: Runnable = object : Runnable {
            override fun run() {
                Moment.update(accountId, moment.mid, if (moment.local == 1) 0 else 1)

                val momentsController = MomentsController.getInstance(accountId)
                val entries = momentsController.getMoments().entries

                for (entry in entries) {
                    if (moment.fromUid === entry.key) {
                        for ((position, info) in entry.value.withIndex()) {
                            if (moment.mid == info.mid) {
                                if (moment.local == 2) {
                                    // The cached entry drops from state 2 to 0, so it is not
                                    // reported again.
                                    entry.value[position].local = 0
                                }

                                NotificationCenter.getInstance(accountId).postNotificationName(
                                    NotificationCenter.momentsNeedRefreshItem,
                                    info
                                )
                                // Stops at the first entry with this mid in this author's list.
                                break
                            }
                        }
                    }
                }
            }
        }

        // Only moments with local == 2 report the browse to the server. The local update then runs
        // only if the server returns result 0.
        if (moment.local == 2) {
            val req = Operating.BrowseReq.newBuilder().setMid(moment.mid).setYes(true).build()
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

    fun loadAlbumFile(albumInfo: AlbumInfo, onSuccess: OnFileLoadedListener, onError: OnLoadErrorListener) {
        downloadAlbumFile(
            albumInfo,
            onSuccess = { onSuccess.onFileLoaded(it, albumInfo.fid, albumInfo.fType != 1) },
            onError = { onError.onError(it) }
        )
    }

    fun resendComments(waitingForSendComments: List<CommentDM>) {
        var successResendCount = 0
        var errorResendCount = 0

        for (sendingComment in waitingForSendComments) {
            sendComment(
                sendingComment,
                {
                    sendingComment.publish = true
                    sendingComment.aid = it.aid
                    sendingComment.createTime = it.createTime
                    sendingComment.save()
                    successResendCount++
                    checkResendFinished(successResendCount, waitingForSendComments, errorResendCount)
                },
                {
                    // The error path also increments successResendCount, so it counts every
                    // finished send, and errorResendCount counts the failed ones among them.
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
            call(observer)
        }

    fun sendAudioMoment(
        localMoment: MomentDM,
        file: File,
        fileId: String,
        label: String,
        onError: (Throwable) -> Unit = {}
    ) {
        val stub = createStub<UploadServiceGrpc.UploadServiceStub>(accountId)
        val fileSize = file.length()
        // Ceiling division into 65535-byte parts: 131071 bytes gives 2 full parts plus a remainder
        // of 1, so 3 parts. An empty file gives 0 parts, so nothing is uploaded and the stream
        // completes at once.
        val totalParts = if (fileSize % 65535L > 0) (fileSize / 65535L).toInt() + 1 else (fileSize / 65535L).toInt()
        // A part is retried only while its error message contains "continue". Any other error ends
        // the whole upload through onError.
        val retryOnContinue: (Int, Throwable) -> Boolean = { _, e -> e.message!!.contains("continue") }

        // The mapped buffer stays valid after use closes the file, which matters because the parts
        // are sent on the io scheduler after this block returns.
        RandomAccessFile(file, "r").use { randomAccessFile ->
            val mappedByteBuffer = randomAccessFile.channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileSize)
            Observable.range(0, totalParts)
                .concatMap { partIndex ->
                    val offset = partIndex.toLong() * 65535L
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

    fun publishMoment(
        text: String,
        files: List<File>,
        numberAlbum: Int,
        onError: (Exception) -> Unit,
        onPublishSuccess: (MomentDM) -> Unit = {}
    ) {
        // Nothing is saved or sent when validation fails.
        if (!validateMomentContent(text, files, onError)) return

        // The taskId comes from the current millisecond, so two publishes in the same millisecond
        // share one.
        val taskId = String(bytesOf(System.currentTimeMillis()))
        val momentBuilder = Schema.MomentInfo.newBuilder().setTaskId(taskId)
            .setText(text.trim())
        var fSize = 0
        var checkedIndex = 0

        while (checkedIndex < files.size) {
            // fSize becomes 1 if any path ends in "jpg", ignoring case, and stays 0 otherwise.
            if (files[checkedIndex].path.lowercase(Locale.getDefault()).endsWith("jpg")) {
                fSize = 1
                break
            }

            checkedIndex++
        }

        val localMoment = MomentDM.createLocalMomentDM(files.size).apply {

            this.taskId = taskId
            txt = momentBuilder.text
            local = 0
            createTime = System.currentTimeMillis()
            this.moment = momentBuilder
            getLocalMediaList().addAll(files)
            momentBuilder.album = httpWarpAlbumBuilder(fSize).apply {
                fileCryptKey = fileCryptKey
                this.numberAlbum = numberAlbum
                getAlbumInfos().addAll(files.mapTo(mutableListOf()) {
                    albumInfoBuilder().apply {
                        cacheFile = it
                        fType = 1 + fSize
                        // With fSize 1 this gives 64 - 63 = 1. With fSize 0 it gives -63.
                        width = (fSize shl 6) - 63
                        height = (fSize shl 6) - 63
                    }.build()
                })
            }
        }
        // The moment is stored locally before the auth request, so it exists even if that request
        // fails.
        localMoment.save()

        val req = Upload.PostAuthReq.newBuilder()
            .addAllLabels(files.map { it.sha1().toString() })
            .build()

        invokeStub<UploadServiceGrpc.UploadServiceBlockingStub, String>(
            { it.momentGetPostAuth(req).auth.label },
            { label ->
                localMoment.sending = true
                localMoment.save()
                pendingNames.add(localMoment.taskId)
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
}
