/*
 * Uploads one photo item per subscription over a gRPC client stream, exposed as an Observable. The
 * shared currentIndex picks the item; when its stream completes the index advances, and only after
 * the last item is the final reply emitted. The stream observer sits in a shared ref so sendImage
 * and the closing call use the same request stream.
 */
package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

internal class UploadFileFunction(
    private val streamObservable: Ref.ObjectRef<StreamObserver<Upload.UpPart>>,
    private val files: List<MomentsProtoController.PhotoItem>,
    private val currentIndex: Ref.IntRef,
    private val controller: MomentsProtoController,
    private val label: String
) : Function1<UploadServiceGrpc.UploadServiceStub, ObservableSource<out Upload.UpReply>> {
    override fun invoke(stub: UploadServiceGrpc.UploadServiceStub): ObservableSource<out Upload.UpReply> {
        return Observable.create<Upload.UpReply> { subscription: ObservableEmitter<Upload.UpReply> ->
            var reply: Upload.UpReply? = null
            // Stored before sending, since sendImage is given this element.
            streamObservable.element = stub.uploadPicture(object : StreamObserver<Upload.UpReply> {
                override fun onNext(value: Upload.UpReply) {
                    // Only the latest reply is kept.
                    reply = value
                }

                override fun onCompleted() {
                    // Thumbnail files are deleted once their stream completes; originals are kept.
                    if (files[currentIndex.element].isThumb) {
                        files[currentIndex.element].file.delete()
                    }
                    // With three files the index goes from 0 to 1 here, so the next subscription
                    // sends files[1].
                    currentIndex.element++
                    if (reply != null) {
                        // more files remain: signal the retry chain to upload the next one
                        if (currentIndex.element < files.size) {
                            subscription.onError(Exception("continue"))
                        } else {
                            subscription.onNext(reply!!)
                            subscription.onComplete()
                        }
                    } else {
                        // Completion without any reply fails the subscription; the index has still
                        // advanced.
                        subscription.onError(Exception("未知错误"))
                    }
                }

                override fun onError(error: Throwable) {
                    subscription.onError(error)
                }
            })
            val channel = FileInputStream(
                files[currentIndex.element].file
            ).channel
            val size = channel.size()
            val name = files[currentIndex.element].file.name
            val isLast = files[currentIndex.element].isLast
            MomentsProtoController.sendImage(
                controller,
                size,
                label,
                name,
                isLast,
                channel,
                files[currentIndex.element].index,
                streamObservable.element,
                files[currentIndex.element].isThumb,
                files[currentIndex.element].isGif
            )
            FileLog.E(
                controller.accountId,
                "sendImage, authLabel:$label ,uploading ${if (files[currentIndex.element].isThumb) "thumb" else "original image"} ${files[currentIndex.element].index}"
            )
            // Closes the request stream after sendImage returns; the server's answer then reaches
            // the observer above.
            streamObservable.element?.onCompleted()
        }
    }
}
