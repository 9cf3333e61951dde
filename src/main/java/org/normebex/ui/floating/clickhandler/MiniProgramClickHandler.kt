/*
 * Click handler for MiniProgram objects: accepting one reports an app open with code 15 and posts
 * the object, always returning true so the chain stops there.
 */
package org.normebex.ui.floating.clickhandler

import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils

class MiniProgramClickHandler : AbstractClickHandler(), ClickAction<MiniProgram> {
    override fun accepts(obj: Any): Boolean {
        return if (obj is MiniProgram) {
            handleClick(obj)
        } else
            false
    }

    override fun handleClick(obj: MiniProgram): Boolean {
        MiniProgramReporter.reportAppOpen(
            obj.appId,
            15,
        )
        MiniProgramUtils.postMiniProgramObject(obj)
        return true
    }
}
