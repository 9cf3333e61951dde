/*
 * Builds the main screen's action bar and keeps references to its buttons. Every menu id is drawn
 * from AbsActionBarBuilder.ids.nextId() when the builder is constructed. Items then come from one
 * of two routes. The first is addMenuItems followed by customizeActionBar, which fills the
 * dropdowns of moreButton and archiveMenu. The second is the createX methods, which add single
 * items on demand and hand them back. Both routes write into the same button fields, so the latest
 * call wins. Search events from the search item go to the fragment helper stored by setListener.
 * The wallet state decides whether the settings badges show.
 */
package org.normebex.ui.ActionBar.builder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.ProgressDrawable
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.walletInfo

class MainActionBarBuilder(baseFragment_: BaseFragment) : AbsActionBarBuilder(baseFragment_) {
    private val tag2 = "MainActionBarBuilder"

    /**
     * Set once in init from the constructor argument; context, controllers and user config are all
     * reached through it.
     */
    var fragment: BaseFragment? = null

    /**
     * Ids are assigned in the order of these declarations when the builder is constructed, so
     * reordering or inserting a line shifts the values of every later name.
     */
    val searchId = AbsActionBarBuilder.ids.nextId()
    val editId = AbsActionBarBuilder.ids.nextId()
    val dynamicChatId = AbsActionBarBuilder.ids.nextId()
    val mainMenuId = AbsActionBarBuilder.ids.nextId()
    val addContactDropdownId = AbsActionBarBuilder.ids.nextId()
    val addContactsId = AbsActionBarBuilder.ids.nextId()
    val lockId = AbsActionBarBuilder.ids.nextId()
    val moreId = AbsActionBarBuilder.ids.nextId()
    val deleteId = AbsActionBarBuilder.ids.nextId()
    val submenuId = AbsActionBarBuilder.ids.nextId()
    val pinId = AbsActionBarBuilder.ids.nextId()
    val unpinId = AbsActionBarBuilder.ids.nextId()
    val archiveId = AbsActionBarBuilder.ids.nextId()
    val settingsId = AbsActionBarBuilder.ids.nextId()
    val scanId = AbsActionBarBuilder.ids.nextId()
    val settingsAltId = AbsActionBarBuilder.ids.nextId()
    val muteId = AbsActionBarBuilder.ids.nextId()
    val unmuteId = AbsActionBarBuilder.ids.nextId()
    val editMenuId = AbsActionBarBuilder.ids.nextId()
    val searchMenuId = AbsActionBarBuilder.ids.nextId()
    val addContactChatId = AbsActionBarBuilder.ids.nextId()
    val newGroupId = AbsActionBarBuilder.ids.nextId()
    val newChannelId = AbsActionBarBuilder.ids.nextId()
    val newSecretChatId = AbsActionBarBuilder.ids.nextId()
    /**
     * Unlike its neighbours this id is a var, so it can be reassigned after construction;
     * getCollectQrId and both sub-item registrations read whatever value it holds at that moment.
     */
    var collectionCodeId = AbsActionBarBuilder.ids.nextId()
    val scanMenuId = AbsActionBarBuilder.ids.nextId()
    val archiveMenuId = AbsActionBarBuilder.ids.nextId()
    val clearHistoryId = AbsActionBarBuilder.ids.nextId()
    val unarchiveId = AbsActionBarBuilder.ids.nextId()
    val clearHistoryCacheId = AbsActionBarBuilder.ids.nextId()
    val setUnreadId = AbsActionBarBuilder.ids.nextId()
    val setReadId = AbsActionBarBuilder.ids.nextId()
    val leaveMegaMenuId = AbsActionBarBuilder.ids.nextId()
    val leaveChannelMenuId = AbsActionBarBuilder.ids.nextId()

