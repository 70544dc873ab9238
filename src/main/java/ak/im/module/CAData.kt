/*
 * Holds a name, phone, id and pin as one value, equal when all four match.
 */
package ak.im.module

data class CAData(
        var name:String,
        var phone:String,
        var id:String,
        var pin:String
){
}
