/*
 * Singleton callback that takes a Float value and does nothing.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1

internal object NoopFloatConsumer : Function1<Float,Unit>{
    override fun invoke(it : Float){
    }
}
