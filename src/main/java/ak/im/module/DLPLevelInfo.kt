/*
 * Immutable value pairing a level's display name with its level name.
 */
package ak.im.module

data class DLPLevelInfo (

        val levelDisplayName: String,
        val levelName: String

)
