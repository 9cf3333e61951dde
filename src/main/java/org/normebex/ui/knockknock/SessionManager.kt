/*
 * Runs the client side of a one-to-one chat matching feature over gRPC. It builds a server
 * session, keeps it alive with a one-second heartbeat, joins a match queue, streams incoming
 * messages, sends text, audio and image messages, and uploads and downloads media in app storage.
 * One shared SessionManager holds the session id, the last status reported by the heartbeat, the
 * match and friendship flags, and the Rx disposables that the methods start and cancel.
 * buildSession must store a session id first, because the heartbeat, queue, message and media
 * requests all carry it. Heartbeat responses then move the status: a Matched status opens the
 * message stream, and sendMessage refuses to send in any other status; results reach the UI as
 * NotificationCenter posts.
 */
package org.normebex.ui.knockknock

import android.annotation.SuppressLint
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.android.gms.common.util.Base64Utils
import com.google.protobuf.ByteString
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import knockmatching_proto.KnockMatchingServiceGrpc
import knockmatching_proto.Knockmatching
import solvavel.KnockMediaServiceGrpc
import solvavel.Knockmedia
import pelrovik.KnockMessageServiceGrpc
import pelrovik.Knockmessage
import cyrivo.KnockSessionServiceGrpc
import cyrivo.Knocksession
import cyrivo.Knocksession.SessionStatus
import knocksetting_proto.KnockSettingServiceGrpc
import knocksetting_proto.Knocksetting
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.BuildVars
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.ConnectionsManager
import org.normebex.ui.knockknock.adapter.KnockChatAdapter
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.util.NetworkUtils
import org.normebex.ui.moment.util.RxTransformers
import slider.SliderData
import top.zibin.luban.Luban
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Holds all session, match, friendship and download state for the instance returned by
 * getInstance; its methods coordinate through these fields and through NotificationCenter posts.
 */
@SuppressLint("CheckResult")
class SessionManager {
    companion object {
        /**
         * Volatile so that a thread skipping the synchronized block in getInstance still sees an
         * instance fully constructed by another thread.
         */
        @Volatile
        private var instance: SessionManager? = null

        /**
         * Double-checked locking: the unlocked read serves every call after the first, and the
         * second check inside the lock stops two racing first calls from each creating an
         * instance.
         */
        fun getInstance(): SessionManager {
            return instance ?: synchronized(this) {
                instance ?: SessionManager().also { instance = it }
            }
        }
    }

