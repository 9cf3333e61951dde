package org.normebex.ui.Contact;

import android.view.View;

// Forwards a click to the owning fragment
public final class ContactClickForwarder implements View.OnClickListener {
    public final AddContactFragment owner;
    
    public ContactClickForwarder(AddContactFragment owner) {
        this.owner = owner;
    }
    
    /**
     * Ignores which view was clicked, so every click reaches owner.handleClick().
     */
    @Override
    public final void onClick(View view) {
        owner.handleClick();
    }
}
