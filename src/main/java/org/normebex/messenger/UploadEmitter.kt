package org.normebex.messenger

import io.reactivex.d0_2
import io.reactivex.e0_2
import java.io.File
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

class UploadEmitter(private val controller: MomentsProtoController, private val stub:UploadServiceGrpc.UploadServiceStub, private val file: File, private val allocate:Int, private val labelx:String) : e0_2<Upload.UpReply>{
    /**
     * Each call starts a new uploadFile whose observer is bound to the given subscriber.
     */
    override fun a(subscriber: d0_2<Upload.UpReply>) {
        controller.uploadFile(stub, SubscriberStreamObserver(subscriber),file,allocate,labelx)
    }

}
