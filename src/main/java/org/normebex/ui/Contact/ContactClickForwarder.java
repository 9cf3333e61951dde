package org.normebex.ui.Contact;

import android.view.View;

// Forwards a click to the owning fragment
public final class ContactClickForwarder implements View.OnClickListener {
    public final AddContactFragment owner;
    
    public ContactClickForwarder(AddContactFragment owner) {
        this.owner = owner;
    }
    
    /**
     * Every click reaches the owner's dismiss handling, whichever view was clicked.
     */
    @Override
    public final void onClick(View view) {
        AddContactFragment.onNavigateUpClick(owner, view);
    }
}
