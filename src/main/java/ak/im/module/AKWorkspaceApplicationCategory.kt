/*
 * As a data class, equals and hashCode use only id, name and priority, not the fold flag, columns
 * or apps.
 */
package ak.im.module

data class AKWorkspaceApplicationCategory(val id: Long,
                                          var name: String,
                                          var priority: Long) {
    var isFoldUp: Boolean = false
    var defaultColumn = 3
    var apps = ArrayList<AKExternalApp>()

    companion object {
        const val LOCAL_1 = 1L
        const val LOCAL_2 = 2L
    }
}