    // Ids of the items MainActivity_V2 creates through the createX methods, and of the sub-items
    // of the plus menu (moreId). Where the screen's name stands for an item above, its getter
    // further down returns that id.
    val titleMenuId = AbsActionBarBuilder.ids.nextId()
    val contactsMenuId = AbsActionBarBuilder.ids.nextId()
    val walletMenuId = AbsActionBarBuilder.ids.nextId()
    val attachMenuId = AbsActionBarBuilder.ids.nextId()
    val detachMenuId = AbsActionBarBuilder.ids.nextId()
    val qrMenuId = AbsActionBarBuilder.ids.nextId()
    val readActionId = AbsActionBarBuilder.ids.nextId()
    val hideActionId = AbsActionBarBuilder.ids.nextId()
    val readAllId = AbsActionBarBuilder.ids.nextId()
    val groupMenuId = AbsActionBarBuilder.ids.nextId()
    val privateMenuId = AbsActionBarBuilder.ids.nextId()
    val broadcastId = AbsActionBarBuilder.ids.nextId()
    val contactsListId = AbsActionBarBuilder.ids.nextId()
    /**
     * These five ids are private, so callers reach their items only through the ActionBarMenuItem
     * the matching create method returns.
     */
    private val chatFilterId = AbsActionBarBuilder.ids.nextId()
    private val chatSelectId = AbsActionBarBuilder.ids.nextId()
    private val chatOptionId = AbsActionBarBuilder.ids.nextId()
    private val addFriendId = AbsActionBarBuilder.ids.nextId()
    private val guideId = AbsActionBarBuilder.ids.nextId()

    /**
     * Each button field stays null until addMenuItems or a createX method assigns it. Several
     * fields are written by both routes, and the later call replaces the earlier reference.
     */
    var backButton:ActionBarMenuItem? = null

    var addContactsButton:ActionBarMenuItem? = null
    var lockButton:ActionBarMenuItem? = null
    var dropdownAddContactButton:ActionBarMenuItem? = null
    var searchButton:ActionBarMenuItem? = null
    var editButton:ActionBarMenuItem? = null
    var dynamicChatButton:ActionBarMenuItem? = null
    var editMenuButton:ActionBarMenuItem? = null
    var moreButton:ActionBarMenuItem? = null
    var deleteButton:ActionBarMenuItem? = null
    var muteButton:ActionBarMenuItem? = null
    var unmuteButton:ActionBarMenuItem? = null
    var pinButton:ActionBarMenuItem? = null
    var unpinButton:ActionBarMenuItem? = null
    var archiveMenu:ActionBarMenuItem? = null
    var archiveButton:ActionBarMenuItem? = null
    var settingsButton:ActionBarMenuItem? = null
    var scanButton:ActionBarMenuItem? = null
    var settingsAltButton:ActionBarMenuItem? = null
    /**
     * Assigned only by createWalletSettingsItem; updateWalletTitle skips it while it is still
     * null.
     */
    var walletSettingsButton:ActionBarMenuItem? = null

    /**
     * Written only by applySelectionMode and read by isInSelectionMode; the flag itself doesn't
     * touch any menu item.
     */
    private var inSelectionMode = false

    init {
        fragment = baseFragment_
    }


