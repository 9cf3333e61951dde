/*
 * First flatMap step of the cover chain. For the upload-service stub it returns a cold Observable
 * whose subscription, through UploadEmitter, streams the file with its allocate and label values
 * and emits each upload reply.
 */
package org.normebex.messenger

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

internal class CoverUploadStubMapper(
    private val controller: MomentsProtoController, private val file : File, private val allocate:Int, private val labelx : String) :
        Function1<UploadServiceGrpc.UploadServiceStub,ObservableSource<out Upload.UpReply>>{
    override operator fun invoke(
            stub : UploadServiceGrpc.UploadServiceStub) : ObservableSource<out Upload.UpReply>
            = Observable.create(UploadEmitter(controller,stub,file,allocate,labelx))
}
