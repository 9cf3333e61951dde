/*
 * Shows the signed-in user's profile header: a round avatar with a story ring, the name with
 * status and premium marks, phone or email, username, bio, a status pill and an optional call
 * button. bindUser fills most views from a user and keeps it in user; updateUserFullInfo adds the
 * flag, bio and gender or age badge from the fuller record. Taps on the call button, status pill,
 * bio and header go to listener, and setup must run once to attach the pill and call button. The
 * avatar upload callback and the photo viewer provider both rely on fragment and user being set
 * before they fire.
 */
package org.normebex.ui.Cells

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.normebex.PhoneFormat.PhoneFormatter
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.FileLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.PhotoViewer
import org.normebex.ui.Stories.StoryController
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.AvatarHelper
import org.normebex.ui.myviews.DotCounterView
import org.normebex.ui.myviews.StatusView
import x260ky.m720gs.a2m0t.wz00h.R

class SelfInfoCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener {
    val statusView: StatusView
    val nameView: TextView
    val dotCounter: DotCounterView
    val statusText: TextView
    /**
     * Holds the rectangle that AvatarImageView.onDraw rewrites on every draw and then hands to
     * StoryController.drawAvatar.
     */
    val storyRing: StoryController.StoryCallback = DefaultStoryState()
    private val avatarView: AvatarImageView
    /**
     * Avatar drawable used as the placeholder for avatarView; bindUser calls setInfo on it before
     * loading the image, and the upload callback reuses it.
     */
    private val imageReceiver: AvatarDrawable
    private val iconView: ImageView
    private val badgeView: TextView
    private val usernameView: TextView
    private val phoneView: TextView
    private val statusIcon: Drawable
    private val bioView: TextView
    private val statusBackground: GradientDrawable
    /**
     * Opens the camera or gallery and reports uploaded files through uploadCallback; its
     * parentFragment follows fragment through the setter below.
     */
    private val photoPicker: AvatarHelper
    private val callView: TextView
    private val photoViewerProvider: PhotoViewer.PhotoOpenInfo
    /**
     * Until this is set, the upload callback and the avatar menu return early and do nothing.
     */
    var fragment: BaseFragment? = null
        set(value) {
            field = value
            photoPicker.parentFragment = value
        }
    var listener: SelfInfoListener? = null
    /**
     * Set only by bindUser; the upload callback, the photo viewer match, avatar drawing and the
     * flag check in updateUserFullInfo all read it.
     */
    private var user: TLRPC.User? = null

