/*
 * ObservableOnSubscribe that starts a new file upload on each subscription. It wraps the emitter
 * in SubscriberStreamObserver so that gRPC replies, completion and errors reach the subscriber.
 */
package org.normebex.messenger

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

class UploadEmitter(private val controller: MomentsProtoController, private val stub:UploadServiceGrpc.UploadServiceStub, private val file: File, private val allocate:Int, private val labelx:String) : ObservableOnSubscribe<Upload.UpReply>{
    override fun subscribe(subscriber: ObservableEmitter<Upload.UpReply>) {
        controller.uploadFile(stub, SubscriberStreamObserver(subscriber),file,allocate,labelx)
    }

}
