/*
 * Builds a fragment's action bar and then shows or hides its menu buttons and their sub-items by
 * id. The constructor takes the context, the bar and both menus from the fragment. buildActionBar
 * creates a bar if none was found, empties the right menu, runs the addMenuItems and
 * customizeActionBar hooks, installs one click listener that offers each id to both menus, and
 * queues a title-margin update. The visibility helpers read the menus' item maps each time they
 * are called, so they act on whatever menus buildActionBar, setActionMenu or
 * setSecondaryActionMenu last stored. The companion keeps an id counter shared by all instances,
 * and -1 as the id that skips the menu-enabled check.
 */
package org.normebex.ui.ActionBar.builder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.messenger.AndroidUtilities
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarMenu
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.ProgressDrawable

/**
 * On every call, buildActionBar runs addMenuItems and then customizeActionBar, so a subclass adds
 * its items before it adjusts the bar.
 */
abstract class AbsActionBarBuilder(baseFragment_: BaseFragment) : MediaFilter {

    private val tag = "AbsActionBarBuilder"

    /**
     * Kept after construction to reach the fragment's action bar, parent activity and user config.
     */
    private var baseFragment: BaseFragment? = baseFragment_

    /**
     * Starts as the parent activity's base context, or null when the fragment has no activity yet;
     * setContext replaces it.
     */
    private var context: Context? = null
    private var actionBar: ActionBarView? = null
    private var customView: ProgressDrawable? = null
    private var fragmentHelper: ActionBarListener? = null
    /**
     * Right menu: buildActionBar clears it, and most visibility helpers act on it.
     */
    private var actionMenu: ActionBarMenu? = null
    /**
     * Left menu: only click dispatch and the updateSecondary helpers touch it.
     */
    private var secondaryActionMenu: ActionBarMenu? = null

    init {
        context = baseFragment_.getParentActivity()?.baseContext

        // Null when the fragment has no bar yet; buildActionBar then asks the fragment to create
        // one.
        actionBar = baseFragment?.getActionBar()

        // Both flags are set only on a bar found here, not on one that buildActionBar creates
        // later.
        actionBar?.setAnimationsEnabled(true)
        actionBar?.setAllowTitleUpdates(true)
        // The right menu is the primary menu and the left one the secondary. Both are taken from
        // the bar at construction, or from the bar buildActionBar creates when there was none.
        actionMenu = actionBar?.getRightMenu()
        secondaryActionMenu = actionBar?.getLeftMenu()
    }

    // The item with the "no id" value always fires; other items only fire while isMenuEnabled() is false.
    private fun dispatchMenuClick(menu: ActionBarMenu?, id: Int) {
        // The id is looked up in this menu's item map, so a menu without that id ignores the
        // click. The cast below throws ClassCastException if a stored item is not a
        // MenuItemHelper.
        if (menu?.getItems() != null && menu.getItems()?.get(id) != null) {
            val item = menu.getItems()?.get(id) as MenuItemHelper
            if (item.getClickListener() != null) {

                // For example, with isMenuEnabled() true, an item with id -1 still runs its
                // listener while an item with id 3 does nothing.
                if (id == noId) {
                    item.getClickListener()?.onClick(item.getButton())
                } else if (!isMenuEnabled()) {
                    item.getClickListener()?.onClick(item.getButton())
                }
            }
        }
    }

