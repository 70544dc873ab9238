/*
 * Mutable emoticon record holding an id, a time, a URL and a local URL.
 */
package ak.im.module

class Emoticon {
    var id : String = ""
    var time : Long = 0
    var url : String=""
    var localUrl : String = ""
}
