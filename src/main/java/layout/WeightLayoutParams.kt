/*
 * Margin layout parameters with a float weight, taken from the standard layout_weight attribute
 * when built from XML and zero otherwise.
 */
package layout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class WeightLayoutParams : ViewGroup.MarginLayoutParams {
    @JvmField
    var weight = 0.0f

    constructor() : super(
        MATCH_PARENT,
        MATCH_PARENT
    )

    constructor(params: ViewGroup.LayoutParams?) : super(params) {}
    constructor(params: ViewGroup.MarginLayoutParams?) : super(params) {}

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {

        // Index 0 is the only attribute requested, and recycling in finally runs even if reading
        // fails.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_weight))
        try {
            weight = a.getFloat(0, 0f)
        } finally {
            a.recycle()
        }
    }
}