    open class AllowAllHostnameVerifier: HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return true
        }
    }

    open class TrustAllManager: X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return emptyArray()
        }

    }

    /**
     * Pairs a keep-alive response with the heartbeat counter value, so the subscriber in
     * startHeartBeat can drop responses whose value differs from heartBeatId.
     */
    data class HeartBeatWrapper(var res: Knocksession.SessionKeepAliveRes, var id: Int = 0): SliderData

    /**
     * Callbacks waiting on one download, kept per fid in downloadListeners, so a second request
     * for a file already downloading joins the first instead of opening another stream.
     */
    class DownloadListeners {
        var completeListeners = mutableListOf<(File) -> Unit>()
        var progressListeners = mutableListOf<(Float) -> Unit>()
    }

    private var unusedFlag: Boolean = false
    private var unusedDisposable: Disposable? = null
    /**
     * Created lazily by getChannel and replaced whenever the server address reported by
     * ConnectionsManager changes.
     */
    private var channel: ManagedChannel? = null
    /**
     * Address the current channel was built for; getChannel compares it with the current address
     * to decide on a rebuild.
     */
    private var lastIp = "0.0.0.0"

    /**
     * The port differs between debug and release builds; the host always comes from
     * ConnectionsManager.
     */
    private val port = if (BuildVars.isDebugBuild()) 14527 else 19527
    /**
     * Read when the instance is created and changed through setCurrentAccount; it selects the auth
     * token, the server address and the NotificationCenter used by requests and posts.
     */
    private var currentAccount = UserConfig.selectedAccount
    /**
     * Empty means no session: buildSession proceeds only while it is empty, leaveChat and
     * destroySession return early, and joinMatchOrBuildSession builds a session first.
     */
    private var sessionId: String = ""
    /**
     * Last status taken from a heartbeat response; it is assigned only in startHeartBeat's
     * subscriber and read by sendMessage, the join guard and the status queries.
     */
    private var status: SessionStatus = SessionStatus.UNRECOGNIZED
    private var peerId = ""
    /**
     * Id of the last message received with code 0, written by MessageRecvHandler and sent with
     * each new receive request so a restarted stream resumes after it.
     */
    internal var lastMsgId = 0L
    /**
     * Set when the heartbeat reports Matched or through setInMatchQueue, cleared by
     * resetMatchState; it picks the heartbeat type, guards joining and decides how PeerLeave is
     * handled.
     */
    private var inMatchQueue = false
    /**
     * True while a build request is in flight; joinMatchOrBuildSession fails fast instead of
     * starting a second build.
     */
    private var sessionBuilding = false
    /**
     * Set after a heartbeat error; the next accepted heartbeat response reopens the message stream
     * and clears it.
     */
    private var reconnecting = false
    private var contactAdded = false
    private var friendApproved = false
    private var heartBeatDisposable: Disposable? = null
    /**
     * Counter value of the latest heartbeat tick, -1 before the first; the subscriber ignores
     * responses carrying any other value.
     */
    private var heartBeatId = -1


    private var joinDisposable: Disposable? = null
    private var messageRecvDisposable: Disposable? = null

    /**
     * Download progress per fid in percent; downloadMedia reports 50 to listeners while no value
     * is stored.
     */
    internal val downloadProgress = hashMapOf<String, Float>()
    /**
     * An entry marks an fid as downloading; downloadMedia removes it when the file is delivered,
     * when the download fails, or when the name is invalid.
     */
    private val downloadListeners = hashMapOf<String, DownloadListeners>()

    /**
     * Synchronized so concurrent callers share one channel. With no channel it blocks the caller,
     * polling every 300 ms until an address appears, then builds one; an existing channel is
     * rebuilt only when the address differs from lastIp.
     */
    @Synchronized
    fun getChannel(): ManagedChannel {
        if (channel == null) {
            // wait until the server address is known
            while (ConnectionsManager.getInstance(currentAccount).getCurrentIp()
                    .isEmpty()
            ) {
                FileLog.w(
                    "Knock get server config ip is empty , thread:" + Thread.currentThread().name
                )
                Thread.sleep(300)
            }
            FileLog.i("Knock connected to " + ConnectionsManager.getInstance(currentAccount).getCurrentIp() + ":" + port + " , thread:" + Thread.currentThread().name)
            createChannel()
        } else if (ConnectionsManager.getInstance(currentAccount).getCurrentIp() != lastIp) {
            // A gRPC shutdown refuses new calls on the old channel but lets calls already started
            // run to their end.
            FileLog.i("Knock connection need to change to " + ConnectionsManager.getInstance(currentAccount).getCurrentIp() + ":" + port + " , thread:" + Thread.currentThread().name)
            channel?.shutdown()
            while (ConnectionsManager.getInstance(currentAccount).getCurrentIp()
                    .isEmpty()
            ) {
                FileLog.w(
                    "Knock get server config ip is empty , thread:" + Thread.currentThread().name
                )
                Thread.sleep(300)
            }
            createChannel()
        }
        // Non-null here, because both branches that start without a usable channel end in
        // createChannel and an unchanged address keeps the existing one.
        return channel!!
    }

    /**
     * The inbound message size limit is raised to Int.MAX_VALUE so large responses are not
     * rejected by size; lastIp records the address used.
     */
    private fun createChannel() {
        channel = OkHttpChannelBuilder.forAddress(ConnectionsManager.getInstance(currentAccount).getCurrentIp(), port)
                .usePlaintext()
                .maxInboundMessageSize(Int.MAX_VALUE)
                .build()

        lastIp = ConnectionsManager.getInstance(currentAccount).getCurrentIp()
    }

    private fun createSocketFactory() : SSLSocketFactory? {
        var factory : SSLSocketFactory? = null
        try {
            val ctx: SSLContext = SSLContext.getInstance("TLS")
            // platform default trust managers validate the server certificate
            ctx.init(null, null, SecureRandom())
            factory = ctx.socketFactory
        } catch (e: Exception) {

        }
        return factory
    }

    /**
     * Each stub factory calls getChannel, so creating a stub can block while no address is known
     * and can rebuild the channel; the media stub is asynchronous for streaming, the others block
     * on each call.
     */
    private fun createMatchStub():KnockMatchingServiceGrpc.KnockMatchingServiceBlockingStub {
        return KnockMatchingServiceGrpc.newBlockingStub(getChannel())
    }
    private fun createMediaStub():KnockMediaServiceGrpc.KnockMediaServiceStub {
        return KnockMediaServiceGrpc.newStub(getChannel())
    }
    private fun createMessageStub(): KnockMessageServiceGrpc.KnockMessageServiceBlockingStub {
        return KnockMessageServiceGrpc.newBlockingStub(getChannel())
    }
    internal fun createSessionStub(): KnockSessionServiceGrpc.KnockSessionServiceBlockingStub {
        return KnockSessionServiceGrpc.newBlockingStub(getChannel())
    }
    private fun createSettingStub(): KnockSettingServiceGrpc.KnockSettingServiceBlockingStub {
        return KnockSettingServiceGrpc.newBlockingStub(getChannel())
    }

    /**
     * Lets the top-level handlers below post to the same account's NotificationCenter.
     */
    fun getCurrentAccount():Int {
        return currentAccount
    }

    /**
     * Sends the join request with the current session id and arms a timeout that leaves the chat
     * and posts knockMatchTimeout. The timeout is disposed by startHeartBeat on Matched, by
     * destroySession and by a later join.
     */
    private fun joinMatchQueue() {
        logDebug("Joining match, sessionID:$sessionId")
        val joinMatchReq: Knockmatching.JoinMatchingReq = Knockmatching.JoinMatchingReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId).build()
        // Cancels a timeout armed by an earlier join, so at most one can fire.
        joinDisposable?.dispose()
        // leaves the chat after 15 seconds unless disposed on a match
        joinDisposable = Observable.timer(15, TimeUnit.SECONDS)
                .compose(RxTransformers.ioMainTransformer())
                .flatMap { leaveChatObservable() }
                .doOnTerminate {
                    // doOnTerminate runs after the leave call either succeeds or fails, so the
                    // timeout is posted in both cases, but not when the timer is disposed first.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMatchTimeout)
                }
                .subscribe({
                    logDebug("Leave chat successful.")
                }, {
                    logWarning(it.message ?: "Leave chat error: Unknown")
                })
        // The join result is only logged: code 0 is success, any other code is logged as a session
        // not built, and a transport error is swallowed.
        fromTask {
            createMatchStub().joinMatching(joinMatchReq)
        }
                .compose { RxTransformers.applyIoMainThread(it) }
                .subscribe({
                    logInfo(if (it.code == 0) "Join matching queue succeed." else "Join matching queue failed, Because of session not built.")
                }, {
                })
    }

    fun logDebug(msg: String) {
        FileLog.d("Knock, $msg")
    }

    fun logWarning(msg: String) {
        FileLog.w("Knock, $msg")
    }

    fun logInfo(msg: String) {
        FileLog.i("Knock, $msg")
    }

    /**
     * Fire-and-forget leave request; the result is only logged.
     */
    fun leaveChat() {
        if (sessionId.isEmpty()) {
            return
        }

        leaveChatObservable()
                .subscribe({
                    logInfo("Leave chat successful.")
                }, {
                    logWarning(it.message ?: "Leave chat failed, Unknown Error.")
                })
    }

    /**
     * Tears the session down locally and on the server; the join timeout is cancelled even when
     * there is no session to destroy.
     */
    fun destroySession() {
        logDebug("Destroy session:$sessionId")

        joinDisposable?.dispose()

        if (sessionId.isEmpty()) {
            return
        }

        val destroySessionReq = Knocksession.SessionDestroyReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId).build()

        // The request already holds the old id, so clearing sessionId below does not change it;
        // the heartbeat stops and the id is cleared without waiting for the reply, and a failed
        // destroy is ignored.
        fromTask {
            createSessionStub().sessionDestroy(destroySessionReq)
        }
                .compose(RxTransformers.ioMainTransformer())
                .subscribe({
                    logInfo("Destroy session successful.")
                }, {
                })

        heartBeatDisposable?.dispose()
        sessionId = ""
    }

    /**
     * Requests a new session, with force selecting build type 2 and otherwise 1. On code 0 it
     * stores the id, starts the heartbeat and calls onSuccess; a non-zero code posts
     * knockBuildSessionFailed without calling either callback, and a transport error calls
     * onFailure.
     */
    fun buildSession(force: Boolean = false, onSuccess: () -> Unit={}, onFailure: () ->Unit={}) {
        // An existing session returns here without calling onSuccess or onFailure.
        if (sessionId.isNotEmpty()) {
            logWarning("session has been built, skip")
            return
        }

        val deviceId = AndroidUtilities.getDeviceId()
        logDebug("Ready to build session, force:$force, deviceID:$deviceId")
        val buildSessionReq = Knocksession.BuildSessionReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken())
                .setBuildType(if (force) 2 else 1)
                .setDeviceId(deviceId)
                .build()
        // Set before sending, so joinMatchOrBuildSession rejects another build started while this
        // one runs.
        sessionBuilding = true
        fromTask {
            createSessionStub().buildSession(buildSessionReq)
        } .compose(RxTransformers.ioMainTransformer()) .subscribe({
            if (it.code == 0) {
                logInfo("Build session succeed, sessionID:${it.sessionId}.")
                sessionId = it.sessionId
                // The heartbeat starts only after the id is stored, because each keep-alive
                // request reads sessionId.
                startHeartBeat()
                // cleared before the callback, which may join the match queue at once
                sessionBuilding = false
                onSuccess()
            }else {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockBuildSessionFailed)
                sessionBuilding = false
            }
        }, {
            // Cleared before onFailure; the handler passed by joinMatchOrBuildSession clears it
            // again.
            sessionBuilding = false
            onFailure()
            FileLog.e(it)
        })
    }

    /**
     * Polls the session every second and turns status changes into notifications. Calling it again
     * disposes the previous poll and restarts the counter, so the first tick of each run gets id
     * 0.
     */
    private fun startHeartBeat() {
        logDebug("Start to send heartbeat.")

        var tmpHeartBeatId = -1
        heartBeatDisposable?.dispose()
        heartBeatDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .flatMap {
                    // Type 2 is sent only while status is Matched and the queue flag is set,
                    // otherwise type 1; after a Matched response both hold, so later ticks send 2
                    // until resetMatchState clears the flag.
                    val type = if (status == SessionStatus.Matched && isInMatchQueue()) 2 else 1
                    // Each tick raises the local counter, starting from 0, and copies it into
                    // heartBeatId.
                    heartBeatId = ++tmpHeartBeatId
                    val keepAliveReq = Knocksession.SessionKeepAliveReq.newBuilder()
                            .setToken(UserConfig.getInstance(currentAccount).getAuthToken())
                            .setType(type)
                            .setSessionId(sessionId)
                            .build()
                    fromTask {
                        // tmpHeartBeatId is read when the keep-alive call returns, not when the
                        // tick fires, so the wrapper carries the counter value at that moment.
                        HeartBeatWrapper(createSessionStub().sessionKeepAlive(keepAliveReq), tmpHeartBeatId)
                    }
                }
                .compose(RxTransformers.ioMainTransformer())
                .subscribe({ wrapper ->
                    // only the response to the latest heartbeat counts
                    if (heartBeatId != wrapper.id) {
                        return@subscribe
                    }
                    // After a heartbeat error the first accepted response reopens the message
                    // stream, which resumes from lastMsgId.
                    if (reconnecting) {
                        startMessageReceive()
                        reconnecting = false
                    }
                    // Posted for every accepted response, whether or not the status changed.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockHeartBeatAck)
                    // Status handling runs only on a change and only with a session id, so a
                    // repeated status is acted on once.
                    if (wrapper.res.status != status && sessionId.isNotEmpty()) {
                        when (wrapper.res.status) {
                            // Matched sets the queue flag, cancels the join timeout and opens the
                            // message stream.
                            SessionStatus.Matched -> {
                                setInMatchQueue(true)
                                joinDisposable?.dispose()
                                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMatched)
                                startMessageReceive()
                            }
                            SessionStatus.SessionNotBuild -> {
                                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockSessionNotBuild)
                            }
                            SessionStatus.DeviceOut -> {
                                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockDeviceOut)
                            }
                            // On PeerLeave this client leaves the chat too. With the queue flag
                            // clear the status is recorded and nothing is posted; otherwise the
                            // peer-leave post is followed by a synthetic message with code 3,
                            // posted directly rather than through MessageRecvHandler.
                            SessionStatus.PeerLeave -> {
                                leaveChat()
                                if (!isInMatchQueue()) {
                                    status = wrapper.res.status
                                    return@subscribe
                                }
                                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockPeerLeave)
                                NotificationCenter.getInstance(currentAccount).postNotificationName(
                                        NotificationCenter.knockMessageReceived,
                                        Knockmessage.MessageRecvRes.newBuilder().setCode(3).build()
                                )
                            }
                            else -> {
                            }
                        }
                        // Recorded after the branch; statuses with no case here are stored without
                        // any post.
                        status = wrapper.res.status
                    }
                }, {
                    // On error the poll restarts itself and marks reconnecting; the next accepted
                    // response clears the flag.
                    FileLog.e(it)
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockHeartBeatError)
                    startHeartBeat()
                    reconnecting = true
                })
    }

    /**
     * The request is built with sessionId as it is when this is called, not when subscribed;
     * joinMatchQueue calls it inside flatMap, so it reads the id when the timeout fires.
     */
    private fun leaveChatObservable(): Observable<Knocksession.LeaveChattingRes> {
        logDebug("Leaving chat")

        val leaveReq = Knocksession.LeaveChattingReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId)
        return fromTask {
            createSessionStub().leaveChatting(leaveReq.build())
        }.compose(
                RxTransformers.ioMainTransformer()
        )
    }

    /**
     * Wraps a blocking call in a cold Observable: the task runs once per subscription on the
     * subscribing thread, emits its single result and completes, and an Exception becomes onError;
     * nothing is emitted once the subscriber has disposed.
     */
    private fun <T> fromTask(task: () -> T): Observable<T> {
        return Observable.create<T> {
            try {
                if (!it.isDisposed) {
                    it.onNext(task())
                    it.onComplete()
                }
            } catch (e: Exception) {
                if (!it.isDisposed) {
                    it.onError(e)
                }
            }
        }
    }

    private fun <T> retryTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.retry { _: Int, _: Throwable -> true } }
    }

    /**
     * Adapts a gRPC StreamObserver to an Rx emitter for async stub calls; body runs on
     * subscription and every event is forwarded without a disposal check, unlike StreamObservable
     * below.
     */
    private inline fun <T> createObservable(crossinline body: (StreamObserver<T>) -> Unit): Observable<T> {
        return Observable.create<T> { subscription ->
            val observer = object : StreamObserver<T> {
                override fun onNext(value: T) {
                    subscription.onNext(value)
                }

                override fun onError(t: Throwable) {
                    subscription.onError(t)
                }

                override fun onCompleted() {
                    subscription.onComplete()
                }
            }
            body(observer)
        }
    }

    /**
     * Opens the server message stream from lastMsgId, replacing any open stream; onSuccess runs
     * for each received message and onFailure when the stream fails.
     */
    private fun startMessageReceive(force: Boolean = false, onSuccess: () -> Unit={}, onFailure: () ->Unit={}) {
        logDebug("Start message receive. lastMsgId: $lastMsgId")
        val recvReqBuilder = Knockmessage.MessageRecvReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId)
        recvReqBuilder.setLastMsgId(lastMsgId)
        val recvReq: Knockmessage.MessageRecvReq = recvReqBuilder.build()
        messageRecvDisposable?.dispose()

        // messageRecv returns a blocking iterator; the inner Observable drains it, so hasNext
        // waits between messages and the stream completes when the server ends it.
        messageRecvDisposable = fromTask {
            createMessageStub().messageRecv(recvReq)
        }
                .flatMap { iterator ->
                    Observable.create<Knockmessage.MessageRecvRes> { subscription ->
                        // the stream is read only while the heartbeat is running
                        while (iterator.hasNext()) {
                            val heartBeat = heartBeatDisposable
                            if (heartBeat == null || heartBeat.isDisposed) {
                                break
                            }
                            subscription.onNext(iterator.next())
                        }
                        subscription.onComplete()
                    }
                }
                .compose(RxTransformers.ioMainTransformer())
                .subscribe(MessageRecvHandler(onSuccess, this), ErrorCallback(onFailure))
    }

    /**
     * Shows the text at once as an outgoing entry under a random id, then sends it; a failure
     * posts knockMessageSendFailed with that id so the UI can mark the same entry.
     */
    fun sendTextMessage(text: String) {
        logDebug("Send text message")
        val messageId = UUID.randomUUID().toString()
        val message = Knockmessage.MessageRecvRes.newBuilder().setCode(0).setType(0).setContent(text).build()
        val wrapper = KnockChatAdapter.MessageWrapper(messageId, true, message, text, !shouldShowNotification())
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageAdded, wrapper)
        sendMessage(text, 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageSendFailed, messageId)
        }
    }

    /**
     * Builds the request first but sends it only when the last heartbeat status is Matched;
     * otherwise onFailure runs at once. A non-zero reply code calls onFailure and shows the
     * send-limit toast, and a transport error calls onFailure without a toast.
     */
    internal fun sendMessage(text: String, type: Int, req: Knockmessage.MediaInfoReq? = null, onFailure: ()->Unit) {
        val sendBuilder = Knockmessage.MessageSendReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setContent(text)
                .setType(type).setSessionId(sessionId)
        if (req != null) {
            sendBuilder.setMediaInfo(req)
        }

        if (status != SessionStatus.Matched) {
            onFailure()
            return
        }

        fromTask {
            createMessageStub().messageSend(sendBuilder.build())
        }.compose(
                RxTransformers.ioMainTransformer()
        ).subscribe({
            if (it.code == 0) {
                logInfo("send message successful")
            } else {
                onFailure()
                showToast(LocaleController.getString("limit", R.string.knock_send_limit))
            }
        }, {
            logWarning(it.message ?: "send message failed")
            onFailure()
        })
    }

    /**
     * Shows the recording locally under a random id, uploads the file, then sends the returned fid
     * as content with type 2. The waveform is encoded as URL-safe Base64 without padding, once for
     * the request and once for the local entry.
     */
    fun sendAudioMessage(path: String, waveForm: ByteArray, duration: Int) {
        logDebug("Send audio message:$path")

        val builder = Knockmessage.MediaInfoReq.newBuilder()
                .setFName(File(path).name)
                .setWaveform(Base64Utils.encodeUrlSafeNoPadding(waveForm))
                .setDuration(duration)
        val messageId = UUID.randomUUID().toString()
        val message = Knockmessage.MessageRecvRes.newBuilder()
                .setCode(0).setType(2)
                .setMediaInfo(Knockmessage.MediaInfo.newBuilder()
                        .setWaveform(Base64Utils.encodeUrlSafeNoPadding(waveForm)).setDuration(duration).build())
                .setContent(path).build()

        val wrapper = KnockChatAdapter.MessageWrapper(messageId, true, message, path, !shouldShowNotification())
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageAdded, wrapper)

        uploadMedia(path, messageId) {
            sendMessage(it, 2, builder.build()) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageSendFailed, messageId)
            }
        }
    }

    /**
     * Shows the image locally with the size read from the file, compresses it inside fromCallable,
     * then uploads and sends each compressed file, reporting every failure under the same message
     * id.
     */
    fun sendImageMessage(path: String) {
        logDebug("Send image message:$path, orientation:${MomentMediaHelper.getInstance().readExifRotation(path)}")

        // readImageSize gives width at index 0 and height at index 1, as used here and in the
        // media info.
        val size = MomentMediaHelper.getInstance().readImageSize(path)
        val imageWidth = size[0]
        val imageHeight = size[1]
        logInfo("Image width:$imageWidth, height:$imageHeight")

        val builder = Knockmessage.MediaInfoReq.newBuilder()
                .setFName(File(path).name)
                .setWidth(imageWidth)
                .setHeight(imageHeight)
        val messageId = UUID.randomUUID().toString()
        val message = Knockmessage.MessageRecvRes.newBuilder()
                .setCode(0).setType(1)
                .setMediaInfo(Knockmessage.MediaInfo.newBuilder().setWidth(imageWidth).setHeight(imageHeight).build())
                .setContent(path).build()

        val wrapper = KnockChatAdapter.MessageWrapper(messageId, true, message, path, !shouldShowNotification())
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageAdded, wrapper)

        Observable.fromCallable {
            compressImages(path, imageWidth, imageHeight)
        } .compose(
                RxTransformers.ioMainTransformer()
        ) .subscribe({
            // Each file the compressor returns is uploaded and sent as its own type 1 message with
            // the original width and height.
            it.forEach { file ->
                uploadMedia(file.absolutePath, messageId) { fid ->
                    sendMessage(fid, 1, builder.build()) {
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageSendFailed, messageId)
                    }
                }
            }
        }, {
            // A compression error shows a toast and marks the local entry as failed.
            showToast("Compress image failed. ")
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageSendFailed, messageId)
        })
    }

    /**
     * Compresses the image at imagePath with the threshold passed to ignoreBy; the filter is
     * consulted per path on whether to compress.
     */
    private fun compressImages(imagePath: String, imageWidth: Int, imageHeight: Int): List<File> {
        return Luban.with( ApplicationLoader.getAppContext() ).load(imagePath)
                .filter { onCompressed(imagePath, imageWidth, imageHeight, it) }
                .ignoreBy(520).get()
    }

    /**
     * Serves as that filter: it runs processImageFile on the original image and returns true for
     * any dimensions.
     */
    private fun onCompressed(imagePath: String, imageWidth: Int, imageHeight: Int, fileName: String?): Boolean {
        AndroidUtilities.processImageFile(imagePath)

        val min: Int
        if (imageWidth > 0 && imageHeight > 0) {
            min = if (imageHeight > imageWidth) {
                imageHeight / imageWidth
            } else {
                imageWidth / imageHeight
            }
        }
        return true
    }

    /**
     * Uploads a file over a client stream and calls onUploaded with each fid the server returns; a
     * failure posts knockMessageSendFailed for messageId.
     */
    private fun uploadMedia(path: String, messageId: String, onUploaded: (String) -> Unit) {
        var streamObservable: StreamObserver<Knockmedia.UploadReq>? = null
        Observable.create<String> { subscription ->
            val responseObserver = object : StreamObserver<Knockmedia.UploadRes> {
                override fun onNext(value: Knockmedia.UploadRes) {
                    subscription.onNext(value.fid)
                }

                override fun onError(t: Throwable) {
                    subscription.onError(t)
                }

                override fun onCompleted() {
                    subscription.onComplete()
                }
            }
            // The request observer exists before any part is sent; server replies arrive on
            // responseObserver.
            streamObservable = createMediaStub().upload(responseObserver)
            val fileChannel = FileInputStream(File(path)).channel
            // Disposing the subscription closes the file channel.
            subscription.setCancellable { fileChannel.close() }
            val size = fileChannel.size()
            // The whole file is mapped read-only, and each get below advances the buffer position,
            // so parts go out in file order.
            val buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
            // the file is sent in parts of 128 KB
            val bytes = ByteArray(131072)
            val partSize = 131072L
            // Example: a 300000-byte file gives partCount 2 and lastPartSize 37856, so two full
            // parts and one short part are sent; exactly 262144 bytes sends two parts and no short
            // one; an empty file sends none before onCompleted.
            val partCount = (size / partSize).toInt()
            val lastPartSize = (size % partSize).toInt()
            // One builder is reused: uid and session id are set once, and setData replaces the
            // previous bytes before each build.
            val req = Knockmedia.UploadReq.newBuilder()
            req.setUid(ConnectionsManager.getInstance(currentAccount).getCurrentUserId())
            req.setSessionId(sessionId)
            logDebug("total part: $partCount")
            for (i in 0 until partCount) {
                buffer.get(bytes)
                // copyFrom copies the array, so refilling bytes for the next part leaves requests
                // already sent unchanged.
                req.setData(ByteString.copyFrom(bytes))
                logDebug("uploading part $i")
                streamObservable?.onNext(req.build())
            }
            if (lastPartSize > 0) {
                logDebug("uploading the last part")
                val lastBytes = ByteArray(lastPartSize)
                buffer.get(lastBytes)
                req.setData(ByteString.copyFrom(lastBytes))
                streamObservable?.onNext(req.build())
            }
            // Closes the client side of the stream after the last part; the fid replies then
            // arrive through responseObserver.
            streamObservable?.onCompleted()
        }
                .compose(RxTransformers.ioMainTransformer())
                .subscribe({
                    onUploaded(it)
                }, {
                    logWarning(it.message ?: "Unknown error")
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageSendFailed, messageId)
                })
    }

    /**
     * Sends a contact request for the current user in this session; when both friendship flags are
     * already set it only shows a toast.
     */
    fun addContact() {
        if (isFriend()) {
            showToast(LocaleController.getString("friend", R.string.knock_become_friend))
            return
        }
        logDebug("Ready to add contact")

        val joinReq = Knockmessage.JoinContactReq.newBuilder()
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId)
                .setUserId(ConnectionsManager.getInstance(currentAccount).getCurrentUserId())

        fromTask {
            createMessageStub().joinContact(joinReq.build())
        } .compose(
                RxTransformers.ioMainTransformer()
        ) .subscribe({
            // Code 0 sets contactAdded and shows a local type 11 entry; codes 1 and 2 show the
            // repeat and limit toasts; any other code does nothing and a transport error is only
            // logged.
            if (it.code == 0) {
                logInfo("add contact succeed")
                contactAdded = true
                val messageId = UUID.randomUUID().toString()
                val message = Knockmessage.MessageRecvRes.newBuilder()
                        .setCode(0).setType(11).build()

                val wrapper = KnockChatAdapter.MessageWrapper(messageId, true, message, "", !shouldShowNotification())
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.knockMessageAdded, wrapper)
            }
            else if (it.code == 1) {
                showToast(LocaleController.getString("repeat", R.string.knock_request_repeat))
            }
            else if (it.code == 2) {
                showToast(LocaleController.getString("limit", R.string.knock_request_limit))
            }

        }, {
            logInfo(it.message ?: "Add contact failed, Unknown error")
        })
    }

    /**
     * Accepts the peer's contact request using peerId, which MessageRecvHandler stores from a type
     * 11 message or setPeerId sets; success sets friendApproved.
     */
    fun approveFriendRequest() {
        if (isFriend()) {
            showToast(LocaleController.getString("friend", R.string.knock_become_friend))
            return
        }

        logDebug("Approve Friend Request")

        val approveReq = Knockmessage.AllowContactReq.newBuilder()
                .setPeerId(peerId)
                .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setSessionId(sessionId)

        fromTask {
            createMessageStub().allowContact(approveReq.build())
        } .compose(
               RxTransformers.ioMainTransformer()
        ) .subscribe({
            if (it.code == 0) {
                logInfo("Approved Friend Request")
                friendApproved = true
            } else {
                logWarning("Approve friend request failed, code:${it.code}")
            }
        }, {
            logWarning(it.message ?: "Approve friend request failed, Unknown error")
        })
    }

    /**
     * FAQ
     */
    fun checkFaq(onSuccess: (Knocksetting.KnockQARes)-> Unit, onFailure: () -> Unit) {
        // The language is read on the calling thread; the request is built and sent inside the
        // task.
        val lang = LocaleController.getInstance().getCurrentLocaleInfo().shortName
        logDebug("request faq, lang:$lang")

        fromTask {
            val builder = Knocksetting.KnockQAReq.newBuilder()
                    .setToken(UserConfig.getInstance(currentAccount).getAuthToken()).setLang(lang)
            createSettingStub().knockQA(builder.build())
        } .compose(
                RxTransformers.ioMainTransformer()
        ) .subscribe({
            onSuccess(it)
        }, {
            onFailure()
        })
    }

    /**
     * Starts matching: it fails while queued unless status is SessionBuild or PeerLeave, fails
     * while a build is in flight, builds a session first when there is none, and otherwise joins
     * at once. onSuccess means the join was sent, not that a match was found.
     */
    fun joinMatchOrBuildSession(onSuccess: ()->Unit={}, onFailure: ()->Unit={}) {
        // Example: with the queue flag set and status Matched the call fails; after
        // resetMatchState clears the flag it passes for any status.
        if (inMatchQueue && status != SessionStatus.SessionBuild && status != SessionStatus.PeerLeave) {
            logWarning("You cannot join match queue at this moment, status:$status")
            onFailure()
            return
        }


        if (sessionBuilding) {
            onFailure()
            return
        }
        // If buildSession gets a non-zero code it calls neither callback, so neither
        // joinMatchQueue nor onSuccess runs.
        if (sessionId.isEmpty()) {
            logDebug("try to join match but session id was empty, now build session")
            buildSession(onSuccess = {
                joinMatchQueue()
                onSuccess()
            }, onFailure = {
                sessionBuilding = false
                onFailure()
            })
        } else {
            joinMatchQueue()
            onSuccess()
        }
    }

    /* Set Functions */

    fun setCurrentAccount(account: Int) {
        // Later requests, address checks and posts use the new account; getChannel rebuilds only
        // if that account's address differs from lastIp.
        currentAccount = account
    }
    fun setHeartBeatId(id: Int) {
        // The next heartbeat tick overwrites it; until then, responses with a different id are
        // dropped.
        heartBeatId = id
    }
    fun setInMatchQueue(b : Boolean) {
        inMatchQueue = b
    }
    fun setPeerId(id: String) {
        peerId = id
    }
    fun setContactAdded(b: Boolean) {
        contactAdded = b
    }
    fun setFriendApproved(b: Boolean) {
        friendApproved = b
    }

    /* ====================================================================================== */

    /* Get Functions */

    fun getHeartBeatId():Int {
        return heartBeatId
    }

    fun isInMatchQueue(): Boolean {
        return inMatchQueue
    }
    /**
     * True before any heartbeat status arrives, since status starts UNRECOGNIZED.
     */
    fun isMatchingOrUnrecognized(): Boolean {
        return (status == SessionStatus.Matching || status == SessionStatus.UNRECOGNIZED)
    }
    /**
     * isSessionBuild and isSessionBuilt test the same status.
     */
    fun isSessionBuild(): Boolean {
        return status == SessionStatus.SessionBuild
    }

    fun isSessionBuilt(): Boolean {
        return status == SessionStatus.SessionBuild
    }

    /**
     * isSessionIdle and isSessionNotBuilt test the same two statuses.
     */
    fun isSessionIdle():Boolean {
        return (status == SessionStatus.UNRECOGNIZED) || (status == SessionStatus.SessionNotBuild)
    }
    fun isSessionNotBuilt():Boolean {
        return (status ==SessionStatus.SessionNotBuild) || (status == SessionStatus.UNRECOGNIZED)
    }
    /**
     * Returns the same flag as isInMatchQueue.
     */
    fun isMatchQueued() : Boolean {
        return inMatchQueue
    }

    private fun isPeerLeave(): Boolean {
        return status == SessionStatus.PeerLeave
    }
    /**
     * True from a heartbeat error until the next accepted heartbeat response.
     */
    fun hasConnectionError(): Boolean {
        return reconnecting
    }
    /**
     * Needs both flags: contactAdded from a sent request or a received type 11 message,
     * friendApproved from an approval or a received type 12 message.
     */
    fun isFriend(): Boolean {
        return contactAdded && friendApproved
    }

    /**
     * True after the peer left or without network; message wrappers receive its negation.
     */
    fun shouldShowNotification(): Boolean = isPeerLeave() || !NetworkUtils.isNetworkAvailable(ApplicationLoader.getAppContext())

    /**
     * Clears the queue flag first, so the guard in joinMatchOrBuildSession lets the join through.
     */
    fun resetAndRefreshMatch() {
        resetMatchState()
        joinMatchOrBuildSession()
    }

    /**
     * Stops the message stream, restarts the heartbeat with its counter from 0 and clears the
     * friendship flags; status and sessionId are kept, so only a response differing from the
     * stored status triggers handling.
     */
    fun resetMatchState() {
        inMatchQueue = false
        messageRecvDisposable?.dispose()
        heartBeatDisposable?.dispose()
        startHeartBeat()

        friendApproved = false
        contactAdded = false
    }

    /**
     * True while downloadListeners holds an entry for fid.
     */
    fun isDownloading(fid: String): Boolean {
        return downloadListeners.containsKey(fid)
    }

    /**
     * Returns a local path for a media item or an empty string. The cached name is the fid
     * followed by fName, using mediaInfo.fid when fid is empty; failing that, fid is tried as a
     * path. Example: fid "a1" and fName "b.jpg" give "a1b.jpg" in the knock directory.
     */
    fun resolveDownloadedPath(fid: String, mediaInfo: Knockmessage.MediaInfo): String {
        logInfo("Judge downloaded: fid:$fid, mediaInfo:${mediaInfo.fid}")

        val realFid = if (fid.isEmpty()) mediaInfo.fid else fid
        val media = knockMediaFile("$realFid${mediaInfo.fName}")

        return if (media != null && media.exists()) {
            media.path
        } else if (File(fid).exists()) {
            File(fid).path
        } else {
            ""
        }
    }

    /**
     * Downloads into the knock directory, sharing one stream per fid among callers; listeners get
     * progress in percent and the File once the stream completes.
     */
    @SuppressLint("LogNotTimber")
    fun downloadMedia(fid: String, mediaInfo: Knockmessage.MediaInfo, onSuccess: (File) -> Unit, onProgressUpdate: (Float) -> Unit = {}) {
        // A later caller joins the running download's listeners and hears the current progress, 50
        // if none is stored; no new stream starts.
        if (isDownloading(fid)) {
            Log.w("knock", "downloading $fid, skip")

            appendDownloadListeners(onSuccess, onProgressUpdate, fid)

            Thread {
                downloadListeners[fid]?.progressListeners?.forEach { it(downloadProgress[fid] ?: 50f) }
            }.run()

        } else {
            Log.i("knock", "download started:$fid")

            // Replaces any previous listeners for fid and marks it as downloading before the file
            // checks below.
            registerDownloadListeners(onSuccess, onProgressUpdate, fid)
            downloadListeners[fid]?.progressListeners?.forEach { it(downloadProgress[fid] ?: 50f) }

            val media = knockMediaFile("$fid${mediaInfo.fName}")
            // A name resolving outside the directory clears the entry and returns with no
            // callback.
            if (media == null) {
                logWarning("Download media {$fid} has an invalid file name")
                downloadListeners.remove(fid)
                downloadProgress.remove(fid)
                return
            }
            // An existing file counts as finished and goes to the listeners at once.
            if (media.exists()) {
                Log.i("knock", "has local file:$fid")
                downloadListeners[fid]?.completeListeners?.forEach { it(media) }
                downloadListeners.remove(fid)
            } else {
                // Opened before subscribing and closed in the error and completion handlers.
                val outputChannel = FileOutputStream(media, true).channel

                // Progress resets to 0 when the stream is requested, and the async call pushes
                // each response into the observer; each part is appended to the file before
                // progress is computed.
                createObservable<Knockmedia.DownloadRes> { observer ->
                    downloadProgress[fid] = 0f
                    val req = Knockmedia.DownloadReq.newBuilder()
                            .setUid(ConnectionsManager.getInstance(currentAccount).getCurrentUserId()).setFid(fid).build()
                    createMediaStub().download(req, observer)
                }
                        .map { res ->
                            outputChannel.write(res.part.asReadOnlyByteBuffer())
                            res
                        }
                        .map {
                            // Percent of fSize written so far: 250 of 1000 bytes gives 25.0. The
                            // division is in Float, so an fSize of 0 yields Infinity or NaN rather
                            // than an exception.
                            outputChannel.size().toFloat() / mediaInfo.fSize * 100
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The writes above run on the thread delivering gRPC responses;
                            // observeOn moves only these updates and the callbacks to the main
                            // thread.
                            downloadProgress[fid] = it
                            logInfo("downloading ${downloadProgress[fid]}%")
                            downloadListeners[fid]?.progressListeners?.forEach { it(downloadProgress[fid] ?: 50f) }
                        }, {
                            // On error the partial file is deleted and the fid forgotten, so a
                            // later call starts over; listeners get no callback.
                            logWarning(it.message ?: "Download media {$fid} 出错")
                            outputChannel.close()
                            media.delete()
                            downloadListeners.remove(fid)
                            downloadProgress.remove(fid)
                        }, {
                            // Completion closes the file before handing it to the listeners, then
                            // clears the fid.
                            outputChannel.close()
                            downloadListeners[fid]?.completeListeners?.forEach { it(media) }
                            downloadProgress.remove(fid)
                            downloadListeners.remove(fid)
                            logInfo("Download completed. ${media.path}")
                        })
            }
        }
    }

    /**
     * Resolves name inside the app's external knock directory and returns null when its canonical
     * path is not below that directory, for example a name climbing out with "..".
     */
    private fun knockMediaFile(name: String): File? {
        val dir = ApplicationLoader.getAppContext().getExternalFilesDir("knock")
        val media = File(dir, name)
        val basePath = (dir ?: File("")).canonicalPath
        return if (media.canonicalPath.startsWith(basePath + File.separator)) media else null
    }

    /**
     * Replaces any existing entry for fid.
     */
    private fun registerDownloadListeners(onSuccess: (File) -> Unit, onProgress: (Float) -> Unit, fid: String) {
        downloadListeners[fid] = DownloadListeners().apply {
            completeListeners.add(onSuccess)
            progressListeners.add(onProgress)
        }
    }

    /**
     * Does nothing when fid has no entry.
     */
    private fun appendDownloadListeners(onSuccess: (File) -> Unit, onProgress: (Float) -> Unit, fid: String) {
        downloadListeners[fid]?.apply {
            completeListeners.add(onSuccess)
            progressListeners.add(onProgress)
        }
    }

    /**
     * Short toast centered on screen, shown with the application context.
     */
    private fun showToast(msg: String) {
        Toast.makeText(ApplicationLoader.getAppContext(), msg, Toast.LENGTH_SHORT)
                .apply {
                    setGravity(Gravity.CENTER, 0, 0)
                }
                .show()
    }

}

