/*
 * Starts a cover change once a label string arrives. It builds the cover-info request from the
 * label and tells the controller about the task. It then runs an Rx chain that uploads the file,
 * stores the returned file id on coverDM, calls momentCoverChange and delivers the result on the
 * main thread. Success goes to CoverChangedHandler and failure to CoverChangeErrorHandler.
 */
package org.normebex.messenger

import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.normebex.ui.moment.db.dbmodel.CoverDM
import srv.schema.Schema

internal class CoverChangeLabelHandler(
        private val controller: MomentsProtoController, private val coverChangeTask: CoverChangeTaskDM, private val file: File, private val allocate:Int, private val coverDM: CoverDM, private val onSuccess: ()->Unit) : Function1<String,Unit>{
    override operator fun invoke(it : String) = onLabel(it)
    fun onLabel(label : String) {
        // The builder is created here but only built inside CoverChangeCall, after the upload step
        // has run.
        val criBuilder: Schema.CoversInfo.Builder = MomentsProtoController.getCoverInfoBuilder(controller,label)
        MomentsProtoController.onCoverChanged(controller,coverChangeTask)
        // Upload the cover file, then apply it through the operating service
        controller.sendWithStub(MomentsProtoController.uploadStubOf(controller))
                .flatMap(CoverUploadStubMapper(controller,file,allocate,label))
                .flatMap(CoverUploadHandler(coverDM,controller))
                .map(CoverChangeCall(criBuilder))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(MomentsProtoController.createRequestFunction(
                        controller
                                ))
                .subscribe(CoverChangedHandler(coverChangeTask,controller,coverDM,file,onSuccess),
                        CoverChangeErrorHandler(controller,coverChangeTask))
    }


}
