package org.normebex.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.d0_2
import srv.upload.Upload

/**
 * Forwards gRPC stream events to the emitter. Each event is dropped once emitter.a() returns true.
 */
class SubscriberStreamObserver(private val emitter:d0_2<Upload.UpReply>) : StreamObserver<Upload.UpReply>{
    override fun onCompleted() {
        if (!emitter.a()){
            emitter.onComplete()
        }
    }

    override fun onNext(reply: Upload.UpReply) {
        if (!emitter.a()) {
            emitter.onNext(reply)
        }
    }

    override fun onError(t: Throwable) {
        if (!emitter.a()) {
            emitter.onError(t)
        }
    }

}