    /**
     * Puts back, lock and edit on the secondary menu and everything else on the main menu, in this
     * order. Items that depend on a chat selection (pin, unpin, delete, archive menu, archive
     * button) start GONE for the screen to reveal later.
     */
    override fun addMenuItems() {
        backButton = getActionMenu()?.addItem(getNoId())
        val lockIcon = R.drawable.icon_chat_nav_lock
        // The chain is null when the fragment or its context is missing, and the !! on the next
        // line then throws.
        val lockIconColor = fragment?.getContext()?.resources?.getColor(R.color.colorbbbbbb)
        lockButton = getSecondaryActionMenu()?.addItem(lockId, lockIcon, lockIconColor!!)


        editButton =getSecondaryActionMenu()?.addTextItem(editId, LocaleController.getString("Edit", R.string.Edit))
        // Only the start padding is set, 16dp converted to pixels; the other three sides are
        // zeroed.
        editButton?.setPadding(AndroidUtilities.dp(16f), 0, 0, 0)

        // Reapplies the color already passed to addItem above.
        lockButton?.setIconColor(fragment?.getContext()?.resources?.getColor(R.color.colorbbbbbb)!!)

        // From here getActionMenu()!! throws if the menu is absent, unlike the ?. call used for
        // backButton.
        searchButton = getActionMenu()!!.addItem(searchId, R.drawable.icon_nav_search, Theme.getColor("actionBarIcon")).setIsSearchField(true)

        searchButton?.setIconColor(Theme.getColor("actionBarIcon"))
        // The search item is shown only while isMenuEnabled() is false.
        searchButton?.visibility = if (isMenuEnabled()) View.GONE else View.VISIBLE
        searchButton?.getSearchTextView()?.hint = LocaleController.getString("SearchByUsernameAndNick", R.string.SearchByUsernameAndNick)

        // Each callback is forwarded to the helper stored by setListener; when getFragmentHelper()
        // returns null the safe call drops the event.
        searchButton?.setItemListener(object : ActionBarMenuItem.ActionBarItemListener {
            // Collapsing the search field is never vetoed.
            override fun canCollapseSearch(): Boolean {
                return true
            }

            override fun onSearchExpand() {
                getFragmentHelper()?.onSearchExpand()
            }


            override fun onSearchCollapse() {
                getFragmentHelper()?.onSearchCollapse()
            }

            override fun onSearchPressed() {
                getFragmentHelper()?.onSearchPressed()
            }

            override fun onSearchCleared() {
                getFragmentHelper()?.onSearchCleared()
            }

            override fun onTextChanged(text: EditText?) {
                // The EditText may be null and is passed on unchanged.
                getFragmentHelper()?.onSearchTextChanged(text = text)
            }


        })


        dropdownAddContactButton = getActionMenu()!!.addItem(addContactDropdownId, R.drawable.icon_dropdown_addcontact)
        dynamicChatButton = getActionMenu()!!.addItem(dynamicChatId, R.drawable.icon_nav_chat_dynamic)

        moreButton = getActionMenu()!!.addItem(moreId, R.drawable.icon_nav_more)
        moreButton?.setClickAnimationEnabled(false)

        editMenuButton = getActionMenu()!!.addTextItem(editMenuId, LocaleController.getString(R.string.Edit))

        addContactsButton = getActionMenu()!!.addItem(addContactsId, R.drawable.icon_nav_addcontacts)

        setCustomView(ProgressDrawable())

        pinButton = getActionMenu()!!.addItem(pinId, R.drawable.icon_chat_press_pin)
        unpinButton = getActionMenu()!!.addItem(unpinId, R.drawable.icon_chat_press_unpin)
        pinButton?.visibility = View.GONE
        unpinButton?.visibility = View.GONE

        // Unlike pin and unpin, mute and unmute keep their default visibility here.
        muteButton = getActionMenu()!!.addItem(muteId, R.drawable.icon_chat_press_mute)
        unmuteButton = getActionMenu()!!.addItem(unmuteId, R.drawable.icon_chat_press_unmute)

        deleteButton = getActionMenu()!!.addItem(deleteId, R.drawable.icon_chat_press_delete)
        // Without a context the color falls back to 0, which is fully transparent, rather than
        // throwing as the lock color chain does.
        deleteButton?.setIconColor(getContext()?.resources?.getColor(R.color.colorff3b30) ?: 0)

        deleteButton?.visibility = View.GONE

        // Shares the more icon with moreButton but has its own submenuId; its dropdown entries are
        // added in customizeActionBar.
        archiveMenu = getActionMenu()!!.addItem(submenuId, R.drawable.icon_nav_more)
        archiveMenu?.visibility = View.GONE

        archiveButton = getActionMenu()!!.addItem(archiveId, R.drawable.btn_archive_display)
        archiveButton?.setIconColor(Theme.getColor("actionBarIcon"))
        archiveButton?.visibility = View.GONE

        // From here the safe call is used again, so these three fields stay null instead of
        // throwing when the menu is absent.
        settingsButton = getActionMenu()?.addItem(settingsId, R.drawable.icon_nav_setting)
        settingsButton?.setHighlightEnabled(true)
        // Forces opaque white instead of the theme's actionBarIcon color used for the other icons.
        settingsButton?.setIconColor(Color.parseColor("#FFFFFFFF"))

        settingsAltButton = getActionMenu()?.addItem(settingsAltId, R.drawable.icon_nav_setting)

        scanButton = getActionMenu()?.addItem(scanId, R.drawable.icon_nav_scan)

    }