/**
 * Failure callback that does nothing.
 */
object FailureAction : () -> Unit {
    override fun invoke() {}
}
/**
 * Progress callback that ignores its value.
 */
object FloatWriter : (Float) -> Unit {
  override fun invoke(v: Float) {}
}
/**
 * Logs the throwable to FileLog.
 */
object ErrorLogger : (Throwable) -> Unit {
  override fun invoke(e: Throwable) {
    FileLog.e(e)
  }
}

/**
 * Passes each response through unchanged, but throws once the file channel is closed, which fails
 * the stream instead of writing to a closed file.
 */
private class OpenChannelCheck(val tmpFileChannel: FileChannel) : (Knockmedia.DownloadRes) -> Knockmedia.DownloadRes {
  override fun invoke(res: Knockmedia.DownloadRes): Knockmedia.DownloadRes {
    if (!tmpFileChannel.isOpen) {
      throw Exception("File channel has been closed, abort current download task")
    }
    return res
  }
}

/**
 * Appends one chunk to the file, stores progress for fid and returns the chunk's byte count.
 */
private class ChunkWriter(val tmpFileChannel: FileChannel, val sessionManager: SessionManager, val fid: String, val mediaInfo: Knockmessage.MediaInfo) : (Knockmedia.DownloadRes) -> Int {
  override fun invoke(res: Knockmedia.DownloadRes): Int {
    val chunkBuffer = res.part.toByteArray()
    val buffer = ByteBuffer.allocate(chunkBuffer.size)
    buffer.put(chunkBuffer)
    // flip sets the limit to the bytes put and the position to 0; without it write would send
    // nothing.
    buffer.flip()
    tmpFileChannel.write(buffer)
    // progress as the fraction of the total media size written so far
    sessionManager.downloadProgress[fid] = tmpFileChannel.size().toFloat() / mediaInfo.fSize
    return chunkBuffer.size
  }
}


