/*
 * Contract for a loading view, with hooks to start and stop its animation.
 */
package ru.valvoro.tvis.settings

import android.view.View

interface AdLoadingOverlay {
    val view: View

    fun startLoadingAnimation()
    fun endLoadingAnimation()
}