    /**
     * With visible true, every right-menu button is shown first, and then each button whose id is
     * in ids is hidden. For ids [2] only button 2 ends GONE. With visible false the first pass is
     * skipped, so buttons not in ids keep their current state.
     */
    fun updateMenuVisibility(ids: ArrayList<Int>, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in actionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.VISIBLE
                    }
                }
            }
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && ids.contains(action)) {
                    item.getButton()?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sub-views are matched by their view tag, not by sub-item id. The return inside the inline
     * forEach is a non-local return from this method, so only the first sub-view whose tag equals
     * id is hidden.
     */
    fun setSubMenuItemVisibility(parentItem: Int, id: Int, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            val item = actionMenu?.getItems()?.get(parentItem)
            val subItem = item?.getButton()
            if (subItem != null && subItem.getSubItemIds() != null) {

                if (visible) {
                    subItem.getSubItemIds()?.forEach { id ->
                        val view = subItem.getSubItem(id)
                        view?.visibility = View.VISIBLE
                    }
                }

                // The first loop's lambda parameter shadows id, but this loop compares against the
                // method's own id argument.
                subItem.getSubItemIds()?.forEach { subId ->
                    val view = subItem.getSubItem(subId)
                    view?.let { subView ->
                        if (subView.tag != null && id == (subView.tag as Int)) {
                            subView.visibility = View.GONE
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * The second pass sets every existing sub-view: GONE if its id is in ids, VISIBLE otherwise.
     * For ids [4], sub-item 4 is hidden and all others are shown, whether visible is true or
     * false.
     */
    fun setSubMenuVisibilityExcept(
        parentItem: Int,
        ids: ArrayList<Int>,
        visible: Boolean
    ) {
        if (actionMenu?.getItems() != null) {
            val item = actionMenu?.getItems()?.get(parentItem)
            val subItem = item?.getButton()
            if (subItem != null && subItem.getSubItemIds() != null) {

                if (visible) {
                    subItem.getSubItemIds()?.forEach { id ->
                        val view = subItem.getSubItem(id)
                        view?.visibility = View.VISIBLE
                    }
                }

                subItem.getSubItemIds()?.forEach { id ->
                    val view = subItem.getSubItem(id)
                    view?.let {
                        if (ids.contains(id)) {
                            view.visibility = View.GONE
                        } else {
                            view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to true when there is no fragment or user config; in dispatchMenuClick that
     * blocks every item except the one with id -1.
     */
    fun isMenuEnabled(): Boolean {
        return baseFragment?.getUserConfig()?.isEnabled() ?: true
    }

    fun buildActionBar(): ActionBarView {
        if (actionBar == null) {
            // createActionBar receives the parent activity, which may be null here.
            actionBar = baseFragment?.createActionBar(baseFragment?.getParentActivity())
            // The elvis keeps a menu set earlier through setActionMenu instead of taking the new
            // bar's right menu.
            actionMenu = actionMenu ?: actionBar?.getRightMenu()
            secondaryActionMenu = secondaryActionMenu ?: actionBar?.getLeftMenu()
        }
        // Runs on every build, before addMenuItems fills the right menu again; the left menu is
        // not cleared here.
        actionMenu?.clearItems()

        addMenuItems()
        customizeActionBar()


        // apply header click events
        actionBar?.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            // Each id goes to both menus in turn, so an id present in both runs two listeners.
            override fun onMenuItemClick(id: Int) {
                dispatchMenuClick(actionMenu, id)
                dispatchMenuClick(secondaryActionMenu, id)
            }
        })

        // Runs after customizeActionBar, so it reads the title text set there.
        scheduleTitleWidthUpdate()

        // Throws NullPointerException if there was no bar and the fragment was null or
        // createActionBar returned null.
        return actionBar!!
    }

    /**
     * Replaces only the bar; the stored menus still belong to the previous bar. buildActionBar
     * creates a new bar only when this is null.
     */
    fun setActionBar(actionBar: ActionBarView?) {
        this.actionBar = actionBar
    }

    fun setHomeAsUpEnabled(isEnabled: Boolean) {

    }

    /**
     * Throws NullPointerException if no bar has been found, built or set.
     */
    fun setLogoDrawable(drawable: Drawable?) {
        actionBar!!.setBackDrawable(drawable)
    }

    /**
     * Works like setLogoDrawable but takes a ProgressDrawable; it also throws when the bar is
     * null.
     */
    fun setLogoView(drawable: ProgressDrawable?) {
        actionBar!!.setBackDrawable(drawable)
    }

    fun setIconResource(resId: Int) {
        actionBar?.setBackIconResource(resId)
    }

    fun setSubtitleSource(user: TLRPC.User?) {
        actionBar?.setUserAvatar(user, true)
    }

    fun setTitle(title: String) {
        actionBar?.setCenterTitle(title)
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setCustomView(customView: ProgressDrawable?) {
        this.customView = customView
    }

    fun setFragmentHelper(fragmentHelper: ActionBarListener?) {
        this.fragmentHelper = fragmentHelper
    }

    fun setActionMenu(actionMenu: ActionBarMenu?) {
        this.actionMenu = actionMenu
    }

    fun setSecondaryActionMenu(secondaryActionMenu: ActionBarMenu?) {
        this.secondaryActionMenu = secondaryActionMenu
    }

    /**
     * With visible true, every right-menu button is hidden first, and then the button with itemId
     * gets the given visibility constant. For example, itemId 5, View.VISIBLE and visible true
     * leave only button 5 showing. With visible false, only button 5 changes.
     */
    fun setMenuItemVisibility(itemId: Int, visibility: Int, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in actionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.GONE
                    }
                }
            }
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && action != null && itemId == action) {
                    item.getButton()?.visibility = visibility
                }
            }
        }
    }

    fun setSubtitle(title: String) {
        actionBar?.setTitleWithPasscode(title, true)
    }

    fun setBackClickListener(onClickListener: View.OnClickListener) {
        actionBar?.setTitleClickListener(onClickListener)
    }

    /**
     * Acts on the bar's back button.
     */
    fun setOverflowVisible(visible: Boolean) {
        val button = actionBar?.getBackButton()

        button?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setShadowEnabled(isEnabled: Boolean) {

    }

    /**
     * Acts on the bar's center text.
     */
    fun setTitleVisible(visible: Boolean) {
        val title = actionBar?.getCenterText()
        title?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Acts on the bar's title view, which is a different view from the center text used by
     * setTitleVisible.
     */
    fun setSubtitleVisible(visible: Boolean) {
        val titleView = actionBar?.getTitleView()
        titleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Places the title margin right after the centered text once it has been laid out.
    fun scheduleTitleWidthUpdate() {
        AndroidUtilities.runOnUIThread {
            // Five density-independent pixels, converted to pixels for this screen.
            val spacing = AndroidUtilities.dp(5.0f)
            val titlePaint = actionBar?.getCenterTextView()?.getPaint()
            val titleText = actionBar?.getCenterTextView()?.getText()
            // Width of the current text in the text view's own paint, or 0 when there is no view;
            // missing text is measured as empty.
            val titleWidth = titlePaint?.measureText((titleText ?: "").toString()) ?: 0f
            // The text view's left edge within its parent, which is 0 until layout has placed it.
            val logoEnd = actionBar?.getCenterTextView()?.left ?: 0
            // For example, left 40, text width 120.6 and spacing 10 give 170.6, which toInt
            // truncates to 170.
            actionBar?.setTitleMarginLeft((logoEnd + titleWidth + spacing).toInt())

            // requestLayout makes the new margin take effect, and invalidate redraws the bar.
            actionBar?.requestLayout()
            actionBar?.invalidate()
        }
    }

    /**
     * Only the buttons change; any sub-items inside them keep their own visibility.
     */
    fun showAllMenuItems() {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null) {
                    item.getButton()?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only the buttons change; their sub-items keep their own state.
     */
    fun hideAllMenuItems() {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null) {
                    item.getButton()?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * In the left menu, with visible true every button is hidden first, and then each button whose
     * id is in ids is shown. Unlike updateMenuVisibility, ids here lists the buttons made visible.
     * For ids [1, 3] only buttons 1 and 3 show.
     */
    fun updateSecondaryMenuVisibility(ids: ArrayList<Int>, visible: Boolean) {
        if (secondaryActionMenu?.getItems() != null) {
            secondaryActionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in secondaryActionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.GONE
                    }
                }
            }
            for ((action, item) in secondaryActionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && ids.contains(action)) {
                    item.getButton()?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * With visible true, only the button with itemId stays visible, because all buttons are hidden
     * first. With visible false, that button is shown and the others are left unchanged.
     */
    fun updateMenuItemVisibility(itemId: Int, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in actionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.GONE
                    }
                }
            }
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && action != null && itemId == action) {
                    item.getButton()?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Same pattern as updateMenuItemVisibility but for a list: with ids [2, 6] and visible true,
     * only buttons 2 and 6 show.
     */
    fun updateMenuItemsByIds(ids: ArrayList<Int>, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in actionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.GONE
                    }
                }
            }
            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && ids.contains(action)) {
                    item.getButton()?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sub-views are matched by sub-item id rather than by view tag. With visible true, every
     * sub-item of parentItem is hidden first, so only id remains visible.
     */
    fun setSubMenuItemShown(parentItem: Int, id: Int, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            val item = actionMenu?.getItems()?.get(parentItem)
            val subItem = item?.getButton()
            if (subItem != null && subItem.getSubItemIds() != null) {

                if (visible) {
                    subItem.getSubItemIds()?.forEach { id ->
                        val view = subItem.getSubItem(id)
                        view?.visibility = View.GONE
                    }
                }

                subItem.getSubItemIds()?.forEach { subId ->
                    val view = subItem.getSubItem(subId)
                    view?.let { subView ->
                        if (id == subId) {
                            subView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * With visible true, all sub-items of parentItem are hidden first, and then those listed in
     * ids are shown. With visible false, the listed ones are shown and the rest are left
     * unchanged.
     */
    fun setSubMenuItemsShown(
        parentItem: Int,
        ids: ArrayList<Int>,
        visible: Boolean
    ) {
        if (actionMenu?.getItems() != null) {
            val item = actionMenu?.getItems()?.get(parentItem)
            val subItem = item?.getButton()
            if (subItem != null && subItem.getSubItemIds() != null) {

                if (visible) {
                    subItem.getSubItemIds()?.forEach { id ->
                        val view = subItem.getSubItem(id)
                        view?.visibility = View.GONE
                    }
                }

                subItem.getSubItemIds()?.forEach { id ->
                    val view = subItem.getSubItem(id)
                    view?.let {
                        if (ids.contains(id)) {
                            view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * In the left menu, with visible true every button is shown first, and then the button with
     * itemId is hidden, so it ends as the only one hidden.
     */
    fun updateSecondaryMenuItem(itemId: Int, visible: Boolean) {
        if (secondaryActionMenu?.getItems() != null) {
            secondaryActionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in secondaryActionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.VISIBLE
                    }
                }
            }
            for ((action, item) in secondaryActionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && action != null && itemId == action) {
                    item.getButton()?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * In the left menu, with visible true every button is shown first, and then each button whose
     * id is in ids is hidden. For ids [0] and visible true, everything except button 0 shows.
     */
    fun updateSecondaryMenuItems(ids: ArrayList<Int>, visible: Boolean) {
        if (secondaryActionMenu?.getItems() != null) {
            secondaryActionMenu?.getItems()?.entries?.iterator()
            if (visible) {
                for ((action, item) in secondaryActionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.VISIBLE
                    }
                }
            }
            for ((action, item) in secondaryActionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && ids.contains(action)) {
                    item.getButton()?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * With visible true, every right-menu button is shown first, and then the button with id is
     * hidden. With visible false, only that button changes, to GONE.
     */
    fun updateMenuItemById(id: Int, visible: Boolean) {
        if (actionMenu?.getItems() != null) {
            actionMenu?.getItems()?.entries?.iterator()

            if (visible) {
                for ((action, item) in actionMenu?.getItems()!!) {
                    if (item != null && item.getButton() != null) {
                        item.getButton()?.visibility = View.VISIBLE
                    }
                }
            }

            for ((action, item) in actionMenu?.getItems()!!) {
                if (item != null && item.getButton() != null && action != null && id == action) {
                    item.getButton()?.visibility = View.GONE
                }
            }
        }
    }

    fun getContext(): Context? {
        return context
    }

    fun getActionBar(): ActionBarView? {
        return actionBar
    }

    fun getCustomView(): ProgressDrawable? {
        return customView
    }

    fun getFragmentHelper(): ActionBarListener? {
        return fragmentHelper
    }

    fun getActionMenu(): ActionBarMenu? {
        return actionMenu
    }

    fun getSecondaryActionMenu(): ActionBarMenu? {
        return secondaryActionMenu
    }


    /**
     * The ids getter returns the companion itself, so ids.nextId() and nextId() advance the same
     * counter.
     */
    companion object {
        /**
         * The id that dispatchMenuClick runs even when isMenuEnabled() is true; getNoId and
         * getBackId both return it.
         */
        private val noId = -1

        /**
         * Shared by all builders in the process, so ids keep rising across instances: the first
         * nextId call returns 0, the next returns 1.
         */
        private var idCounter = 0

        // Returns the current counter value and advances it.
        fun nextId(): Int = idCounter++

        fun getNoId(): Int = noId

        /** The id the back button reports. */
        @JvmStatic
        fun getBackId(): Int = noId

        /** The id counter, under the name the builders use. */
        val ids: Companion
            get() = this
    }
}
