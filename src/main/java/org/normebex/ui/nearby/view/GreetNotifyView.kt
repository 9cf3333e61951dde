package org.normebex.ui.nearby.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The strip above the people-nearby list that tells of greetings received. */
class GreetNotifyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
