package org.normebex.ui.userguidance

import android.view.View

/** One box of a guide: the view it points at, what a tap on it does, its style and its place. */
class GuideItem(
    val anchor: View?,
    val onClick: View.OnClickListener?,
    val type: Int,
    val position: GuidePosition
)
