package org.normebex.ui.miniProgram.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.floating.FloatWindowManager
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramUtils

/**
 * Host of one running mini program, in a task of its own: MiniProgramUtils hands out this class
 * and its four siblings as phone slots (MiniProgramActivity is the tablet slot). It shows the
 * fragment that the intent's FragmentClass extra names, with the intent's extras as its arguments,
 * keeps the app on the launcher's stacks while it runs, and finishes when its app is closed.
 */
open class MiniProgramUIActivity : FragmentActivity(), NotificationCenter.NotificationCenterDelegate {
    private var appId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appId = intent.getStringExtra("app_id_key_") ?: ""
        MiniProgramUtils.pushAppId(appId)
        MiniProgramUtils.pushAppObject(
            MiniProgram(
                appId, intent.getStringExtra("app_name_key_") ?: "",
                intent.getStringExtra("app_icon_url_key_") ?: "", intent.getStringExtra("app_icon_key_") ?: "",
                intent.getStringExtra("group_id_key_") ?: "", intent.getStringExtra("bate_type_key_") ?: "",
                intent.getBooleanExtra("app_need_relaunch", false)
            )
        )
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.MINI_PROGRAM_CLOSE_APP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.CLOSE_MINI_APP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.LAUNCH_MINI_APP_URL)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.LAUNCH_MINI_APP_FALLBACK)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.OPEN_MINI_APP_TOP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.OPEN_URL_FLOATING)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        val className = intent.getStringExtra("FragmentClass")
        if (savedInstanceState == null && className != null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // CLOSE_MINI_APP comes from the running page's close call and closes the app on top.
        if (id == NotificationCenter.CLOSE_MINI_APP && MiniProgramUtils.getTopAppId() == appId) {
            MiniProgramUtils.closeApp(appId)
        } else if (id == NotificationCenter.MINI_PROGRAM_CLOSE_APP && args.isNotEmpty() && args[0] == appId) {
            finish()
        } else if ((id == NotificationCenter.LAUNCH_MINI_APP_URL || id == NotificationCenter.LAUNCH_MINI_APP_FALLBACK)
            && MiniProgramUtils.getTopAppId() == appId) {
            // The page on top asked to launch another mini program (its launchMiniProgram call):
            // this host starts it in a slot of its own, as a link would.
            MiniProgramUtils.openUrlIfMiniProgram(this, args[0] as String, -1)
        } else if (id == NotificationCenter.OPEN_MINI_APP_TOP && (args[0] as MiniProgram).appId == appId) {
            // The app on top opens a link of the messenger: it goes into the floating bubble and
            // its task behind the messenger, until the bubble is tapped.
            if (FloatWindowManager.insertFloating(args[0] as MiniProgram)) {
                moveTaskToBack(true)
            }
        } else if (id == NotificationCenter.OPEN_URL_FLOATING && (args[0] as MiniProgram).appId == appId) {
            // Without the overlay permission there is no bubble to go to: ask for it.
            FloatWindowManager.showPermissionDialog(this)
        } else if (id == NotificationCenter.MINI_PROGRAM_OBJECT && (args[0] as MiniProgram).appId == appId) {
            // Its bubble was tapped: the app comes back in its slot and leaves the bubble.
            FloatWindowManager.removeFloatingItem(args[0] as MiniProgram)
            @Suppress("UNCHECKED_CAST")
            MiniProgramUtils.openMiniProgramWithParams(this, args[0] as MiniProgram, args.getOrNull(1) as HashMap<String, String>?, 15)
        }
    }

    override fun onDestroy() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.MINI_PROGRAM_CLOSE_APP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.CLOSE_MINI_APP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.LAUNCH_MINI_APP_URL)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.LAUNCH_MINI_APP_FALLBACK)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.OPEN_MINI_APP_TOP)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.OPEN_URL_FLOATING)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        super.onDestroy()
    }
}

class MiniProgramUIActivity2 : MiniProgramUIActivity()

class MiniProgramUIActivity3 : MiniProgramUIActivity()

class MiniProgramUIActivity4 : MiniProgramUIActivity()

class MiniProgramUIActivity5 : MiniProgramUIActivity()

/** The tablet slot: each open gets a new document task of this class. */
class MiniProgramActivity : MiniProgramUIActivity()
