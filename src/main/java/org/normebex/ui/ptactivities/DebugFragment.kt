/*
 * Builds a debug screen that lists log and connection tools as rows in a RecyclerView. assignRows
 * gives each row a position during onFragmentCreate, and DebugAdapter maps a bound position back
 * to a title in bindTitle and to an action in onItemClicked by comparing it with those fields. The
 * three export actions (recent logs, all logs, crash dumps) share one progress dialog. Each one
 * shows the dialog, hands files to FileZipper, dismisses the dialog on the UI thread in the zip
 * callback, and then shares the zip or shows a NoLogs toast. The other rows open dialogs that set
 * a custom server address, confirm clearing logs, or show the current connection IP, and
 * createView must run before any tap because it creates the view, the adapter and the progress
 * dialog.
 */
package org.normebex.ui.ptactivities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.AppConfig
import java.io.File
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.DataCenter
import org.normebex.messenger.FileLog
import org.normebex.messenger.FileSharer
import org.normebex.messenger.FileZipper
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ObtainAddress
import org.normebex.messenger.trace.log.UploadServiceLog
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.DismissClickListener
import org.normebex.ui.SchemeTestFragment

class DebugFragment : BaseFragment() {

    /**
     * Assigned in setupRecyclerView; because it is lateinit, reading it before createView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once in setupView and reused by every export action. It stays null until createView
     * runs, so each use goes through a safe call.
     */
    private var progressDialog: AlertDialog2? = null

    /**
     * Total row count. assignRows adds one for each row it numbers, and getItemCount returns it.
     */
    private var itemCount = 0;

    /**
     * Row positions. A value of -1 means the row is not in the list, because adapter positions
     * start at 0 and can never equal -1.
     */
    private var customIpRow = -1

    private var sendRecentRow = -1
    private var sendAllRow = -1
    private var sendCrashRow = -1
    private var clearLogsRow = -1
    private var currentAddressRow = -1
    private var abiRow = -1
    private var cdnRow = -1
    private var schemeTestRow = -1

