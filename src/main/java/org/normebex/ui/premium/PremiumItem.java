/*
 * Holds an immutable description of one premium feature row, with an optional pair of free and
 * premium limits. Only sortOrder can change after construction.
 */
package org.normebex.ui.premium;

public class PremiumItem {
    public final int type;
    public final int icon;
    public final CharSequence title;
    public final String description;
    public final boolean hasFreeValue;
    public final String freeValue;
    public final String premiumValue;

    public int sortOrder;

    public PremiumItem(int type, int icon, CharSequence title, String description) {
        this(type, icon, title, description, null, null);
    }

    public PremiumItem(int type, int icon, CharSequence title, String description, String freeValue, String premiumValue) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.freeValue = freeValue;
        this.premiumValue = premiumValue;

        // The four-argument constructor passes null, so hasFreeValue is false there. An empty
        // freeValue also counts as no value.
        this.hasFreeValue = (freeValue != null && !freeValue.isEmpty());
    }
}
