// Stand-in for Anko Commons (org.jetbrains.anko, Dimensions.kt), which no registry serves:
// dip converts density-independent pixels to pixels.
package org.jetbrains.anko

import android.content.Context
import android.view.View

/** [value] dp in pixels for this context's screen density, rounded toward zero. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** [value] dp in pixels for the density of the view's context. */
fun View.dip(value: Int): Int = context.dip(value)
