package org.normebex.ui.floating

/** Who owns a floating window (the window classes keep one; nothing is called on it yet). */
interface FloatWindowListener