    /**
     * Fills the two dropdowns built by addMenuItems. moreButton and archiveMenu are dereferenced
     * with !!, so this throws unless archiveMenu was created there first. The Theme drawables are
     * shared static objects, so the filters set here apply wherever else they are drawn.
     */
    override fun customizeActionBar() {

        // SRC_IN keeps only the icon's alpha and paints every visible pixel in the submenu item
        // color.
        Theme.addContactChatDrawable.setColorFilter(
            Theme.getColor(
                "actionBarDefaultSubmenuItem"
            ), PorterDuff.Mode.SRC_IN
        )
        moreButton!!.addSubItem(
            addContactChatId, Theme.addContactChatDrawable,
            LocaleController.getString(
                "AddContactChat", R.string.AddContactChat
            )
        )

        Theme.newGroupDrawable.setColorFilter(
            Theme.getColor(
                "actionBarDefaultSubmenuItem"
            ), PorterDuff.Mode.SRC_IN
        )
        moreButton!!.addSubItem(
            newGroupId, Theme.newGroupDrawable,
            LocaleController.getString(
                "NewGroup", R.string.NewGroup
            )
        )

        Theme.newChannelDrawable.setColorFilter(
            Theme.getColor(
                "actionBarDefaultSubmenuItem"
            ), PorterDuff.Mode.SRC_IN
        )
        moreButton!!.addSubItem(
            newChannelId, Theme.newChannelDrawable,
            LocaleController.getString(
                "NewChannel", R.string.NewChannel
            )
        )

        Theme.newSecretChatDrawable.setColorFilter(
            Theme.getColor(
                "actionBarDefaultSubmenuItem"
            ), PorterDuff.Mode.SRC_IN
        )
        moreButton!!.addSubItem(
            newSecretChatId, Theme.newSecretChatDrawable,
            LocaleController.getString(
                "NewSecretChat", R.string.NewSecretChat
            )
        )

        Theme.collectionCodeDrawable.setColorFilter(Theme.getColor("actionBarDefaultSubmenuItem"), PorterDuff.Mode.SRC_IN)
        moreButton!!.addSubItem(collectionCodeId, Theme.collectionCodeDrawable, LocaleController.getString("CollectionCode", R.string.CollectionCode))

        Theme.scanDrawable.setColorFilter(Theme.getColor("actionBarDefaultSubmenuItem"), PorterDuff.Mode.SRC_IN)
        moreButton!!.addSubItem(scanMenuId, Theme.scanDrawable, LocaleController.getString("Scan", R.string.Scan))

        // MULTIPLY multiplies each icon channel by the theme color. A white pixel (1.0) takes the
        // color exactly, while darker pixels stay proportionally darker.
        Theme.archiveDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(archiveMenuId, Theme.archiveDrawable, LocaleController.getString("Archive", R.string.Archive))

        Theme.unarchiveDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(unarchiveId, Theme.unarchiveDrawable, LocaleController.getString("Unarchive", R.string.Unarchive))

        Theme.readDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(setReadId, Theme.readDrawable, LocaleController.getString("SetToRead", R.string.SetToRead))

        Theme.unreadDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(setUnreadId, Theme.unreadDrawable, LocaleController.getString("SetToUnread", R.string.SetToUnread))

        Theme.clearHistoryDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(clearHistoryId, Theme.clearHistoryDrawable, LocaleController.getString("ClearHistory", R.string.ClearHistory))

        Theme.clearCacheDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        archiveMenu!!.addSubItem(clearHistoryCacheId, Theme.clearCacheDrawable, LocaleController.getString("ClearHistoryCache", R.string.ClearHistoryCache))

        // The same red resource fills both setItemColor arguments, and both fall back to 0 without
        // a context. Theme.leaveDrawable gets no color filter here.
        archiveMenu!!.addSubItem(
            leaveMegaMenuId,
            Theme.leaveDrawable,
            LocaleController.getString("LeaveMegaMenu", R.string.LeaveMegaMenu)
        ).setItemColor(
            getContext()?.resources?.getColor(R.color.colorff3b30) ?: 0,
            getContext()?.resources?.getColor(R.color.colorff3b30) ?: 0
        )

        // Reuses Theme.leaveDrawable and the same red as the leave-group entry; only the id and
        // label differ.
        archiveMenu!!.addSubItem(
            leaveChannelMenuId,
            Theme.leaveDrawable,
            LocaleController.getString("LeaveChannelMenu", R.string.LeaveChannelMenu)
        ).setItemColor(
            getContext()?.resources?.getColor(R.color.colorff3b30) ?: 0,
            getContext()?.resources?.getColor(R.color.colorff3b30) ?: 0
        )

    }

