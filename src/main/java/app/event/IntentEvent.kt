/*
 * Wraps an Intent in a read-only property; as a plain class, it compares by reference.
 */
package app.event

import android.content.Intent

class IntentEvent(val intent: Intent)