/**
 * Handles each streamed message in order: onSuccess first, then state updates, then the post.
 */
private class MessageRecvHandler(val onSuccess: () -> Unit, val sessionManager: SessionManager) : (Knockmessage.MessageRecvRes) -> Unit {
  override fun invoke(res: Knockmessage.MessageRecvRes) {
    onSuccess()
    // Only code 0 moves lastMsgId, so messages with other codes leave the resume point unchanged.
    if (res.code == 0)
      sessionManager.lastMsgId = res.msgID
    sessionManager.logInfo("Received message:${res.content}, code:${res.code}, msgID:${res.msgID}")
    // A type 11 message carries the peer id in content and marks contactAdded; type 12 marks
    // friendApproved.
    if (res.type == 11) {
      sessionManager.setPeerId(res.content)
      sessionManager.setContactAdded(true)
    }
    if (res.type == 12)
      sessionManager.setFriendApproved(true)
    // Codes 99, 88 and 3 update the state above but are not posted.
    if (res.code != 99 && res.code != 88 && res.code != 3) {
      NotificationCenter.getInstance(sessionManager.getCurrentAccount()).postNotification(NotificationCenter.knockMessageReceived, res)
    }
  }
}



/**
 * Ignores the throwable and calls onFailure.
 */
private class ErrorCallback(private val onFailure: () -> Unit) : (Throwable) -> Unit {
  override fun invoke(t: Throwable) {
    onFailure()
  }
}

