/*
 * Pairs a translation language key with that language's native display name.
 */
package ak.im.module

data class SupportTranslateLanInfo(val key: String, val nativeName: String)
    {

}
