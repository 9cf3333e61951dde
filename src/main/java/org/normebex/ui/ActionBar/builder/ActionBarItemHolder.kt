/*
 * Pairs one action bar menu item with an optional click listener; both start null.
 */
package org.normebex.ui.ActionBar.builder

import android.view.View
import org.normebex.ui.ActionBar.ActionBarMenuItem

class ActionBarItemHolder 
{
    var button: ActionBarMenuItem? = null
    var clickListener: View.OnClickListener?=null
}