/**
 * Forwards upload responses to an emitter, logging each response and the completion.
 */
private class UploadObserver(val sessionManager: SessionManager, val emitter: ObservableEmitter<Knockmedia.UploadRes>) : StreamObserver<Knockmedia.UploadRes> {
  override fun onNext(value: Knockmedia.UploadRes) {
    sessionManager.logInfo("upload next")
    emitter.onNext(value)
  }

  override fun onCompleted() {
    sessionManager.logInfo("upload complete")
    emitter.onComplete()
  }

  override fun onError(error: Throwable) {
    emitter.onError(error)
  }
}



/**
 * Passes the FAQ response to onSuccess.
 */
private class KnockQAResultHandler(private val onSuccess: (Knocksetting.KnockQARes) -> Unit) : (Knocksetting.KnockQARes) -> Unit {
  override fun invoke(res: Knocksetting.KnockQARes) {
    onSuccess(res)
  }
}

/**
 * Passes the uploaded file's fid to onSuccess.
 */
private class UploadFidHandler(private val onSuccess: (String) -> Unit) : (Knockmedia.UploadRes) -> Unit {
  override fun invoke(res: Knockmedia.UploadRes) {
    val fid = res.fid
    onSuccess(fid)
  }
}

/**
 * Ignores the throwable and calls onFailure.
 */
