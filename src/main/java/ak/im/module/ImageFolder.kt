package ak.im.module

/**
 * An album in the image picker: its folder, name, first image (the cover) and image count.
 */
class ImageFolder {
    var dir: String = ""
    var name: String = ""
    var firstImagePath: String? = null
    var count: Int = 0
}
