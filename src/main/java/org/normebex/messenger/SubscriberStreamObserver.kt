package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.ObservableEmitter
import srv.upload.Upload

/**
 * Forwards gRPC stream events to the emitter. Each event is dropped once emitter.isDisposed returns true.
 */
class SubscriberStreamObserver(private val emitter:ObservableEmitter<Upload.UpReply>) : StreamObserver<Upload.UpReply>{
    override fun onCompleted() {
        if (!emitter.isDisposed){
            emitter.onComplete()
        }
    }

    override fun onNext(reply: Upload.UpReply) {
        if (!emitter.isDisposed) {
            emitter.onNext(reply)
        }
    }

    override fun onError(t: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(t)
        }
    }

}