    /**
     * The listener becomes the fragment helper that the search callbacks in addMenuItems forward
     * to.
     */
    override fun setListener(listener: ActionBarListener) {
        setFragmentHelper(listener)
    }

    /**
     * Looks up the account's own user by its client user id and makes it the subtitle source; a
     * missing fragment passes null.
     */
    fun updateSubtitleSource() {
        setSubtitleSource(fragment?.getMessagesController()?.getUser(fragment?.getUserConfig()?.getClientUserId()))
    }

    // The settings badge is shown only while the wallet is enabled and its password state is 1.
    fun updateSettingsButton() {
        settingsButton?.setBadgeVisible(
            !MessagesController.getInstance(UserConfig.selectedAccount).walletDisabled && walletInfo.password_state == 1
        )

    }

    /**
     * Both branches pass false, but a configured chat lock goes through updateMenuItemVisibility,
     * while no lock goes through updateMenuItemById.
     */
    fun updateLockState() {
        if (UserConfig.hasChatLock()) {
            updateMenuItemVisibility(lockId, false)
        } else {
            updateMenuItemById(lockId, false)
        }

    }

    fun resetLockItem() {
        // Repeats the no-lock branch of updateLockState without checking UserConfig.hasChatLock().
        updateMenuItemById(lockId, false)
    }


    fun setSelectionMode(enabled: Boolean) {
        // showBack takes its default of false, so leaving selection mode also clears the back
        // icon.
        applySelectionMode(enabled)
    }

    // The back icon is shown in selection mode or when explicitly requested.
    fun applySelectionMode(enabled: Boolean, showBack: Boolean = false) {
        // Example: applySelectionMode(false, true) shows the back icon but keeps the title and
        // subtitle visible and the overflow hidden. applySelectionMode(true) hides title and
        // subtitle and shows the overflow and back icon.
        inSelectionMode = enabled
        setOverflowVisible(enabled)
        setIconResource(if (showBack || enabled) R.drawable.ic_ab_back else 0)
        setTitleVisible(!enabled)
        setSubtitleVisible(!enabled)
    }

    fun isInSelectionMode() = inSelectionMode

    fun getLockMenuId() = lockId
    fun getSettingsMenuId() = settingsId
    fun getMoreMenuId() = moreId
    /**
     * getMoreMenuId and getAddMenuId both return moreId, so the two names can't be told apart by
     * id.
     */
    fun getAddMenuId() = moreId
    fun getChatMenuId() = dynamicChatId
    fun getCollectQrId() = collectionCodeId
    fun getAddContactId() = addContactChatId
    fun getCreateGroupId() = newGroupId
    fun getClearCacheId() = clearHistoryCacheId

    // The createX methods add one item each to the right menu and hand it back, so the screen can
    // set its click listener. They need the action bar in place (getActionMenu()!! throws without).
    fun createQrItem(): ActionBarMenuItem = getActionMenu()!!.addItem(qrMenuId, R.drawable.icon_setting_qr_code)

    /**
     * Puts the lock on the main menu, whereas addMenuItems used the secondary menu. The color is
     * applied only when a context exists, so a missing context leaves the default color instead of
     * throwing.
     */
    fun createLockItem(): ActionBarMenuItem {
        lockButton = getActionMenu()!!.addItem(lockId, R.drawable.icon_chat_nav_lock)
        getContext()?.let { lockButton!!.setIconColor(it.resources.getColor(R.color.colorbbbbbb)) }
        return lockButton!!
    }

    fun createAddContactItem(): ActionBarMenuItem {
        addContactsButton = getActionMenu()!!.addItem(addContactsId, R.drawable.icon_nav_addcontacts)
        return addContactsButton!!
    }

