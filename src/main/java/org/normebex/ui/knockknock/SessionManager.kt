package org.normebex.ui.knockknock

import io.grpc.stub.StreamObserver
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import solvavel.Knockmedia
import pelrovik.Knockmessage
import cyrivo.Knocksession
import knocksetting_proto.Knocksetting
import kotlin.jvm.internal.Ref
import org.normebex.messenger.FileLog
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.moment.messenger.MomentMediaHelper

/**
 * No-op default, used where no failure handling is needed.
 */
object FailureAction : () -> Unit {
    override fun invoke() {}
}
/**
 * No-op default that ignores the value.
 */
object FloatWriter : (Float) -> Unit {
  override fun invoke(v: Float) {}
}
object ErrorLogger : (Throwable) -> Unit {
  override fun invoke(e: Throwable) {
    FileLog.e(e)
  }
}

private class OpenChannelCheck(val tmpFileChannel: FileChannel) : (Knockmedia.DownloadRes) -> Knockmedia.DownloadRes {
  override fun invoke(res: Knockmedia.DownloadRes): Knockmedia.DownloadRes {
    // Throwing here ends the download stream once the channel has been closed, so no further
    // chunks are written.
    if (!tmpFileChannel.isOpen) {
      throw Exception("File channel has been closed, abort current download task")
    }
    return res
  }
}

private class ChunkWriter(val tmpFileChannel: FileChannel, val sessionManager: SessionManager, val fid: String, val mediaInfo: Knockmessage.MediaInfo) : (Knockmedia.DownloadRes) -> Int {
  override fun invoke(res: Knockmedia.DownloadRes): Int {
    val chunkBuffer = res.part.toByteArray()
    val buffer = ByteBuffer.allocate(chunkBuffer.size)
    buffer.put(chunkBuffer)
    // Flip moves the position back to 0 and the limit to the chunk length. Without it the position
    // sits at the limit and write() copies nothing.
    buffer.flip()
    tmpFileChannel.write(buffer)
    // progress as the fraction of the total media size written so far
    sessionManager.downloadProgress[fid] = tmpFileChannel.size().toFloat() / mediaInfo.fSize
    // Progress comes from the channel size, so it is cumulative across chunks. For example, 512 of
    // 2048 bytes gives 0.25. A media size of 0 makes the float division yield Infinity or NaN.
    return chunkBuffer.size
  }
}


private class MessageRecvHandler(val onSuccess: () -> Unit, val sessionManager: SessionManager) : (Knockmessage.MessageRecvRes) -> Unit {
  override fun invoke(res: Knockmessage.MessageRecvRes) {
    // onSuccess runs for every received message, whatever its code or type.
    onSuccess()
    if (res.code == 0)
      // lastMsgId only advances on code 0.
      sessionManager.lastMsgId = res.msgID
    sessionManager.logInfo("Received message:${res.content}, code:${res.code}, msgID:${res.msgID}")
    if (res.type == 11) {
      // For type 11 the text field carries the peer id.
      sessionManager.setPeerId(res.content)
      sessionManager.setContactAdded(true)
    }
    if (res.type == 12)
      sessionManager.setFriendApproved(true)
    // Messages with codes 99, 88 or 3 are logged but never broadcast.
    if (res.code != 99 && res.code != 88 && res.code != 3) {
      NotificationCenter.getInstance(sessionManager.currentAccount).postNotification(NotificationCenter.knockMessageReceived, res)
    }
  }
}



private class ErrorCallback(private val onFailure: () -> Unit) : (Throwable) -> Unit {
  override fun invoke(t: Throwable) {
    onFailure()
  }
}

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



private class KnockQAResultHandler(private val onSuccess: (Knocksetting.KnockQARes) -> Unit) : (Knocksetting.KnockQARes) -> Unit {
  override fun invoke(res: Knocksetting.KnockQARes) {
    onSuccess(res)
  }
}

private class UploadFidHandler(private val onSuccess: (String) -> Unit) : (Knockmedia.UploadRes) -> Unit {
  override fun invoke(res: Knockmedia.UploadRes) {
    val fid = res.fid
    onSuccess(fid)
  }
}

private class FailureCallback(private val onFailure: () -> Unit) : (Throwable) -> Unit {
  override fun invoke(t: Throwable) {
    onFailure()
  }
}

// Bridges a gRPC stream observer to an Rx emitter, dropping events once disposed.
private class StreamObservable<T>(private val block: (StreamObserver<T>) -> Unit) : ObservableOnSubscribe<T> {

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

private class JoinFailureHandler(private val onFailure: () -> Unit, private val sessionManager: SessionManager) : () -> Unit {
  override fun invoke() {
    onFailure()
    sessionManager.logWarning("You cannot join match at this time.Please exit and try it again.")
  }
}

private class KeepAliveCall(private val sessionManager: SessionManager, private val keepSessionAliveReq: Knocksession.SessionKeepAliveReq, private val tmpHeartBeatId: Ref.IntRef) : () -> SessionManager.KeepAliveResult {
  override fun invoke(): SessionManager.KeepAliveResult {
    val res = sessionManager.sessionStub.sessionKeepAlive(keepSessionAliveReq)
    // The heartbeat id is read when the call runs, not when this object is built, so the result
    // carries the id current at that moment.
    return SessionManager.KeepAliveResult(res, tmpHeartBeatId.element)
  }
}

private object RetryPredicate : (Int, Throwable) -> Boolean {
  override fun invoke(times: Int, throwable: Throwable): Boolean {
    // Retries only while fewer than two attempts have been made and the error message contains
    // "Token". A throwable with a null message makes this throw NullPointerException instead of
    // returning false.
    return throwable.message!!.contains("Token") && times < 2
  }
}

private class ClearUuidAction(val sessionManager: SessionManager, val uuid: String) : () -> Unit {
  override fun invoke() {
    NotificationCenter.getInstance(sessionManager.currentAccount).postNotification(NotificationCenter.knockMediaMessageSent, uuid)
  }
}

private class ImageUploadHandler(private val path: String, private val info: Knockmessage.MediaInfoReq.Builder, private val sessionManager: SessionManager, private val uuid: String) : (String) -> Unit {
  override fun invoke(it: String) {
    val rotation = MomentMediaHelper.getInstance().readExifRotation(path)
    val imageSize = MomentMediaHelper.getInstance().readImageSize(path)
    // rotated images swap width and height
    val width = if (rotation == 90 || rotation == 270) imageSize[1] else imageSize[0]
    val height = if (rotation == 90 || rotation == 270) imageSize[0] else imageSize[1]
    // For example, a 4000x3000 image with rotation 90 is sent as width 3000, height 4000.
    info.width = width
    info.height = height
    sessionManager.sendMessageFrom(it, 1, info.build(), ResetUuidAction(sessionManager, uuid))
  }

  private class ResetUuidAction(val sessionManager: SessionManager, val uuid: String) : () -> Unit {
    override fun invoke() {
      NotificationCenter.getInstance(sessionManager.currentAccount).postNotification(NotificationCenter.knockMediaMessageSent, uuid)
    }
  }

}
