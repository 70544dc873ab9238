/*
 * Immutable value pairing a device's display name with its name.
 */
package ak.im.module

data class DLPDevicesInfo(

        val deviceDisplayName: String,
        val deviceName: String

)