    fun createContactsItem(): ActionBarMenuItem = getActionMenu()!!.addItem(contactsMenuId, R.drawable.icon_nav_search)

    /**
     * The plus menu holds the create entries and the chat-selection actions; the screen shows and
     * hides the sub-items by page and selection.
     */
    fun createPlusMenuItem(): ActionBarMenuItem {
        // Uses the add icon under moreId and attaches no color filters, so each drawable shows
        // whatever filter customizeActionBar last set on it, if any. Sub-items given 0 get no
        // drawable.
        moreButton = getActionMenu()!!.addItem(moreId, R.drawable.icon_nav_add)
        val item = moreButton!!
        item.addSubItem(addContactChatId, Theme.addContactChatDrawable, LocaleController.getString("AddContactChat", R.string.AddContactChat))
        item.addSubItem(collectionCodeId, Theme.collectionCodeDrawable, LocaleController.getString("CollectionCode", R.string.CollectionCode))
        // The New Channel label sits under broadcastId, not newChannelId, so a click handler must
        // match broadcastId for this entry.
        item.addSubItem(broadcastId, Theme.newChannelDrawable, LocaleController.getString("NewChannel", R.string.NewChannel))
        item.addSubItem(newGroupId, Theme.newGroupDrawable, LocaleController.getString("NewGroup", R.string.NewGroup))
        // scanId is the same id addMenuItems gives the scan button, so an event with this id may
        // come from either item.
        item.addSubItem(scanId, Theme.scanDrawable, LocaleController.getString("Scan", R.string.Scan))
        item.addSubItem(contactsListId, 0, LocaleController.getString("Contacts", R.string.Contacts))
        item.addSubItem(readActionId, Theme.markReadDrawable, LocaleController.getString("MarkAsRead", R.string.MarkAsRead))
        item.addSubItem(hideActionId, 0, LocaleController.getString("HideChat", R.string.HideChat))
        item.addSubItem(clearHistoryCacheId, Theme.clearCacheDrawable, LocaleController.getString("ClearHistoryCache", R.string.ClearHistoryCache))
        item.addSubItem(readAllId, Theme.readDrawable, LocaleController.getString("ReadAll", R.string.ReadAll))
        // setReadId and setUnreadId also label archiveMenu entries in customizeActionBar, so one
        // id can arrive from either dropdown.
        item.addSubItem(setReadId, Theme.readDrawable, LocaleController.getString("SetToRead", R.string.SetToRead))
        item.addSubItem(setUnreadId, Theme.unreadDrawable, LocaleController.getString("SetToUnread", R.string.SetToUnread))
        item.addSubItem(groupMenuId, 0, LocaleController.getString("GroupChats", R.string.GroupChats))
        item.addSubItem(privateMenuId, 0, LocaleController.getString("PrivateChats", R.string.PrivateChats))
        return item
    }

    fun createChatEditItem(): ActionBarMenuItem {
        editMenuButton = getActionMenu()!!.addTextItem(editMenuId, LocaleController.getString("Edit", R.string.Edit))
        return editMenuButton!!
    }

    fun createChatFilterItem(): ActionBarMenuItem = getActionMenu()!!.addItem(chatFilterId, R.drawable.img_tag_choosetag)

    fun createChatSelectItem(): ActionBarMenuItem = getActionMenu()!!.addItem(chatSelectId, R.drawable.btn_select)

    fun createAddFriendItem(): ActionBarMenuItem = getActionMenu()!!.addItem(addFriendId, R.drawable.icon_contact_addfriend)

    fun createGuideItem(): ActionBarMenuItem = getActionMenu()!!.addItem(guideId, R.drawable.icon_guide_pt_1)

    fun createSearchItem(): ActionBarMenuItem {
        // Uses searchMenuId rather than searchId, and neither calls setIsSearchField nor attaches
        // the search listener, so none of the search callbacks reach the fragment helper for this
        // item.
        searchButton = getActionMenu()!!.addItem(searchMenuId, R.drawable.icon_nav_search, Theme.getColor("actionBarIcon"))
        return searchButton!!
    }

