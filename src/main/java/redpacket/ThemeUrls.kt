package redpacket

/**
 * The image URLs of a red-packet theme, by use: x0 the thumbnail in the theme list, x1 the open
 * button, x2 the detail header of a finished packet, x3 the background of the dialog and of a
 * running packet's detail, x4/x5 the background and cover of an open packet's chat bubble and
 * x6/x7 those of one taken or expired. Keys absent from the JSON stay empty.
 */
data class ThemeUrls(
    val x0: String = "",
    val x1: String = "",
    val x2: String = "",
    val x3: String = "",
    val x4: String = "",
    val x5: String = "",
    val x6: String = "",
    val x7: String = ""
)
