package org.normebex.messenger

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.litepal.LitePal
import java.io.File

/** The Application: holds the application context, the main-thread handler and the app-wide coroutine scope. */
class ApplicationLoader : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Companion.applicationContext = getApplicationContext()
        LitePal.initialize(this)
        org.normebex.ui.miniProgram.MiniProgramUtils.initWebApplication(this)
    }

    /** The activity in front, as the main screen registers it when it resumes. */
    var currentActivity: java.lang.ref.WeakReference<android.app.Activity>? = null

    fun registerActivity(activity: android.app.Activity?) {
        currentActivity = activity?.let { java.lang.ref.WeakReference(it) }
    }

    companion object {
        lateinit var instance: ApplicationLoader

        lateinit var applicationContext: Context

        @JvmField
        val applicationHandler = Handler(Looper.getMainLooper())

        @JvmField
        val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        @JvmStatic
        fun getAppContext(): Context = applicationContext

        @JvmStatic
        fun getFilesDirectory(): File = applicationContext.filesDir

        /** The scope of work that outlives any screen (trace/log's traces and uploads). */
        @JvmStatic
        fun getApplicationScope(): CoroutineScope = applicationScope
    }

    /** The mini programs' pull-down panel takes its large header when the user enlarged the system font. */
    fun isLargeHeaderEnabled(): Boolean = resources.configuration.fontScale > 1.15f
}
