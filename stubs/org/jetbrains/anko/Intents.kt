// Stand-in for Anko Commons (org.jetbrains.anko, Intents.kt), which no registry serves:
// startActivity<T>() opens activity T.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the activity class [T] from this context. */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
