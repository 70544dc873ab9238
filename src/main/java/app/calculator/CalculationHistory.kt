/*
 * Pairs a calculation string with its result, under fixed Gson field names.
 */
package app.calculator

import com.google.gson.annotations.SerializedName

data class CalculationHistory(
    @SerializedName("calculation") val calculation: String,
    @SerializedName("result") val result: String
) {
    /**
     * Overrides the data-class default so the output is labelled History.
     */
    override fun toString(): String {
        return "History(calculation=$calculation, result=$result)"
    }
}