private class FailureCallback(private val onFailure: () -> Unit) : (Throwable) -> Unit {
  override fun invoke(t: Throwable) {
    onFailure()
  }
}

// Bridges a gRPC stream observer to an Rx emitter, dropping events once disposed.
private class StreamObservable<T>(private val block: (StreamObserver<T>) -> Unit) : ObservableOnSubscribe<T> {

  /**
   * Runs block with an observer bound to this subscription's emitter.
   */
  override fun subscribe(subscription: ObservableEmitter<T>) {
    block(SubscriptionObserver(subscription))
  }

  private class SubscriptionObserver<T>(private val subscription: ObservableEmitter<T>) : StreamObserver<T> {
    override fun onCompleted() {
      if (!subscription.isDisposed()) {
        subscription.onComplete()
      }
    }

    override fun onNext(v: T) {
      if (!subscription.isDisposed()) {
        subscription.onNext(v)
      }
    }

    override fun onError(t: Throwable) {
      if (!subscription.isDisposed()) {
        subscription.onError(t)
      }
    }
  }
}

/**
 * Calls onFailure, then logs a warning.
 */
private class JoinFailureHandler(private val onFailure: () -> Unit, private val sessionManager: SessionManager) : () -> Unit {
  override fun invoke() {
    onFailure()
    sessionManager.logWarning("You cannot join match at this time.Please exit and try it again.")
  }
}