    fun createSettingsEntryItem(): ActionBarMenuItem {
        // Enables the highlight as addMenuItems does but skips the white tint.
        settingsButton = getActionMenu()!!.addItem(settingsId, R.drawable.icon_nav_setting)
        settingsButton!!.setHighlightEnabled(true)
        return settingsButton!!
    }

    fun createChatOptionItem(): ActionBarMenuItem = getActionMenu()!!.addItem(chatOptionId, R.drawable.icon_nav_more)

    fun createChatMoreItem(): ActionBarMenuItem {
        // Writes the same field and id as addMenuItems, so calling both leaves the field pointing
        // at the newer item.
        dynamicChatButton = getActionMenu()!!.addItem(dynamicChatId, R.drawable.icon_nav_chat_dynamic)
        return dynamicChatButton!!
    }

    fun createOrientationItem(): ActionBarMenuItem = getActionMenu()!!.addItem(detachMenuId, R.drawable.icon_discover_applet)

    fun createArchiveItem(): ActionBarMenuItem {
        // The third argument colors the icon with the theme's actionBarIcon, matching the tint
        // addMenuItems applies afterwards.
        archiveButton = getActionMenu()!!.addItem(archiveId, R.drawable.btn_archive_display, Theme.getColor("actionBarIcon"))
        return archiveButton!!
    }

    fun createWalletSettingsItem(): ActionBarMenuItem {
        // Same icon as the settings item but under walletMenuId, so clicks on it are told apart
        // from settings by id.
        walletSettingsButton = getActionMenu()!!.addItem(walletMenuId, R.drawable.icon_nav_setting)
        return walletSettingsButton!!
    }

    fun createDiscoveryItem(): ActionBarMenuItem = getActionMenu()!!.addItem(attachMenuId, R.drawable.icon_discover_more)

    fun createScanItem(): ActionBarMenuItem {
        // Stores into scanButton but under scanMenuId, the id of the scan entry customizeActionBar
        // adds under moreButton, not the scanId used by addMenuItems.
        scanButton = getActionMenu()!!.addItem(scanMenuId, R.drawable.icon_nav_scan)
        return scanButton!!
    }

    /** Every item of the right menu whose id is not listed is hidden; the listed ones keep their state. */
    fun hideOtherItems(ids: ArrayList<Int>, visible: Boolean) {
        // Example: for ids [searchMenuId, moreId] every other item becomes GONE. The loop never
        // makes anything visible, so restoring needs setMenuVisible(true) or each item's own
        // visibility call.
        getActionMenu()?.getItems()?.forEach { (id, item) ->
            if (!ids.contains(id)) {
                item?.getButton()?.visibility = View.GONE
            }
        }
    }

    fun setMenuVisible(visible: Boolean) {
        // Delegates to the base class's show-all or hide-all for the whole menu.
        if (visible) showAllMenuItems() else hideAllMenuItems()
    }

    /**
     * Reports false when no action bar is attached.
     */
    fun isSearchMode(): Boolean = getActionBar()?.isSearchMode() ?: false

    /** Brings the lock item, the settings badge and the title spacing up to date. */
    fun refresh() {
        // The lock item, then the settings badge, then a scheduled title width pass, which may
        // depend on the items just changed.
        updateLockState()
        updateSettingsButton()
        scheduleTitleWidthUpdate()
    }

    /** 0 clears the icon beside the title. */
    fun setTitleIcon(resId: Int) {
        // A non-zero id is resolved through the action bar's own context; with no action bar
        // nothing happens.
        getActionBar()?.setCenterDrawable(if (resId == 0) null else getActionBar()?.context?.getDrawable(resId))
    }

    /** The wallet state changed: the settings items carry the badge under the same rule. */
    fun updateWalletTitle() {
        updateSettingsButton()
        // Applies the rule from updateSettingsButton to the wallet settings item as well. Example:
        // walletDisabled false with password_state 1 shows both badges, and any other
        // password_state hides both.
        walletSettingsButton?.setBadgeVisible(
            !MessagesController.getInstance(UserConfig.selectedAccount).walletDisabled && walletInfo.password_state == 1
        )
    }

}
