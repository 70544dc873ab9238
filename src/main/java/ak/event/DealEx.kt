/*
 * Exception with an optional message passed straight to Exception's constructors.
 */
package ak.event

class DealEx : Exception {
    constructor() : super()

    constructor(errorMsg: String) : super(errorMsg)
}
