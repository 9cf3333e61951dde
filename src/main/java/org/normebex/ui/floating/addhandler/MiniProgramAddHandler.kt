/*
 * Add handler for MiniProgram objects. Accepting one builds a FloatingItem from the app icon and
 * checks it through isAllowed. Other types are declined, so handle passes them down the chain.
 */
package org.normebex.ui.floating.addhandler

import android.graphics.BitmapFactory
import org.normebex.messenger.ApplicationLoader
import org.normebex.ui.floating.BitmapFloatingIcon
import org.normebex.ui.floating.FloatingModels.FloatingItem
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramUtils
import x260ky.m720gs.a2m0t.wz00h.R

class MiniProgramAddHandler : AbstractAddHandler(), FloatingItemParser<MiniProgram> {
    override fun accepts(obj: Any): Boolean {
        return if (obj is MiniProgram) {
            isAllowed(parse(obj))
        } else
            false
    }

    override fun parse(obj: MiniProgram): FloatingItem {
        var bitmap = MiniProgramUtils.getAppIcon(obj.appId)
        if (bitmap==null){
            // Falls back to the launcher drawable when no icon is found for the appId.
            bitmap = BitmapFactory.decodeResource(ApplicationLoader.getAppContext().resources, R.drawable.ic_launcher);
        }
        return FloatingItem(BitmapFloatingIcon(bitmap!!), obj, false)
    }
}
