/*
 * Wraps one Intent; the field holds a reference to the Intent that was passed in, not a copy.
 */
package app.event

import android.content.Intent

class ForwardIntentEvent(val intent: Intent)
