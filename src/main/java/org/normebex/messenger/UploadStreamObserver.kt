/*
 * Bridges the push-style gRPC reply stream of an upload into the RxJava emitter that
 * UploadObservableSource hands it, carrying replies, completion and errors to the subscriber.
 */
package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.ObservableEmitter
import srv.upload.Upload

// Forwards the gRPC callbacks to the emitter as long as it has not been disposed.
class UploadStreamObserver(private val emitter: ObservableEmitter<Upload.UpReply?>) :
    StreamObserver<Upload.UpReply?> {
    override fun onCompleted() {
        if (!this@UploadStreamObserver.emitter.isDisposed()) {
            this@UploadStreamObserver.emitter.onComplete()
        }
    }

    /**
     * After onError or onCompleted, the RxJava create emitter disposes itself, so any later gRPC
     * callback is skipped by these checks.
     */
    override fun onError(throwable: Throwable) {
        if (!this@UploadStreamObserver.emitter.isDisposed()) {
            this@UploadStreamObserver.emitter.onError(throwable)
        }
    }

    override fun onNext(upReply: Upload.UpReply?) {
        if (!this@UploadStreamObserver.emitter.isDisposed()) {
            this@UploadStreamObserver.emitter.onNext(upReply)
        }
    }
}