/**
 * Makes the keep-alive call when invoked; the wrapper gets the counter's element read after the
 * call returns.
 */
private class KeepAliveCall(private val sessionManager: SessionManager, private val keepSessionAliveReq: Knocksession.SessionKeepAliveReq, private val tmpHeartBeatId: Ref.IntRef) : () -> SessionManager.HeartBeatWrapper {
  override fun invoke(): SessionManager.HeartBeatWrapper {
    val res = sessionManager.createSessionStub().sessionKeepAlive(keepSessionAliveReq)
    return SessionManager.HeartBeatWrapper(res, tmpHeartBeatId.element)
  }
}

private object RetryPredicate : (Int, Throwable) -> Boolean {
  override fun invoke(times: Int, throwable: Throwable): Boolean {
    // Retries only while fewer than two attempts have been made and the error message contains
    // "Token". A throwable with a null message is not retried.
    return throwable.message?.contains("Token") == true && times < 2
  }
}

/**
 * Posts knockMediaMessageSent with the uuid.
 */
private class ClearUuidAction(val sessionManager: SessionManager, val uuid: String) : () -> Unit {
  override fun invoke() {
    NotificationCenter.getInstance(sessionManager.getCurrentAccount()).postNotification(NotificationCenter.knockMediaMessageSent, uuid)
  }
}

