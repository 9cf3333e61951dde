/*
 * Registers the app's Glide module, which keeps Glide's default options by passing straight
 * through to the base applyOptions.
 */
package org.normebex.ui.moment.model

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideModel:AppGlideModule(){
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
    }
}