    /**
     * Holder for one item_debug row. Title and value are separate text views, and only the CDN row
     * fills the value.
     */
    inner class DebugViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.debugTitleView)

        private val valueView: TextView = view.findViewById(R.id.valueTextView)

        /**
         * The listener is set on the whole row view, so a tap anywhere in the row runs its action.
         */
        fun setClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(clickListener)
        }

        fun setTitle3(title: String) {
            titleView.text = title;
        }

        fun setValue(text: String) {
            this.valueView.text = text;
        }

    }

    /**
     * Rows must be numbered here, before createView builds the adapter that asks for getItemCount.
     */
    override fun onFragmentCreate(): Boolean {

        assignRows()

        return true
    }

    // The scheme test row is never assigned, so it stays hidden.
    private fun assignRows() {
        // Each post-increment hands out the current count as a position and then bumps it.
        // customIpRow gets 0, sendRecentRow gets 1, and so on up to cdnRow at 7, which leaves
        // itemCount at 8. The order of these lines is the on-screen order.
        customIpRow = itemCount++
        sendRecentRow = itemCount++
        sendAllRow = itemCount++
        sendCrashRow = itemCount++
        clearLogsRow = itemCount++
        currentAddressRow = itemCount++
        abiRow = itemCount++
        cdnRow = itemCount++
    }

    /**
     * The action bar and its back listener are set up first. setupView then assigns fragmentView,
     * which is what this method returns.
     */
    override fun createView(context: Context): View {
        setupActionBar()
        setBackClickListener()
        setupView(context)

        return fragmentView
    }

    private fun setBackClickListener() {
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only menu id -1 closes the screen; any other id is ignored.
                if (id == -1)
                    finishFragment()
            }
        })
    }

    private fun setupActionBar() {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAnimationsEnabled(true)
        actionBar.setAllowTitleUpdates(false)
        actionBar.setTitle("Logs")
    }

    @SuppressLint("InflateParams")
    private fun setupView(context: Context) {
        // Inflated with a null parent, so the layout params on the root of activity_debug are not
        // resolved against a container. The SuppressLint annotation silences the lint warning
        // about this.
        fragmentView =
            LayoutInflater.from(context).inflate(R.layout.activity_debug, null as ViewGroup?);

        // Built once with the app name as its title. Each export action sets its own message
        // before showing it.
        progressDialog = AlertDialog2(context, 1).apply {
            setTitle(LocaleController.getString("AppName", R.string.AppName))
        }

        setupRecyclerView(context)
    }

    private fun setupRecyclerView(context: Context) {
        recyclerView = fragmentView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context);
            adapter = DebugAdapter()
        }
    }

    inner class DebugAdapter : RecyclerView.Adapter<DebugViewHolder>() {
        override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
            // The lambda captures the position at bind time. Positions never shift because the row
            // set is fixed once assignRows has run.
            holder.setClickListener { view: View? -> handleItemClick(position, view) }
            bindTitle(position, holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_debug, parent, false)
            return DebugViewHolder(view);
        }

        /**
         * Reads the outer fragment's counter, which is 8 with the current row assignment.
         */
        override fun getItemCount(): Int = this@DebugFragment.itemCount

        private fun handleItemClick(position: Int, view: View?) = onItemClicked(position);

        /**
         * Matching is by equality against each row field in turn. With the values from assignRows
         * all fields are distinct, so at most one branch fires for a position.
         */
        private fun bindTitle(position: Int, holder: DebugViewHolder) {
            if (position == this@DebugFragment.customIpRow) {
                holder.setTitle3(LocaleController.formatString("CustomIp", R.string.CustomIp))
            } else if (position == this@DebugFragment.sendRecentRow) {
                holder.setTitle3(LocaleController.formatString("SendRecentLog", R.string.SendRecentLog))
            } else if (position == this@DebugFragment.sendAllRow) {
                holder.setTitle3(LocaleController.formatString("SendAllLogs", R.string.SendAllLogs))
            } else if (position == this@DebugFragment.sendCrashRow) {
                holder.setTitle3(LocaleController.formatString("SendCrashLogs", R.string.SendCrashLogs))
            } else if (position == this@DebugFragment.clearLogsRow) {
                holder.setTitle3(LocaleController.formatString("ClearLogs", R.string.ClearLogs))
            } else if (position == this@DebugFragment.currentAddressRow) {
                holder.setTitle3(LocaleController.formatString("CurrentConnectAddress", R.string.CurrentConnectAddress))
            } else if (position == this@DebugFragment.abiRow) {
                holder.setTitle3(this.getAbiLabel())
            } else if (position == this@DebugFragment.schemeTestRow) {
                holder.setTitle3(LocaleController.formatString("SchemeTest", R.string.SchemeTest))
            } else if (position == this@DebugFragment.cdnRow) {
                // The CDN row is the only one that also sets the value text. It shows yes or no
                // depending on BuildVars.disableCdnDownload.
                holder.setTitle3("是否强制关闭CDN下载");
                holder.setValue(if (BuildVars.disableCdnDownload) "是" else "否")
            }
        }

        /**
         * Maps AppConfig.abiType to a label. A value of 1 gives ARMEABI-V7A and 2 gives ARM64-V8A;
         * any other value, such as 0 or 3, falls through to ARMALL.
         */
        private fun getAbiLabel(): String {
            val abi = AppConfig.abiType;
            return if (abi == 1)
                "ABI ARMEABI-V7A"
            else if (abi == 2)
                "ABI ARM64-V8A"
            else
                "ABI ARMALL"
        }


        private fun onItemClicked(position: Int) {

            // when takes the first branch whose row field equals the position. schemeTestRow stays
            // -1, so its branch cannot match a real position.
            when (position) {
                this@DebugFragment.customIpRow -> {
                    // Builds a dialog from dialog_set_address with separate IP and port fields;
                    // tapping the positive button applies the address.
                    val d = AlertDialog2.AlertDialogBuilder(this@DebugFragment.parentActivity)
                    val view: View =
                        View.inflate(this@DebugFragment.parentActivity, R.layout.dialog_set_address, null)
                    val ipView: EditText = view.findViewById(R.id.ipView)
                    val portView: EditText = view.findViewById(R.id.portView)


                    // Both fields take their text and hint colors from the same theme key.
                    ipView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                    portView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                    ipView.setHintTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                    portView.setHintTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))


                    d.setView(view)
                    // The cancel button passes a null listener, so it only closes the dialog and
                    // changes nothing.
                    d.setNegativeButton(
                        LocaleController.getString("CustomAddressCancle", R.string.CustomAddressCancle),
                        null
                    )
                    d.setPositiveButton(
                        LocaleController.getString("CustomAddressSure", R.string.CustomAddressSure),
                        { _: DialogInterface?, _: Int ->

                            val ip: String = ipView.getText().toString()
                            val portString: String = portView.getText().toString()
                            // Input is accepted only when the IP is non-blank after trimming and
                            // the port text is non-empty. Otherwise the dialog closes without any
                            // change.
                            if (!TextUtils.isEmpty(ip) && ip.trim().isNotEmpty() && !TextUtils.isEmpty(
                                    portString
                                )
                            ) {
                                // A port that is not a number throws NumberFormatException inside
                                // parseInt. For example, "abc", or "  " which trims to "", both
                                // throw; the exception is caught and logged, and no data center is
                                // set.
                                try {
                                    val addressInfos = ArrayList<ObtainAddress.AddressInfo>()
                                    addressInfos.add(
                                        ObtainAddress.AddressInfo(
                                            ip.trim(),
                                            Integer.parseInt(portString.trim()),
                                            0
                                        )
                                    )
                                    // The list holds exactly one entry, built from the trimmed IP
                                    // and the parsed port. It is passed to
                                    // connectionsManager.setDataCenter wrapped in a DataCenter
                                    // with id 2.
                                    connectionsManager.setDataCenter(DataCenter(2, addressInfos, false))
                                } catch (e: java.lang.Exception) {
                                    FileLog.error(e)
                                }
                            }
                        })
                    // Touching outside the dialog does not close it; only its buttons do.
                    d.show().setCanceledOnTouchOutside(false)
                }
                this@DebugFragment.sendRecentRow -> {
                    // Recent logs go through sendLogs, which is given this fragment so that
                    // sharing uses its activity.
                    this@DebugFragment.sendLogs(this@DebugFragment)
                }
                this@DebugFragment.sendAllRow -> {
                    // Zips the whole logs folder that sits under the app's external files
                    // directory.
                    val logsRootDir = ApplicationLoader.getAppContext().getExternalFilesDir(null);

                    this@DebugFragment.progressDialog?.show()
                    this@DebugFragment.progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles));
                    this@DebugFragment.progressDialog?.setCanceledOnTouchOutside(false);


                    // The callback receives the zip file or null. The dismiss is posted to the UI
                    // thread, while the toast or share call runs on whichever thread FileZipper
                    // invokes the callback from.
                    FileZipper().zipFolder(
                        "${logsRootDir?.absolutePath}${File.separator}logs"
                    ) { file ->
                        AndroidUtilities.runOnUIThread {
                            this@DebugFragment.progressDialog?.dismiss()
                        }

                        // A null result means no zip was produced, which is reported with the
                        // NoLogs toast.
                        if (file == null) {
                            AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
                        } else {
                            FileSharer.shareFileAsStream(this@DebugFragment.parentActivity, file)
                        }
                    }
                }

                this@DebugFragment.sendCrashRow -> {
                    // Crash dumps are read from the directory that
                    // AndroidUtilities.getDumpDirectory reports.
                    val logsDir: String = AndroidUtilities.getDumpDirectory();
                    // The crash dumps also go to the log server.
                    UploadServiceLog().uploadCrashLog(this@DebugFragment.currentAccount, logsDir)
                    // File.list returns null when the path is not a readable directory. orEmpty
                    // turns that into an empty array, so the loop adds nothing and the zipper
                    // receives an empty list.
                    val crashFiles = File(logsDir).list().orEmpty();
                    val files = ArrayList<File>()

                    for (it in crashFiles) {
                        // list() returns bare file names, so each one is joined back onto logsDir
                        // to form a full path.
                        files.add(File(logsDir, it))
                    }

                    this@DebugFragment.progressDialog?.show()
                    this@DebugFragment.progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles));
                    this@DebugFragment.progressDialog?.setCanceledOnTouchOutside(false);

                    val logsRootDir = ApplicationLoader.getAppContext().getExternalFilesDir(null);
                    // Writes to the same logs.zip path in the external files directory that
                    // sendLogs uses.
                    FileZipper().zipFiles(
                        "${logsRootDir?.absolutePath}${File.separator}logs.zip",
                        files
                    ) { file ->
                        AndroidUtilities.runOnUIThread {
                            this@DebugFragment.progressDialog?.dismiss()
                        }

                        if (file != null) {
                            FileSharer.shareFileAsStream(this@DebugFragment.parentActivity, file)
                        } else {
                            AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
                        }

                    }
                }
                this@DebugFragment.clearLogsRow -> {
                    // Clearing logs needs confirmation. The positive button is handled by
                    // LogOnClickListener and the negative button by DismissClickListener.
                    val builder = AlertDialog2(this@DebugFragment.parentActivity, 0)

                    builder.setMessage(LocaleController.getString("AreYouSureDeleteLogs", R.string.AreYouSureDeleteLogs))
                    // Unlike the custom IP dialog, this one can be dismissed by touching outside
                    // it or pressing back.
                    builder.setCanceledOnTouchOutside(true)
                    builder.setCancelable(true)

                    val ok_button = LocaleController.getString("OK", R.string.OK)
                    builder.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        ok_button,
                        LogOnClickListener()
                    )
                    val cancleTitle = LocaleController.getString("Cancel", R.string.Cancel)
                    builder.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        cancleTitle,
                        DismissClickListener()
                    )
                    builder.show()
                }
                this@DebugFragment.currentAddressRow -> {
                    val builder = AlertDialog2(this@DebugFragment.parentActivity, 0)

                    // The message is the current IP exactly as connectionsManager returns it. The
                    // only button just dismisses the dialog.
                    builder.setMessage(this@DebugFragment.connectionsManager.getCurrentIp())
                    builder.setCanceledOnTouchOutside(true)
                    builder.setCancelable(true)

                    val ok_button = LocaleController.getString("OK", R.string.OK)
                    builder.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        ok_button,
                        DismissClickListener()
                    )

                    builder.show()
                }
                // The ABI row only displays a label, so tapping it does nothing.
                this@DebugFragment.abiRow -> {

                }
                this@DebugFragment.schemeTestRow -> {
                    // Opens SchemeTestFragment on top of this screen through the outer fragment.
                    this.openSubPage()
                }
            }
        }

        //忽略点击事件
        fun ignoreDialogClickOne(dialog: DialogInterface, which: Int) {

        }

        fun ignoreDialogClickTwo(dialog: DialogInterface, which: Int) {

        }

        private fun ignoreDialogClickThree(dialog: DialogInterface, which: Int) {

        }

        private fun ignoreDialogClickFour(dialog: DialogInterface, which: Int) {

        }


        fun onConfirmClearLogs(dialog: DialogInterface, which: Int) {
            FileLog.clearLogs();
        }

        private fun onConfirmDeleteLogs(dialog: DialogInterface, which: Int) {
            FileLog.clearLogs();

        }


        private fun openSubPage() {

            this@DebugFragment.presentFragment(SchemeTestFragment())
        }
    }

    private fun placeholder() {

    }

    private fun sendLogFiles(logFiles: ArrayList<File>) {
        try {

            if (logFiles.size == 0) {
                Toast.makeText(parentActivity, LocaleController.getString("NoLogs", R.string.NoLogs), Toast.LENGTH_SHORT).show()
                return;
            }

            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

            val attachments = ArrayList<Uri>()

            for (w in logFiles) {
                attachments.add(
                    FileProvider.getUriForFile(
                        parentActivity,
                        "x260ky.m720gs.a2m0t.wz00h.provider", w
                    )
                )
            }
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.type = "message/rfc822";
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "last logs")
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)

            parentActivity.startActivityForResult(
                Intent.createChooser(emailIntent, "Select email application."),
                500
            )
        } catch (e: Exception) {
            FileLog.error(e)
        }
    }

    /**
     * Shares up to five recent log files as one zip, where five is the count passed to
     * getRecentLogFiles. If that call returns null, the method returns before the progress dialog
     * is shown.
     */
    fun sendLogs(fragment: BaseFragment) {
        val logsRootDir = ApplicationLoader.getAppContext().getExternalFilesDir(null);
        val files =
            AndroidUtilities.getRecentLogFiles(logsRootDir, 5) ?: return

        this.progressDialog?.show()
        this.progressDialog?.setMessage(LocaleController.getString("sortLogFiles", R.string.sortLogFiles));
        this.progressDialog?.setCanceledOnTouchOutside(false);

        // Zipping starts only when the app's external files directory is available, and the zip is
        // written inside that directory.
        if (logsRootDir != null) {
            FileZipper().zipFiles(
                "${logsRootDir.absolutePath}${File.separator}logs.zip",
                files
            ) { file ->

                AndroidUtilities.runOnUIThread {
                    this.progressDialog?.dismiss()
                }

                // A null zip shows the NoLogs toast. Otherwise the file is shared through the
                // activity of the fragment passed in, which may be a different fragment from this
                // one.
                if (file == null)
                    AndroidUtilities.showToast(LocaleController.getString("NoLogs", R.string.NoLogs))
                else
                    FileSharer.shareFileAsStream(fragment.parentActivity, file);
            }
        }
    }

}