/**
 * Runs after an upload: sends the fid as a type 1 message with the image size corrected for EXIF
 * rotation.
 */
private class ImageUploadHandler(private val path: String, private val info: Knockmessage.MediaInfoReq.Builder, private val sessionManager: SessionManager, private val uuid: String) : (String) -> Unit {
  override fun invoke(it: String) {
    val rotation = MomentMediaHelper.getInstance().readExifRotation(path)
    val imageSize = MomentMediaHelper.getInstance().readImageSize(path)
    // rotated images swap width and height
    val width = if (rotation == 90 || rotation == 270) imageSize[1] else imageSize[0]
    val height = if (rotation == 90 || rotation == 270) imageSize[0] else imageSize[1]
    // Example: rotation 90 with a stored size of 4000 by 3000 gives width 3000 and height 4000;
    // rotation 0 or 180 keeps them.
    info.width = width
    info.height = height
    sessionManager.sendMessage(it, 1, info.build(), ResetUuidAction(sessionManager, uuid))
  }

  /**
   * Used as sendMessage's failure callback; it posts knockMediaMessageSent with the uuid.
   */
  private class ResetUuidAction(val sessionManager: SessionManager, val uuid: String) : () -> Unit {
    override fun invoke() {
      NotificationCenter.getInstance(sessionManager.getCurrentAccount()).postNotification(NotificationCenter.knockMediaMessageSent, uuid)
    }
  }

}
