/*
 * Adds nothing to BaseField and passes id, name and type through unchanged.
 */
package ak.im.module

class DateTimeField(id: String, name: String, type: String) : BaseField(id, name, type) {

}
