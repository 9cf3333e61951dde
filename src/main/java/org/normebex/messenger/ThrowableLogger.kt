/*
 * Error callback that writes any Throwable to the file log under the controller's account id.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1

internal class ThrowableLogger(
        private val controller: MomentsProtoController): Function1<Throwable,Unit>{
    override operator fun invoke(
            it : Throwable) {
        accept(it);
    }
    fun accept( e : Throwable) {
        FileLog.logThrowable(controller.accountId, e);
    }


}
