package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import java.io.File
import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.comment.Comment
import srv.comment.CommentServiceGrpc
import srv.contact.Contact
import srv.contact.ContactServiceGrpc
import srv.download.Download
import srv.download.DownloadServiceGrpc
import srv.operating.Operating
import srv.operating.OperatingServiceGrpc
import srv.schema.Schema

open class MomentsProtoController : RedPntController {

  private inner class PublishSuccessHandler(
    private val localMoment: MomentDM,
    private val onPublishSuccess: (MomentDM) -> Unit
  ) : (Schema.MomentInfo) -> Unit {

    override fun invoke(info: Schema.MomentInfo) {
      saveMomentInfo(localMoment, info)
      // Counted down only after saveMomentInfo returns, so whatever waits on sendMomentLatch is
      // released only once the server info is saved.
      sendMomentLatch.countDown()
      FileLog.log(accountId, "send moment, ${localMoment.mid}, moment send successful")
      FileLog.log(accountId, "thread lock has been release")
      onPublishSuccess.invoke(localMoment)
    }
  }

  private inner class ThrowableHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
      FileLog.logError("UserMomentsRedPoint:$accountId", it)
      handleRequestError(it)
    }
  }

  private inner class ResendSuccessCallback(
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
  ) : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
      // Both Ref counters are shared with ResendErrorHandler; the count is bumped before
      // dispatchMomentList reads it.
      getNotificationCenter().postNotification(NotificationCenter.momentSendStatusChanged, 1, it)
      successResendCount.element++
      dispatchMomentList(successResendCount, waitingForSendList, this@MomentsProtoController, errorResendCount)
    }
  }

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

  private inner class MomentInfoSuccessHandler(val onSuccess: (MomentDM) -> Unit) :
    (Schema.MomentInfo) -> Unit {

    override fun invoke(info: Schema.MomentInfo) {
      // Conversion runs on the calling thread; only the callback moves to the UI thread.
      val momentDm = info.convert()
      AndroidUtilities.runOnUIThread {
        onSuccess.invoke(momentDm)
      }
    }
  }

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
        if (game) {
          stub.downloadGameFile(gameReq.build(), observer)
        } else {
          stub.downloadFile(req.build(), observer)
        }
      }


      class SubscriberObserver<T>(private val emitter: ObservableEmitter<T>) : StreamObserver<T> {

        override fun onError(error: Throwable) {
          // gRPC can keep calling back after the subscriber disposes; skipping then keeps an
          // undeliverable error out of RxJavaPlugins.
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

  object ReleaseResultMapper : (Operating.ReleaseRes) -> Schema.MomentInfo {

    override fun invoke(it: Operating.ReleaseRes): Schema.MomentInfo {
      // Any code other than 200 becomes an exception, so the caller's error path runs and info is
      // returned only on success.
      if (it.code != 200) {
        throw Exception("sendFailed, code:${it.code} msg:${it.msg}")
      }
      return it.info
    }
  }

  class PrivateSettingCall(private val uid: Int) : (ContactServiceGrpc.ContactServiceBlockingStub) -> Contact.PrivateSettingResp {

    override fun invoke(it: ContactServiceGrpc.ContactServiceBlockingStub): Contact.PrivateSettingResp {
      return it.getPrivateSetting(Contact.UserId.newBuilder().setUid(uid).build())
    }
  }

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
}
