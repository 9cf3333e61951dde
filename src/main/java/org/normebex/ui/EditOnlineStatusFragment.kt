/*
 * Edits an online status (an emoji or sticker, a title of up to 30 characters and a duration), or
 * creates one when no status is passed in. createView builds the toolbar and then binds the
 * layout. Each edit re-runs updateSaveButton, which enables Save only for a non-blank title and,
 * when editing, only if something differs from the original. Save either applies a custom-duration
 * status directly, or sends it through updateOnlineStatus, optionally after a confirm dialog, and
 * then may apply it. The duration sheet pairs a grid of presets with four wheels (month, day,
 * hour, minute); each wheel's list is rebuilt from the one above and kept in the days, hours and
 * minutes fields that the wheel positions index into.
 */
package org.normebex.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.EditOnlineStatusBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiPopup
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.time.DateFormatter
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.DatePicker.LoopView
import org.normebex.ui.myviews.CheckableManager
import org.normebex.ui.sticker.StickerSetFragment
import java.util.Calendar

/**
 * A null status means a new one is being created; it then takes nextId as its id. sync2Moment is
 * only forwarded to applyOnlineStatus.
 */
class EditOnlineStatusFragment(val status: TLRPC2.OnlineStatus?, val sync2Moment: Boolean,var nextId: Int = 0) :
    BaseFragment() {

    /**
     * Stays null until initViews binds fragmentView, so every later use goes through a safe call.
     */
    private var binding: EditOnlineStatusBinding? = null
    /**
     * The text menu item with id 1. Its enabled state and color change only through
     * setSaveEnabled.
     */
    private var saveItem: ActionBarMenuItem?=null
    /**
     * Built on the first showEmojiPicker and reused after that. dismissPopups closes it together
     * with the duration sheet.
     */
    private var emojiPopup: EmojiPopup ?= null
    /**
     * Built once by showDurationPicker and reused, so the wheels keep their positions between
     * openings.
     */
    private var bottomSheet: BottomSheet?= null
    /**
     * How far the sheet's container is shifted down while the custom wheels are hidden.
     * createDurationView sets it to the month wheel height plus 41dp.
     */
    private var customizeOffset: Float = 0f
    private var customizeLayout:View?= null
    /**
     * Held so that animateCustomize can ignore calls while a slide is still running.
     */
    private var slideAnimator: ObjectAnimator ?= null

    /**
     * Built once at construction: 13 entries starting with the current month.
     */
    private val months: java.util.ArrayList<DateTimeData> = buildMonths()
    /**
     * Replaced whenever the month wheel changes. The day wheel's current position indexes into
     * this list, so the list and the wheel items must always be replaced together.
     */
    private var days: java.util.ArrayList<DateTimeData> = java.util.ArrayList()
    /**
     * Replaced whenever the day wheel changes and indexed by the hour wheel's position; keep the
     * list and the wheel items in step.
     */
    private var hours: java.util.ArrayList<DateTimeData> = java.util.ArrayList()
    /**
     * Replaced whenever the hour wheel changes. onCustomizeMinuteSelected and onCustomizeDone read
     * it by the minute wheel's position.
     */
    private var minutes: java.util.ArrayList<DateTimeData> = java.util.ArrayList()

    /**
     * Preview of the moment picked on the wheels, written by applyDateTime.
     */
    private var customizeDateTimeView: TextView ?= null

    /**
     * Null only when an existing status has a duration that matches no preset; the label then
     * formats status.duration instead.
     */
    private var selectedDuration: Duration ?= null
    /**
     * Preset durations, e.g. 4 * 60 * 60 = 14400 for the third entry; 0 marks the never-clear
     * entry. CustomizeDuration must stay last, because the grid's click handler shows the wheels
     * only for position itemCount - 1.
     */
    private val durations = arrayListOf(
        OfficalDuration(LocaleController.getString("ThirtyMinutes", R.string.ThirtyMinutes), 30 * 60),
        OfficalDuration(LocaleController.getString("OneHour", R.string.OneHour), 1 * 60 * 60),
        OfficalDuration(LocaleController.getString("FourHours", R.string.FourHours), 4 * 60 * 60),
        OfficalDuration(LocaleController.getString("EightHours", R.string.EightHours), 8 * 60 * 60),
        OfficalDuration(LocaleController.getString("Today", R.string.Today), 24 * 60 * 60),
        OfficalDuration(LocaleController.getString("TowDays", R.string.TowDays), 48 * 60 * 60),
        OfficalDuration(LocaleController.getString("NeverClear1", R.string.NeverClear1), 0),
        CustomizeDuration(LocaleController.getString("Customize", R.string.Customize))
    )

    /**
     * setupToolbar must run first: initViews ends in updateDurationLabel, then updateSaveButton,
     * then setSaveEnabled, which needs saveItem to exist.
     */
    override fun createView(context: Context): View {
        setupToolbar()
        initViews(context)


        return fragmentView
    }
    /**
     * Closes both pickers when the configuration changes; the cached instances are kept for the
     * next opening.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        dismissPopups()

    }

    private fun setupToolbar(){
        actionBar.setTitle(LocaleController.getString("EditOnlineStatus", R.string.EditOnlineStatus));
        actionBar.setBackgroundColor(Theme.getColor(Theme.KEY_ACTION_BAR_BACKGROUND));
        actionBar.showBackButton();

        // Id 1 matches the save branch of the menu listener. The item starts disabled until
        // updateSaveButton sees a valid change.
        saveItem = actionBar.getRightMenu().addTextItem(1,  LocaleController.getString("Save", R.string.Save));
        setSaveEnabled(false)
        actionBar.setMenuListener(object: ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick( id: Int) {
                // -1 is the id this listener gets from the back button.
                if(id == -1){
                    finishFragment()
                }else if(id==1){

                    saveStatus()
                }
            }
        })
    }

    private fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context);
        // Inflated with no parent, then stored as fragmentView, which createView returns.
        fragmentView = inflater.inflate(R.layout.activity_edit_online_status_layout, null)

        fragmentView?.let { v->
            binding = DataBindingUtil.bind(v)
        }
        binding?.let { binding ->
            binding.rootLayout.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(16f), Theme.getColor("windowBackgroundWhite"))
            binding.statusInput.gravity = Gravity.CENTER or if(LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            binding.statusInput.setTextColor(Theme.getColor("key_global_general_text_color"))
            binding.statusInput.setHintTextColor(-5066062)
            binding.counterText.setTextColor(-5066062)
            binding.endTimeLabel.gravity = Gravity.CENTER or if(LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            binding.endTimeLabel.setTextColor(Theme.getColor("key_global_general_text_color"))

            binding.durationValue.setTextColor(-5066062)
            binding.deleteButton.setTextColor(Theme.getColor("key_windowBackgroundRedText"))

            binding.divider1.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            binding.divider2.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))

            binding.statusInput.hint = LocaleController.getString("PleaseEnterYourStatus", R.string.PleaseEnterYourStatus)
            binding.endTimeLabel.text = LocaleController.getString("EndTime", R.string.EndTime)
            binding.deleteButton.text = LocaleController.getString("Delete", R.string.Delete)

            val statusView = binding.statusView
            // Official statuses keep their emoji, so the picker is wired only for new or user-made
            // ones. A new status starts with a default emoji.
            if(status==null || !status.isOfficial())
                statusView.setOnClickListener(this::onEmojiClick)
            if(status==null) statusView.showEmoji("😃") else statusView.setStatus(status)


            val statusInput = binding.statusInput
            // The 30-character cap here is the same 30 the counter below counts down from.
            statusInput.filters = arrayOf(
                InputFilter.LengthFilter(30),
                BlankInputFilter()
            )
            statusInput.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {

                    // Runs only for editable statuses. It shows the characters left, e.g. 25 typed
                    // gives 5, and turns red at 0.
                    if(status==null||!status.isOfficial()) {
                        val length = 30-(s?.length?:0)
                        val color = if(length==0) Theme.getColor("key_windowBackgroundRedText") else -5066062
                        binding.counterText.setTextColor(color)
                        binding.counterText.text= length.toString()

                        updateSaveButton()
                    }
                }
            })
            // Set after the watcher is attached, so the counter is filled in for the initial
            // title.
            statusInput.setText(messagesController.getStatusTitle(status))
            if(status!=null && status.isOfficial()){
                statusInput.isEnabled=false
            }

            binding.endTimeLabel.setOnClickListener(this::onTitleClick)


            val deleteButton= binding.deleteButton
            // Delete is offered only for existing, non-official statuses; the divider is shown or
            // hidden with it.
            if(status!=null && !status.isOfficial()){
                deleteButton.visibility= View.VISIBLE
                binding.divider2.visibility = View.VISIBLE

                deleteButton.setOnClickListener(this::onDeleteClick)
            }else{
                deleteButton.visibility= View.GONE
                binding.divider2.visibility = View.GONE
            }

        }


        // Matches an existing status to a preset by duration, e.g. 3600 picks the one-hour entry.
        // With no status, status?.duration is null and never matches, so the first preset (30
        // minutes) becomes the default. An existing status with no match is left at null.
        val  selectedDuration = durations.find { d-> d is OfficalDuration &&  d.duration == (status?.duration) }
        this.selectedDuration = selectedDuration?:if(status==null) durations.get(0) else null
        updateDurationLabel()
    }

    /** Closes the emoji picker and the duration sheet, whichever shows. */
    private fun dismissPopups() {
        emojiPopup?.dismiss()
        bottomSheet?.dismiss()
    }

    private fun onDeleteClick(view: View){
        deleteStatus()
    }
    private fun onEmojiClick(view: View){
        showEmojiPicker()
    }


    private fun onTitleClick(view: View){
        // Hides the keyboard before the sheet opens.
        AndroidUtilities.hideKeyboard(binding?.statusInput)
        showDurationPicker()

    }

    private fun deleteStatus(){
        // Only an existing status can be deleted; it is sent with a null body.
        val status = this.status?:return
        messagesController.updateOnlineStatus(status.id,null){result-> onDeleteResult(result)}
    }

    /**
     * Treats a TL_auth_loginSuccess in result[0] as success and closes the screen. Anything else
     * only shows a toast.
     */
    private fun onDeleteResult(result: Array<Any>){
        if(result[0] is TLRPC.TL_auth_loginSuccess){
            AndroidUtilities.showToast(LocaleController.getString("DeleteSuccessed", R.string.DeleteSuccessed))
            finishFragment()
        }else{
            AndroidUtilities.showToast(LocaleController.getString("DeleteFailed", R.string.DeleteFailed))
        }
    }

    private fun saveStatus(){
        // The network check guards save only; delete goes straight to the request.
        if (!AndroidUtilities.isNetworkAvailable(parentActivity)) {
            AndroidUtilities.showErrorToast(LocaleController.getString("NetworkDisable", R.string.NetworkDisable));
            return;
        }
        submitStatus()
    }

    private fun submitStatus(){
        val reqStatus = TLRPC2.OnlineStatus()
        // An empty string is used when the view holds no emoji.
        reqStatus.emoji = binding?.statusView?.emoji?.toString()?:""

        reqStatus.title = binding?.statusInput?.text?.trim().toString()
        val sticker = binding?.statusView?.sticker
        val inputDocument: TLRPC.InputDocument?
        if(sticker!=null) {
            val doc = org.normebex.tgnet.TLRPC.TL_inputDocument()
            doc.id = sticker.id
            doc.access_hash = sticker.access_hash
            reqStatus.emoji = sticker.getEmoji()
            inputDocument = doc
        }else inputDocument=null
        reqStatus.sticker_doc = inputDocument

        // A custom end time skips the save request and goes straight to applyStatus.
        if(selectedDuration is CustomizeDuration){//如果是自定义的状态
            applyStatus(reqStatus)
        }else{
            val status = this.status
            // Editing the status the user is wearing asks first; OK both saves and re-applies it.
            if( status!= null && userConfig.isCurrentStatus(status.id)  ){//是当前用户佩戴的状态

                AlertDialog2.AlertDialogBuilder(parentActivity)
                    .setMessage(  LocaleController.getString("SaveAndApplyText", R.string.SaveAndApplyText))
                    .setNegativeButton( LocaleController.getString("Cancel", R.string.Cancel), null)
                    .setPositiveButton( LocaleController.getString("OK", R.string.OK)){
                            dialog, which-> onSaveConfirmed(reqStatus,dialog,which)
                    }
                    .create().apply {
                        showDialog(this)
                    }
            }else {//不是当前用户佩戴的状态
                sendStatusRequest(reqStatus,false)
            }
        }
    }

    /**
     * Runs from the dialog's OK button. It saves with applyAfterSave set, so onStatusSaved applies
     * the status afterwards.
     */
    private fun onSaveConfirmed(reqStatus: TLRPC2.OnlineStatus, dialog: DialogInterface?, which: Int){
        sendStatusRequest(reqStatus,true)
    }

    private fun sendStatusRequest( reqStatus: TLRPC2.OnlineStatus, applyAfterSave: Boolean){
        // Falls back step by step: first the chosen preset, then the existing status's duration,
        // then 0. For example, an existing status with 7200 and no preset selected keeps 7200.
        val duration = selectedDuration as? OfficalDuration
        reqStatus.duration = duration?.duration ?: status?.duration ?: 0L
        // A new status gets nextId; an edited one keeps its own id.
        reqStatus.id = status?.id?:nextId
        messagesController.updateOnlineStatus(reqStatus.id,reqStatus){result->onStatusSaved(applyAfterSave,reqStatus,result) }
    }

    private fun onStatusSaved(applyAfterSave: Boolean, reqStatus: TLRPC2.OnlineStatus, result:Array<Any>){

        val response =result[0]
        if(response is TLRPC.TL_auth_loginSuccess){
            // Posted before any applying, so listeners refresh their status lists as soon as the
            // save succeeds.
            notificationCenter.postNotificationName(NotificationCenter.onlineStatusChanged)
            if (applyAfterSave)
                applyStatus(reqStatus)
            else{
                if(status==null) AndroidUtilities.showToast( LocaleController.getString("AddStatusSuccessed", R.string.AddStatusSuccessed))
                else AndroidUtilities.showToast( LocaleController.getString("EditStatusSuccessed", R.string.EditStatusSuccessed))
                finishFragment()
            }

        }else if(response is TLRPC.TL_rpc_error){
            // Only these error texts produce a message; any other rpc error text is ignored
            // silently.
            when(response.text){
                "ContainSpaceTitle","EOF","EmptyTitle"->{
                    AndroidUtilities.showToast( LocaleController.getString("AddStatusFailed", R.string.AddStatusFailed))
                }
                "SensitiveCheckFailure"->{
                    notificationCenter.postNotificationName( NotificationCenter.showErrorMessage ,2,  LocaleController.getString("InputIncorrect", R.string.InputIncorrect))
                }
            }

        }else {
            // Any other response type is reported as an add failure or an edit failure, depending
            // on whether a status was passed in.
            if(status==null) AndroidUtilities.showToast( LocaleController.getString("AddStatusFailed", R.string.AddStatusFailed))
            else AndroidUtilities.showToast(    LocaleController.getString("EditStatusFailed", R.string.EditStatusFailed))
        }
    }

    private fun applyStatus(reqStatus: TLRPC2.OnlineStatus){
        // Passes selectedDuration itself, so for a custom choice the year to minute fields set in
        // onCustomizeDone travel with the request.
        messagesController.applyOnlineStatus(reqStatus,selectedDuration,sync2Moment){result-> onApplyResult(result) }
    }

    private fun onApplyResult(result: Array<Any>){
        val response =result[0]
        if(response is TLRPC.TL_auth_loginSuccess){
            // Reloads the current user's info, then closes this fragment and the one beneath it.
            messagesController.loadUserInfo(userConfig.getCurrentUserId(),0,true,null)
            AndroidUtilities.showToast(  LocaleController.getString("SetSuccessful", R.string.SetSuccessful))
            parentLayout.closeLastFragments(2);
        }else {
            AndroidUtilities.showToast(  LocaleController.getString("ApplyStatusFailed", R.string.ApplyStatusFailed))
        }
    }

    /**
     * A second call while a slide runs is dropped, not queued.
     */
    private fun animateCustomize(show: Boolean){
        if(slideAnimator?.isRunning == true) return

        val customizeLayout = customizeLayout
        // Show: the layout becomes visible with the container pushed down by customizeOffset, then
        // slides up to 0.
        if (show && customizeLayout?.visibility != View.VISIBLE) {
            customizeLayout?.visibility = View.VISIBLE
            bottomSheet?.getContainerView()?.translationY = customizeOffset
            slideAnimator = ObjectAnimator.ofFloat(bottomSheet?.getContainerView(), "translationY", customizeOffset, 0f)

        }else if(!show && customizeLayout?.visibility != View.GONE) {
            slideAnimator = ObjectAnimator.ofFloat(bottomSheet?.getContainerView(), "translationY", customizeOffset)
            slideAnimator?.addListener(object: AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    customizeLayout?.visibility = View.GONE
                    bottomSheet?.getContainerView()?.translationY = 0f
                }
            })
        }else  slideAnimator = null
        slideAnimator?.duration = 200
        slideAnimator?.start()

    }

    private fun showDurationPicker(){
        // The content view and its wheels are created only on the first opening.
        if (bottomSheet == null) {
            val bottomSheetBuilder = BottomSheet.BottomSheetBuilder(parentActivity, false)
            val contentView = createDurationView()
            bottomSheet = bottomSheetBuilder.setCustomView(contentView).create()
        }
        bottomSheet?.setBackgroundColor(Theme.getColor("key_ffefeef3_ff1b1d1c"))
        // The wheel layout's visibility carries over from the last opening, so it is hidden again
        // unless custom is selected.
        if(selectedDuration !is CustomizeDuration){
            customizeLayout?.visibility = View.GONE
        }
        showDialog(bottomSheet)
    }

    private fun showEmojiPicker(){
        // Created once, so the two listeners are attached only once.
        if (emojiPopup == null) {

            emojiPopup = EmojiPopup(parentActivity)
            emojiPopup?.setOnEmojiSelectedListener(){data -> onEmojiSelectedChanged(data)}
            emojiPopup?.setOnStickerSetClickListener{did->onStickerSelectedChanged(did)}
        }
        showDialog(emojiPopup)
    }

    /**
     * A String is shown as an emoji and a StickerDocument as a sticker. Any other type changes
     * nothing, though the popup is still closed.
     */
    private fun onEmojiSelectedChanged(data: Any?){
        dismissPopups()
        binding?.statusView?.let { iv ->
            if(data is String){
                iv.showEmoji(data)
            }else if(data is TLRPC.StickerDocument){
                iv.showSticker(data)
            }
        }
        updateSaveButton()
    }

    /**
     * Opens the tapped sticker set in its own fragment, with the id passed under "did".
     */
    private fun onStickerSelectedChanged(did: Long){
        dismissPopups()
        val fragment = StickerSetFragment()
        val bundle = Bundle()
        bundle.putLong("did", did)
        fragment.arguments = bundle
        presentFragment(fragment);
    }

    // Rejects input that would leave the text blank after trimming
    class BlankInputFilter(): InputFilter{

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Builds the text as it would look after the edit, with the inserted part trimmed. If
            // that is empty, "" is returned to drop the input; otherwise source is kept. Typing "
            // " into an empty field gives "" and is dropped; " " after "ab" gives "ab" and is
            // kept.
            val sb = dest?.replaceRange(dstart, dend, source?.subSequence(start, end)?.trim()?:"")
            return if(sb.isNullOrEmpty()) "" else source
        }

    }

    /**
     * Base of the grid entries; label is the text shown in the cell.
     */
    open class Duration(var label: String){

    }

    /**
     * duration uses the same units as the presets, e.g. 30 * 60 = 1800 for the first; 0 is the
     * never-clear entry.
     */
    class OfficalDuration(label: String,var duration: Long=0): Duration(label){

    }
    /**
     * Filled from the minute wheel by onCustomizeDone. month uses Calendar's 0-based months.
     */
    class CustomizeDuration(label: String,
                            var year: Int = 0,
                            var month: Int = 0,
                            var day: Int = 0,
                            var hour: Int = 0,
                            var minute: Int = 0
    ): Duration(label){

    }

    /**
     * Writes all five fields into the shared calendar before formatting. The year is shown only
     * when the picked year is later than the current one.
     */
    private fun applyDateTime(dateTime: DateTimeData){
        customizeDurationCalendar.set(Calendar.YEAR, dateTime.year)
        customizeDurationCalendar.set(Calendar.MONTH, dateTime.month)
        customizeDurationCalendar.set(Calendar.DAY_OF_MONTH, dateTime.day)
        customizeDurationCalendar.set(Calendar.HOUR_OF_DAY, dateTime.hour)
        customizeDurationCalendar.set(Calendar.MINUTE, dateTime.minute)
        if(Calendar.getInstance().get(Calendar.YEAR)<dateTime.year)
            customizeDateTimeView?.text= LocaleController.getInstance().formatterDateTimeWithYear.format(customizeDurationCalendar.time)
        else
            customizeDateTimeView?.text= LocaleController.getInstance().formatterDateTime.format(customizeDurationCalendar.time)
    }

    /**
     * Each wheel handler gets the wheel below it plus the index picked on the wheel that changed,
     * and rebuilds that lower wheel.
     */
    private fun onMonthWheelChanged(day: LoopView,index: Int){
        updateDayWheel(index,day)
    }
    private fun onDayWheelChanged(hour: LoopView,index: Int){
        updateHourWheel(index,hour)
    }
    private fun onHourWheelChanged(minute: LoopView,index: Int){
        updateMinuteWheel(index,minute)
    }
    /**
     * Only the preview text changes here; selectedDuration is filled when Done is pressed.
     */
    private fun onCustomizeMinuteSelected(minute: LoopView){
        val dateTime= minutes[minute.currentItem]
        applyDateTime(dateTime)
    }

    /**
     * Keeps the same day number when it still exists and clamps it otherwise. Because days are
     * consecutive, index = old - first.day. A 31 carried into a 30-day month lands on index 29; a
     * 3 carried into the current month, which starts today, lands on 0.
     */
    private fun updateDayWheel(month: Int,day: LoopView){
        val oldValue = if(day.currentItem >= 0 && day.currentItem < days.size) days[day.currentItem].day else 1
        days= buildDays(months[month])
        day.setItems( days.map { it.name})
        day.setCurrentPosition( if(oldValue < (days.first().day)) 0 else if(oldValue > (days.last().day)) days.size-1 else (oldValue - days.first().day))
    }
    /**
     * Same carry-over as updateDayWheel. For example, hour 9 moved onto today while the list
     * starts at 14 is clamped to index 0.
     */
    private fun updateHourWheel(day: Int,hour: LoopView){
        val oldValue = if(hour.currentItem >= 0 && hour.currentItem < hours.size) hours[hour.currentItem].hour else 0
        hours= buildHours(days[day])
        hour.setItems( hours.map { it.name})
        hour.setCurrentPosition( if(oldValue < (hours.first().hour)) 0 else if(oldValue > (hours.last().hour)) hours.size-1 else (oldValue - hours.first().hour))
    }
    /**
     * Same carry-over again, for minutes. The build functions never return an empty list, so
     * first() and last() always have an element.
     */
    private fun updateMinuteWheel(hour: Int,minute: LoopView){
        val oldValue = if(minute.currentItem >= 0 && minute.currentItem < minutes.size) minutes[minute.currentItem].minute else 0
        minutes= buildMinutes(hours[hour])
        minute.setItems( minutes.map { it.name})
        minute.setCurrentPosition( if(oldValue < (minutes.first().minute)) 0 else if(oldValue > (minutes.last().minute)) minutes.size-1 else (oldValue - minutes.first().minute))
    }
    /**
     * Four cases: no preset matched, so the existing duration is formatted; a preset shows its
     * label; custom formats the stored date and time; otherwise the label is empty.
     */
    private fun updateDurationLabel(){
        binding?.let { binding ->
            binding.durationValue.text= if(selectedDuration==null && status!=null) LocaleController.getInstance().formatDuration(status.duration)
            else if(selectedDuration is OfficalDuration) (selectedDuration as OfficalDuration).label
            else if(selectedDuration is CustomizeDuration){
                customizeDurationCalendar.set(Calendar.YEAR, (selectedDuration as CustomizeDuration).year)
                customizeDurationCalendar.set(Calendar.MONTH, (selectedDuration as CustomizeDuration).month)
                customizeDurationCalendar.set(Calendar.DAY_OF_MONTH, (selectedDuration as CustomizeDuration).day)
                customizeDurationCalendar.set(Calendar.HOUR_OF_DAY, (selectedDuration as CustomizeDuration).hour)
                customizeDurationCalendar.set(Calendar.MINUTE, (selectedDuration as CustomizeDuration).minute)
                if(Calendar.getInstance().get(Calendar.YEAR)<(selectedDuration as CustomizeDuration).year)
                    LocaleController.getInstance().formatterDateTimeWithYear.format(customizeDurationCalendar.time)
                else
                    LocaleController.getInstance().formatterDateTime.format(customizeDurationCalendar.time)
            }else ""
        }
        updateSaveButton()
    }

    private fun updateSaveButton(){
        val status = this.status
        // A new status needs only a non-blank title. An edit also needs one of these: a changed
        // emoji, a changed title, a custom duration, or a preset different from the stored
        // duration.
        val save = if(status==null) !binding?.statusInput?.text?.trim().isNullOrEmpty()
        else (!binding?.statusInput?.text?.trim().isNullOrEmpty()&&
                ((binding?.statusView?.emoji != status.emoji)
                        || (binding?.statusInput?.text?.trim().toString() != status.title)
                        || (selectedDuration is CustomizeDuration)
                        || ( selectedDuration is OfficalDuration && (selectedDuration as OfficalDuration).duration != status.duration)
                        ))
        setSaveEnabled(save)

    }

    /**
     * The color swap is what shows whether the item is enabled.
     */
    private fun setSaveEnabled(enable: Boolean){
        saveItem?.isEnabled = enable;
        if (enable){
            saveItem?.getTextView()?.setTextColor(Theme.getColor("key_global_light_color"));
        }else{
            saveItem?.getTextView()?.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));
        }
    }
    /**
     * Month is 0-based as in Calendar. name is the wheel label, and fields the wheel doesn't use
     * stay 0.
     */
    private data class DateTimeData(var year: Int, var month: Int, var day: Int,var hour: Int, var minute: Int,var name: String="")

    /**
     * The current month starts today; any other month starts on day 1. On the 20th of a 30-day
     * month, sum = 30 - 19 = 11 entries (20 to 30). Each label is the day number followed by the
     * weekday.
     */
    private fun buildDays(dtd: DateTimeData): java.util.ArrayList<DateTimeData> {
        val days= java.util.ArrayList<DateTimeData>()
        val cal= Calendar.getInstance()
        var beginDay = cal.get(Calendar.DAY_OF_MONTH)
        val currMonth = cal.get(Calendar.MONTH)
        if(cal.get(Calendar.YEAR) != dtd.year || dtd.month !=currMonth)
        {
            // Clearing and setting year and month makes getActualMaximum give that month's length,
            // not the current one's.
            cal.clear()
            cal[Calendar.YEAR] = dtd.year
            cal[Calendar.MONTH] = dtd.month

            beginDay=1
        }

        val sum = (cal.getActualMaximum(Calendar.DAY_OF_MONTH)-(beginDay-1))
        for(i in 0 until sum) {
            cal[Calendar.DAY_OF_MONTH] = beginDay
            days.add(
                DateTimeData(
                    dtd.year, dtd.month, beginDay, 0, 0,
                    "$beginDay" + "  " + LocaleController.getInstance().formatterWeekday.format(cal.time)
                )
            )

            beginDay++
        }
        return days
    }

    /**
     * Today starts at the current hour, any other day at 0. At 14:xx today that gives hours 14 to
     * 23, 10 entries.
     */
    private fun buildHours(dtd: DateTimeData):java.util.ArrayList<DateTimeData>{
        val hours=java.util.ArrayList<DateTimeData>()
        val cal= Calendar.getInstance()
        var beginHour = cal.get(Calendar.HOUR_OF_DAY)
        if(cal.get(Calendar.YEAR) != dtd.year || cal.get(Calendar.MONTH)!=dtd.month || cal.get(Calendar.DAY_OF_MONTH)!=dtd.day)
        {
            beginHour = 0
        }

        val sum = (24-beginHour)
        for(i in 0 until sum){
            val h = beginHour+i

            hours.add(DateTimeData(dtd.year, dtd.month, dtd.day,h,  0,"$h"))
        }
        return hours
    }
    /**
     * The current hour starts at the current minute and runs to 59; other hours run from 0 to 59
     * unless the case below applies.
     */
    private fun buildMinutes(dtd: DateTimeData):java.util.ArrayList<DateTimeData>{
        val minutes=   java.util.ArrayList<DateTimeData>()
        val cal= Calendar.getInstance()
        var beginMin = cal.get(Calendar.MINUTE)
        val currentMinute = beginMin
        val currentYear = cal.get(Calendar.YEAR)
        val currentMonth = cal.get(Calendar.MONTH)
        val currentDay = cal.get(Calendar.DAY_OF_MONTH)
        val currentHour = cal.get(Calendar.HOUR_OF_DAY)
        // In the same hour of a later year the list stops before the current minute, but always keeps minute 0
        var endMin = if(currentYear != dtd.year && currentMonth==dtd.month && currentDay==dtd.day &&currentHour == dtd.hour) maxOf(currentMinute, 1) else 60
        if(cal.get(Calendar.YEAR) != dtd.year || cal.get(Calendar.MONTH)!=dtd.month || cal.get(Calendar.DAY_OF_MONTH)!=dtd.day|| cal.get(Calendar.HOUR_OF_DAY)!=dtd.hour)
        {
            beginMin = 0

        }


        val sum = (endMin-beginMin)

        for(i in 0 until sum){
            val h = beginMin + i

            minutes.add(DateTimeData(dtd.year, dtd.month, dtd.day, dtd.hour, h,"$h"))
        }

        return minutes
    }

    /**
     * Starts at the current month; after December it wraps to January of the next year and
     * switches to the formatter that includes the year. Starting in November gives Nov, Dec, then
     * Jan to Nov of the next year.
     */
    private fun buildMonths(): java.util.ArrayList<DateTimeData>{
        val months= java.util.ArrayList<DateTimeData>()
        val cal= Calendar.getInstance()
        val currYear = cal.get(Calendar.YEAR)
        var beginMonth = cal.get(Calendar.MONTH)
        var dateFormatter: DateFormatter= LocaleController.getInstance().formatterMonth
        // Day 1 keeps a month change from rolling over; on the 31st, setting a 30-day month would
        // otherwise move into the following month.
        cal.set(Calendar.DAY_OF_MONTH,1)
        for(i in 0 until 13) {
            if(beginMonth >11) {
               cal[Calendar.YEAR] = currYear+1
                dateFormatter = LocaleController.getInstance().formatterMonthWithYear
                beginMonth=0
            }
            cal[Calendar.MONTH] = beginMonth
            val dateTimeData = DateTimeData(
                cal[Calendar.YEAR], beginMonth, 0, 0, 0,dateFormatter.format(cal.time)
            )

            months.add(dateTimeData)

            beginMonth++
        }

        return months
    }

    /**
     * Shared by applyDateTime and updateDurationLabel; each sets all five fields before
     * formatting.
     */
    private val customizeDurationCalendar: Calendar by lazy {
        Calendar.getInstance()
    }

    /**
     * Called once, from showDurationPicker. The wheels are set up top-down, because each update
     * reads the list the wheel above it just built.
     */
    private fun createDurationView(): View {
        val checkableManager = CheckableManager();
        val view = LayoutInflater.from(parentActivity)
            .inflate(R.layout.online_status_duration_select_layout, null);
        customizeLayout= view.findViewById(R.id.layoutCustomize)
        val lvMonth= view.findViewById<LoopView>(R.id.lvMonth)
        val lvDay= view.findViewById<LoopView>(R.id.lvDay)
        val lvHour= view.findViewById<LoopView>(R.id.lvHour)
        val lvMin= view.findViewById<LoopView>(R.id.lvMin)
        customizeDateTimeView = view.findViewById(R.id.tvCustomizeDateTime)
        val tvCancel= view.findViewById<TextView>(R.id.tvCancel);
        tvCancel.setTextColor(Theme.getColor("key_010101_ffffff"))
        tvCancel.text = LocaleController.getString("Cancel", R.string.Cancel)
        tvCancel.background = Theme.getSelectorDrawable( false)
        tvCancel.setOnClickListener(this::onCustomizeCancel)

        val tvDone= view.findViewById<TextView>(R.id.tvDone);
        tvDone.setTextColor(Theme.getColor(Theme.KEY_ACCENT_TEXT))
        tvDone.text = LocaleController.getString("OK", R.string.OK)
        tvDone.background = Theme.getSelectorDrawable( false)
        // Done reads the minute wheel, since its entry holds all five parts of the chosen moment.
        tvDone.setOnClickListener { v->onCustomizeDone(lvMin,v) }

        val tvCustomizeLabel= view.findViewById<TextView>(R.id.tvCustomizeLabel);
        tvCustomizeLabel.setTextColor(Theme.getColor(Theme.KEY_PRIMARY_TEXT))
        tvCustomizeLabel.text = LocaleController.getString("Customize", R.string.Customize)
        customizeDateTimeView?.setTextColor(Theme.getColor(Theme.KEY_PRIMARY_TEXT))


        val rvDurations= view.findViewById<RecyclerView>(R.id.rvDurations)
        // Four columns, so the eight durations fill two rows.
        rvDurations.layoutManager = GridLayoutManager(parentActivity,4)
        rvDurations.adapter = object: RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            override fun getItemCount(): Int {
                return durations.size
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                val context= parent.context
                return DurationViewHolder(DurationCell(context))
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val duration= durations[position]
                val cell= holder.itemView as DurationCell
                cell.text = duration.label
                // Compared by identity with the shared preset objects.
                checkableManager.setChecked(cell,selectedDuration===duration)
                cell.setOnClickListener {
                    // The selection changes on tap, before Done. Only the last cell, custom,
                    // slides the wheels in; any other tap slides them out.
                    selectedDuration=duration
                    animateCustomize(position==itemCount-1)
                    checkableManager.setChecked( holder.itemView as DurationCell,true)
                }

            }

        }
        rvDurations.setOverScrollMode(View.OVER_SCROLL_NEVER);


        lvMonth.setNotLoop()
        lvMonth.setItems( months.map { it.name})
        // Needs the month wheel's measured height, so it is read after the items are set.
        customizeOffset = lvMonth.getViewHeight() + AndroidUtilities.dp( 41f).toFloat();

        lvMonth.setListener(object: LoopView.LoopListener{
            override fun onItemSelected(index: Int) {
                onMonthWheelChanged(lvDay,index)
            }

        })
        lvMonth.setCurrentPosition(0)


        lvDay.setNotLoop()
        // day1 holds the month wheel's index, used to build the day list.
        val day1 = lvMonth.currentItem
        updateDayWheel(day1,lvDay)
        lvDay.setListener(object: LoopView.LoopListener{
            override fun onItemSelected(index: Int) {
                onDayWheelChanged(lvHour,index)
            }

        })

        lvHour.setNotLoop()
        val day2 = lvDay.currentItem
        updateHourWheel(day2,lvHour)
        lvHour.setListener(object: LoopView.LoopListener{
            override fun onItemSelected(index: Int) {
                onHourWheelChanged(lvMin,index)
            }

        })
        lvMin.setNotLoop()
        val day3 = lvHour.currentItem
        updateMinuteWheel(day3,lvMin)
        lvMin.setListener(object: LoopView.LoopListener{
            override fun onItemSelected(index: Int) {
                onCustomizeMinuteSelected(lvMin)
            }

        })

        return view
    }

    /**
     * Only closes the sheet; selectedDuration keeps whichever cell was tapped last.
     */
    private fun onCustomizeCancel(view: View){

        dismissPopups()
    }

    /**
     * For a custom choice, copies the minute entry's year to minute into the CustomizeDuration.
     * Either way the label and the Save button are refreshed.
     */
    private fun onCustomizeDone(lvMin: LoopView,view: View){
        dismissPopups()
        if(selectedDuration is CustomizeDuration) {
            val dateTime = minutes[lvMin.currentItem]
            (selectedDuration as CustomizeDuration).year = dateTime.year
            (selectedDuration as CustomizeDuration).month = dateTime.month
            (selectedDuration as CustomizeDuration).day = dateTime.day
            (selectedDuration as CustomizeDuration).hour = dateTime.hour
            (selectedDuration as CustomizeDuration).minute = dateTime.minute
        }
        updateDurationLabel()
    }

    class DurationViewHolder(cell: DurationCell): RecyclerView.ViewHolder(cell){

    }

    /**
     * A CompoundButton, so its checked state switches both the background and the text color
     * between the two entries of each list.
     */
    class DurationCell(context: Context): CompoundButton(context){
        /**
         * Two rounded shapes at 18dp radius: one for unchecked and one for checked.
         */
        private val backgroundDrawable: StateListDrawable by lazy {
            val drawable = StateListDrawable()
            val radius = AndroidUtilities.dp( 18f).toFloat();
            val d1 = GradientDrawable()
            d1.setCornerRadius(radius);
            d1.setColor(Theme.getColor("key_ffffff_393939"));
            val d2 = GradientDrawable()
            d2.setCornerRadius(radius);
            d2.setColor(context.getColor( R.color.color007ee5));

            drawable.addState(intArrayOf(-android.R.attr.state_checked),d1);
            drawable.addState(intArrayOf(android.R.attr.state_checked),d2);
            return@lazy drawable
        };

        init {

            background = backgroundDrawable
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
            gravity = Gravity.CENTER
            setTextColor(ColorStateList(arrayOf( intArrayOf(-android.R.attr.state_checked),intArrayOf(android.R.attr.state_checked)),

                intArrayOf(Theme.getColor(Theme.KEY_PRIMARY_TEXT),Theme.getColor("text_white"))))
            maxLines = 1
            setPadding(0, AndroidUtilities.dp( 6.5f), 0, AndroidUtilities.dp( 6.5f))
            // 7.5dp margins on every side space the cells out within the grid.
            val lp= ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.setMargins(
                AndroidUtilities.dp( 7.5f),
                AndroidUtilities.dp( 7.5f),
                AndroidUtilities.dp( 7.5f),
                AndroidUtilities.dp( 7.5f)
            )

            layoutParams = lp
        }
    }

}
