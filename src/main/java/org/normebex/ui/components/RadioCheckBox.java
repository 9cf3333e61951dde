package org.normebex.ui.components;

import android.content.Context;

/** A round check box used as a radio choice in a row. */
public class RadioCheckBox extends GeneralCheckBox {

    public RadioCheckBox(Context context) {
        super(context);
    }
}
