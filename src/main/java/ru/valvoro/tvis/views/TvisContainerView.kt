package ru.valvoro.tvis.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The host's slot that ad views are laid out in.
 */
class TvisContainerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