    init {
        // A 48dp radius on a 100dp frame makes the avatar round or nearly so.
        avatarView = AvatarImageView(context).apply {
            setRoundRadius(AndroidUtilities.dp(48f))
        }
        imageReceiver = AvatarDrawable().apply { setTextSize(AndroidUtilities.dp(30f)) }
        statusView = StatusView(context)
        iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        badgeView = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
            isSingleLine = true
            setTextColor(-16745729)
            maxWidth = AndroidUtilities.dp(66f)
        }
        nameView = TextView(context).apply {
            isSingleLine = true
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Theme.getColor(Theme.key_userNameText))
            setTypeface(Typeface.DEFAULT_BOLD)
        }
        usernameView = TextView(context).apply {
            isSingleLine = true
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(-5855060)
        }
        phoneView = TextView(context).apply {
            isSingleLine = true
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(-5855060)
        }
        dotCounter = DotCounterView(context)
        statusIcon = Theme.createTintedDrawable(-5856606, R.drawable.icon_mine_add_small)
        statusText = TextView(context).apply {
            isSingleLine = true
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(-5856606)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            compoundDrawablePadding = AndroidUtilities.dp(4f)
            setOnClickListener(this@SelfInfoCell)
        }
        bioView = TextView(context).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(-5856606)
            isSingleLine = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener(this@SelfInfoCell)
        }
        statusBackground = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpFloat(10f)
            setStroke(AndroidUtilities.dp(0.5f), -4473925)
        }
        photoPicker = AvatarHelper().apply {
            // Runs after photoPicker has uploaded a file: it sends the file as the new profile
            // photo and, on success, updates the stored user and the header.
            uploadCallback = AvatarHelper.UploadCallback { file: TLRPC.InputFile?, _, _ ->
                val req: TLRPC.AvatarUploadRequest = TLRPC.AvatarUploadRequest()
                req.file = file
                // With no fragment there is no connection to send through, so the upload is
                // dropped without a request.
                val f: BaseFragment = this@SelfInfoCell.fragment ?: return@UploadCallback
                f.getConnectionsManager().sendRequest(req) { response: TLObject?, error: TLRPC.RpcError? ->
                    if (error == null) {
                        val currentUser: TLRPC.User
                        // When no user is bound, the config's current user is used and pushed into
                        // MessagesController; when one is bound, it becomes the config's current
                        // user instead, so both places end up holding the same object.
                        if (this@SelfInfoCell.user == null) {
                            currentUser = f.getUserConfig().getCurrentUser() ?: return@sendRequest
                            f.getMessagesController().putUser(currentUser, false)
                        } else {
                            currentUser = this@SelfInfoCell.user as TLRPC.User
                            f.getUserConfig().setCurrentUser(currentUser)
                        }
                        // On success the response is cast without a check, so any other response
                        // type throws here.
                        val photo: TLRPC.UploadedPhotoResponse = response as TLRPC.UploadedPhotoResponse
                        val sizes: ArrayList<TLRPC.PhotoSize> = photo.photo.sizes
                        // Picks the photo sizes closest to 100 and 1000 from the returned list;
                        // each location is set only when a size was found.
                        val sizeSmall: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSize(sizes, 100)
                        val sizeBig: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSize(sizes, 1000)
                        currentUser.photo = TLRPC.TL_userProfilePhoto()
                        currentUser.photo.photo_id = photo.photo.id
                        if (sizeSmall != null) {
                            currentUser.photo.photo_small = sizeSmall.location
                        }
                        if (sizeBig != null) {
                            currentUser.photo.photo_big = sizeBig.location
                        } else if (sizeSmall != null) {
                            currentUser.photo.photo_small = sizeSmall.location
                        }
                        // Clears the cached photo list for this user, then writes the updated user
                        // to storage and back into MessagesController, so later reads see the new
                        // photo.
                        f.getMessagesStorage().clearUserPhotos(currentUser.id)
                        val users = ArrayList<TLRPC.User?>()
                        users.add(currentUser)
                        f.getMessagesStorage().putUsersAndChats(users, null, false, true)
                        f.getMessagesController().putUser(currentUser, false)

                        // Notifications, saving the config and reloading the avatar are posted
                        // with runOnUIThread so they run on the main thread, whichever thread
                        // delivers the response.
                        AndroidUtilities.runOnUIThread(Runnable {
                            f.getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1535)
                            f.getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged)
                            f.getUserConfig().saveConfig(true)
                            avatarView.setImage(UserObject.getAvatarLocation(currentUser, false), "100_100", imageReceiver)
                        })

                    } else {
                        // Any RPC error is passed to AlertsCreator together with the request, and
                        // the stored user is left unchanged.
                        AlertsCreator.processError(f.getCurrentAccount(), error, null, req)
                    }
                }
            }
        }
        callView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(9.5f), 0, AndroidUtilities.dp(10.5f)) // 9.5 直接化成dp
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mine_call, 0, 0)
            text = LocaleController.getString("Call", R.string.Call)
            background = Theme.getSelectorDrawable(false)
            visibility = GONE
            setOnClickListener(this@SelfInfoCell)
        }


        // Holds the avatar, the info column and the dot counter; the status pill and call button
        // are attached to the cell itself in setup.
        val container: FrameLayout = FrameLayout(context)
        container.addView(
            avatarView,
            LayoutHelper.createFrame(100, 100, Gravity.CENTER_VERTICAL)
        )

        // Flag and badge row placed 110dp from the top under the avatar, 92dp wide; it starts GONE
        // and nothing shown here makes it visible.
        val badgeIcon: FrameLayout = FrameLayout(context)
        badgeIcon.visibility = GONE
        val badgeRow: LinearLayout = LinearLayout(context)
        badgeRow.orientation = LinearLayout.HORIZONTAL
        badgeRow.gravity = Gravity.CENTER_VERTICAL
        badgeRow.addView(iconView, LayoutHelper.createLinear(20, 20, 0f, 0f, 0f, 0f))
        badgeRow.addView(badgeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f))
        badgeIcon.addView(badgeRow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        container.addView(badgeIcon, LayoutHelper.createFrame(92, -2f, Gravity.START, 0f, 110f, 0f, 0f))


        // The text column starts 112dp from the left, past the 100dp avatar, and keeps 16dp clear
        // at the right.
        val infoContainer: FrameLayout = FrameLayout(context)
        val textColumn: LinearLayout = LinearLayout(context)
        textColumn.orientation = LinearLayout.VERTICAL
        textColumn.addView(createNameRow(context), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f))
        textColumn.addView(phoneView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
        textColumn.addView(usernameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
        textColumn.addView(bioView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
        infoContainer.addView(textColumn, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
        container.addView(
            infoContainer,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                -2f,
                Gravity.CENTER_VERTICAL,
                112f,
                0f,
                16f,
                0f
            )
        )
        // A 7dp dot pinned to the top end, 34.5dp down and 16dp in from the right edge.
        container.addView(
            dotCounter,
            LayoutHelper.createFrame(
                7,
                7f,
                Gravity.END,
                0f,
                34.5f,
                16f,
                0f
            )
        )
        // Taps on the container's own area go to onAvatarClick; the pill, call button and bio have
        // their own listeners through onClick.
        container.setOnClickListener { listener?.onAvatarClick() }
        container.setClipChildren(false)
        // The 26dp status pill lies below the container, 8dp under the text column.
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 0f, 0f, 0f, 34f))

        // Lets PhotoViewer locate the avatar on screen when it opens the user's big profile photo.
        photoViewerProvider = object : PhotoViewer.PhotoViewerAdapter() {
            override fun getPlaceForPhoto(
                messageObject: MessageObject?,
                fileLocation: TLRPC.FileLocation,
                index: Int
            ): PhotoViewer.PhotoPlaceholder? {
                // Returns null when no user is bound or the user has no big photo, so the viewer
                // gets no starting place.
                val photoBig = user?.photo?.photo_big ?: return null
                // The location is matched on local_id, volume_id and dc_id; only a location equal
                // to the bound user's photo_big yields a placeholder.
                if (photoBig.local_id == fileLocation.local_id &&
                    photoBig.volume_id == fileLocation.volume_id &&
                    photoBig.dc_id == fileLocation.dc_id
                ) {
                    // Window coordinates, the image receiver and its bitmap, round radius and
                    // scale tell the viewer where and how the avatar is drawn.
                    val avatarLocation = IntArray(2)
                    avatarView.getLocationInWindow(avatarLocation)
                    val obj: PhotoViewer.PhotoPlaceholder = PhotoViewer.PhotoPlaceholder()
                    obj.viewX = avatarLocation[0]
                    obj.viewY = avatarLocation[1]
                    obj.parentView = avatarView
                    obj.imageReceiver = avatarView.getImageReceiver()
                    obj.thumb = obj.imageReceiver.getBitmap()
                    obj.radius = avatarView.getImageReceiver().getRoundRadius()
                    obj.scale = avatarView.getScaleX()
                    return obj
                }
                return null
            }

            // Makes the avatar image visible again as the viewer closes.
            override fun willHidePhotoViewer() {
                avatarView.getImageReceiver().setVisible(true, true)
            }
        }
    }

    /**
     * Puts the status pill below the text column and the call button at the cell's bottom end,
     * shown when showCall is set (the Me tab's header). A null resourcesProvider keeps the app's
     * theme colours.
     */
    fun setup(showCall: Boolean, resourcesProvider: Theme.ResourcesProvider?) {
        // The parent checks make setup safe to call more than once: each view is added only the
        // first time, and later calls only change the call button's visibility.
        if (statusText.parent == null) {
            addView(statusText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 26f, Gravity.BOTTOM or Gravity.START, 112f, 0f, 0f, 0f))
        }
        if (callView.parent == null) {
            addView(callView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.BOTTOM or Gravity.END, 0f, 0f, 16f, 0f))
        }
        callView.visibility = if (showCall) VISIBLE else GONE
    }

    fun getAvatarView(): BackupImageView = avatarView

    fun setStatusBarPadding(enabled: Boolean): SelfInfoCell {
        return applyStatusBarPadding(enabled, null)
    }

    /**
     * Sets only the top padding and returns this so calls can be chained; left, right and bottom
     * padding are kept.
     */
    fun applyStatusBarPadding(enabled: Boolean, actionBar: ActionBarView?): SelfInfoCell {
        if (enabled) {
            // The top padding is the action bar's total height whenever an action bar is given,
            // and 0 when it is null. setStatusBarPadding always passes null, so it always gives 0.
            val includeStatusBar = actionBar?.isStatusBarEnabled() == true
            setPadding(
                paddingLeft,
                if (includeStatusBar || actionBar != null) actionBar!!.getTotalHeight() else 0,
                paddingRight,
                paddingBottom
            )
        } else {
            setPadding(paddingLeft, 0, paddingRight, paddingBottom)
        }
        return this
    }

    /**
     * Routes clicks by view identity; a view other than the three listed is ignored, and a null
     * listener drops the event.
     */
    override fun onClick(view: View?) {
        if (view == callView) {
            listener?.onCallClick()
        } else if (view == statusText) {
            listener?.onStatusClick()
        } else if (view == bioView) {
            listener?.onBioClick()
        }
    }

    /**
     * The name takes the row's remaining width at weight 1, and the 22dp status view follows it
     * with 4dp on each side.
     */
    private fun createNameRow(context: Context): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.addView(nameView)
        row.addView(statusView, LayoutHelper.createLinear(22, 22, 4f, 0f, 4f, 0f))
        return row
    }

    /**
     * Shows a photo action dialog for the client user, read from MessagesController by client id
     * rather than from the bound user.
     */
    private fun showAvatarMenu() {
        val f: BaseFragment = fragment ?: return
        val clientUser: TLRPC.User = f.getMessagesController().getUser(f.getUserConfig().getClientUserId())
        val hasPhoto = clientUser.photo?.photo_big != null
        val builder = AlertDialog2.AlertDialogBuilder(f.getParentActivity())
        // items and actions are filled in step, so a dialog row index maps to an action code. With
        // no big photo, items are FromCamera and SelectPic with actions 0 and 2, so tapping row 1
        // runs action 2 and opens the gallery.
        val items: ArrayList<CharSequence> = ArrayList()
        val actions: ArrayList<Int> = ArrayList()

        ListUtils.addLocalizedEntry("FromCamera", R.string.FromCamera, items, 0, actions)

        if (hasPhoto) {
            ListUtils.addLocalizedEntry("OpenPic", R.string.OpenPic, items, 1, actions)
        }

        ListUtils.addLocalizedEntry("SelectPic", R.string.SelectPic, items, 2, actions)

        if (hasPhoto) {
            ListUtils.addLocalizedEntry("DeleteHead", R.string.DeleteHead, items, 3, actions)
        }

        // Action 1 opens the current big photo with photoViewerProvider, and action 3 asks
        // MessagesController to delete the user photo.
        builder.setItems(items.toTypedArray<CharSequence>(),
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                val action = actions.get(which)
                when (action) {
                    0 -> photoPicker.openCamera()
                    1 -> if (hasPhoto) {
                        PhotoViewer.getInstance().setParentActivity(f.getParentActivity())
                        PhotoViewer.getInstance().openPhoto(clientUser.photo.photo_big, photoViewerProvider)
                    }

                    2 -> photoPicker.openGallery()
                    3 -> f.getMessagesController().deleteUserPhoto(null)
                }
            })

        val dialog = builder.create()
        f.showDialog(dialog)
    }

    private class DefaultStoryState : StoryController.StoryCallback(false, null)

    /**
     * Replaces the image view's own drawing: super.onDraw is not called, so all drawing goes
     * through StoryController.drawAvatar.
     */
    private inner class AvatarImageView(context: Context) : BackupImageView(context) {
        override fun onDraw(canvas: Canvas) {
            // The ring rectangle starts 2px in at the top left and ends 4px in at the bottom
            // right; a 300px-wide view gives 2 to 296.
            storyRing.avatarRect.set(
                2f,
                2f,
                measuredWidth.toFloat() - 4f,
                measuredHeight.toFloat() - 4f
            )
            // With no bound user the method returns before drawing anything.
            val u: TLRPC.User = user ?: return
            StoryController.drawAvatar(u.id, canvas, this.getImageReceiver(), storyRing)
        }
    }

    /**
     * Callbacks for the four tap targets; onAvatarClick comes from the container's click listener,
     * the rest from onClick.
     */
    interface SelfInfoListener {
        fun onCallClick()
        fun onAvatarClick()
        fun onStatusClick()
        fun onBioClick()
    }

    /**
     * Fills the parts that come from the fuller user record and can run before or after bindUser.
     * A null userFull is accepted, and each value then takes its empty fallback.
     */
    @SuppressLint("SetTextI18n")
    fun updateUserFullInfo(userFull: TLRPC2.UserFull?) {
        FileLog.debug("user full pt is $userFull")
        val country = userFull?.userDetailInfo?.getCountryCode()
        // Falls back to the user inside userFull when bindUser has not run yet.
        val shownUser = user ?: userFull?.user_full?.user
        // The flag icon is shown only for a user with a phone, using the country code from the
        // detail info.
        if (!UserObject.hasPhone(shownUser)) {
            iconView.visibility = GONE
        } else {
            iconView.visibility = VISIBLE
            iconView.setImageDrawable(EmojiUtils.getEmojiDrawable(AndroidUtilities.getFlagEmoji(country)))
        }
        val bio = userFull?.user_full?.about
        // A null or empty about text shows the localised UserBio prompt in its place.
        if (bio == null || bio.length == 0) {
            bioView.text = LocaleController.getString("UserBio", R.string.UserBio)
        } else {
            bioView.text = bio
        }

        // A missing birth date becomes 0L before formatting, and the age string decides which
        // badge form is used.
        val birthday = userFull?.userDetailInfo?.getBirthDate() ?: 0L
        val age = AndroidUtilities.formatAge(birthday)
        val gender = userFull?.userDetailInfo?.getGender()

        // New layout params are built on each call and set on badgeView at the end, with a 2dp
        // left margin only when the flag icon is visible.
        val params = LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT)
        // A gender other than 0 or 1 (null included) together with no age shows the
        // CompletionSelfInfo prompt pill. Any other mix shows the gender icon and age.
        if (gender != 0 &&
            gender != 1 &&
            (age == null || age.isEmpty())
        ) {
            params.leftMargin = if (iconView.visibility == VISIBLE) AndroidUtilities.dp(2f) else 0
            badgeView.setPadding(
                AndroidUtilities.dp(6f),
                AndroidUtilities.dp(3f),
                AndroidUtilities.dp(6f),
                AndroidUtilities.dp(3f)
            )
            val bg = GradientDrawable()
            bg.setColor(-3546113)
            bg.setCornerRadius(AndroidUtilities.dpFloat(20f))
            badgeView.background = bg
            badgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            badgeView.compoundDrawablePadding = 0
            badgeView.text = LocaleController.getString("CompletionSelfInfo", R.string.CompletionSelfInfo)
        } else {
            // 0 is male, 1 is female
            if (gender == 0 || gender == 1) {
                // Inside this branch gender is always 0 or 1, so the 0 drawable is never chosen.
                val drawageId =
                    if (gender == 0) {
                        R.drawable.icon_gender_male
                    } else if (gender == 1) {
                        R.drawable.icon_gender_female
                    } else {
                        0
                    }
                badgeView.setCompoundDrawablesWithIntrinsicBounds(drawageId, 0, 0, 0)
            } else {
                badgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            params.leftMargin = if (iconView.visibility == VISIBLE) AndroidUtilities.dp(2f) else 0
            // Without an age the badge is cleared to no text, padding or background, leaving only
            // a gender icon if there is one. With an age, for example gender 1 and "25", it shows
            // the female icon and "25" on a rounded pill with 3dp padding.
            if (age == null || age.isEmpty()) {
                badgeView.setPadding(0, 0, 0, 0)
                badgeView.text = ""
                badgeView.background = null
            } else {
                val bg = GradientDrawable()
                bg.setColor(-3546113)
                bg.setCornerRadius(AndroidUtilities.dpFloat(20f))
                badgeView.background = bg
                badgeView.setPadding(
                    AndroidUtilities.dp(3f),
                    AndroidUtilities.dp(3f),
                    AndroidUtilities.dp(3f),
                    AndroidUtilities.dp(3f)
                )
                badgeView.compoundDrawablePadding = AndroidUtilities.dp(2f)
                badgeView.text = age
            }
        }
        badgeView.layoutParams = params
    }

    /**
     * Fills the avatar, name, contact line, username and status from user and keeps user for the
     * other methods; call it again whenever the user changes.
     */
    @SuppressLint("SetTextI18n")
    fun bindUser(user: TLRPC.User) {
        this.user = user

        // setInfo runs before setImage, so the placeholder matches this user while the image loads
        // at 100_100.
        imageReceiver.setInfo(user)
        avatarView.setImage(UserObject.getAvatarLocation(user, false), "100_100", imageReceiver)

        val name = UserObject.getDisplayName(user, false)
        // setCompoundDrawables uses the drawable's own bounds, which is why they are set to 20dp
        // first; non-premium users get the end drawable cleared.
        if (user.premium) {
            nameView.compoundDrawablePadding = AndroidUtilities.dp(5f)
            val drawable = ContextCompat.getDrawable(context, R.drawable.icon_setting_sign_vip)
            drawable?.setBounds(0, 0, AndroidUtilities.dp(20f), AndroidUtilities.dp(20f))
            nameView.setCompoundDrawables(null, null, drawable, null)
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        nameView.text = name ?: ""
        val nickname = user.username
        // The username line is always visible: it shows the SetUserName prompt when there is no
        // username, otherwise the name with an @ in front.
        if (nickname.isNullOrEmpty()) {
            usernameView.visibility = VISIBLE
            usernameView.text = LocaleController.getString("SetUserName", R.string.SetUserName)
        } else {
            usernameView.visibility = VISIBLE
            usernameView.text = "@$nickname"
        }
        val phone = user.phone
        // The contact line prefers a phone number, formatted after adding a plus sign, then the
        // email. With neither, it shows the not-bound text only when
        // MessagesController.showPhoneBindHint is set.
        if (UserObject.hasPhone(user)) {
            phoneView.visibility = VISIBLE
            phoneView.text = PhoneFormatter.getInstance().format("+$phone").toString()
        } else {
            val email = user.email
            if (UserObject.hasEmail(user)) {
                phoneView.visibility = VISIBLE
                phoneView.text = email
            } else {
                phoneView.visibility = if (MessagesController.showPhoneBindHint) VISIBLE else GONE
                phoneView.text = LocaleController.getString("NotBindMobileYet", R.string.NotBindMobileYet)
            }
        }

        // The status comes from the selected account, not from any account tied to fragment.
        val status = UserObject.getCustomStatus(UserConfig.selectedAccount, user)

        // Without a custom status, statusView is cleared and hidden.
        statusView.setStatus(status)

        // Without a status the pill is styled as a prompt: 7.5dp side padding, the outlined
        // statusBackground and the tinted add icon.
        if (status == null) {
            statusText.setPadding(AndroidUtilities.dp(7.5f), 0, AndroidUtilities.dp(7.5f), 0)
            statusText.text = LocaleController.getString("Status", R.string.Status)
            statusText.background = statusBackground
            statusText.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null)
        } else {
            // With a status, the account's status text is shown plainly, with no padding, icon or
            // background.
            statusText.setPadding(AndroidUtilities.dp(0f), 0, 0, 0)
            statusText.text = MessagesController.getInstance(UserConfig.selectedAccount).getStatusText(status)
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            statusText.background = null
        }

    }

}
