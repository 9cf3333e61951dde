package org.normebex.messenger

import io.reactivex.android.schedulers.a_2
import java.io.File
import kotlin.jvm.functions.Function1
import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.normebex.ui.moment.db.dbmodel.CoverDM
import srv.schema.Schema

/**
 * Runs a cover change in order: it uploads the file, stores the returned id as the cover key, and
 * applies the change. It then reports success or failure.
 */
internal class CoverChangeLabelHandler(
        private val controller: MomentsProtoController, private val coverChangeTask: CoverChangeTaskDM, private val file: File, private val allocate:Int, private val coverDM: CoverDM, private val onSuccess: ()->Unit) : Function1<String,Unit>{
    override operator fun invoke(it : String) = onLabel(it)
    fun onLabel(label : String) {
        // The same label feeds both this request and the upload below, so both steps use one
        // value.
        val criBuilder: Schema.CoversInfo.Builder = MomentsProtoController.getCoverInfoBuilder(controller,label)
        MomentsProtoController.onCoverChanged(controller,coverChangeTask)
        // Upload the cover file, then apply it through the operating service
        controller.sendWithStub(MomentsProtoController.uploadStubOf(controller))
                .k2(UploadStubMapper(controller,file,allocate,label))
                .k2(CoverUploadHandler(coverDM,controller))
                .z3(CoverChangeCall(criBuilder))
                .a4(a_2.c())
                .r0(MomentsProtoController.createRequestFunction(
                        controller
                                ))
                .E5(CoverChangedHandler(coverChangeTask,controller,coverDM,file,onSuccess),
                        CoverChangeErrorHandler(controller,coverChangeTask))
    }


}
