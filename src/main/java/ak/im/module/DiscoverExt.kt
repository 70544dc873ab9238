/*
 * Bit-flag helpers and server-code checks. The two F functions turn flag ints into "|"-joined
 * names through hasFlag. needStopParse groups the offline, error and invalid code sets, and
 * toServerID shortens listed host names.
 */
package ak.im.module

/**
 * Checks bits 0x01, 0x02 and 0x04 in that order and ignores any other bit. For example, 0x05 gives
 * "AKCDiscoverInstanceStatus_None|AKCDiscoverInstanceStatus_AccessNoChanged", and 0 gives "".
 */
fun DiscoverInstanceStatusF(value: Int): String {
    var result: MutableList<String> = mutableListOf()

    if (value.hasFlag(0x01)) {
        result.add("AKCDiscoverInstanceStatus_None")
    }

    if (value.hasFlag(0x02)) {
        result.add("AKCDiscoverInstanceStatus_Changed")
    }

    if (value.hasFlag(0x04)) {
        result.add("AKCDiscoverInstanceStatus_AccessNoChanged")
    }

    return result.joinToString("|")
}

/**
 * The infix and binds tighter than ==, so this is true only when every bit of flag is set. For
 * example, 0x06.hasFlag(0x02) is true, and a flag of 0 is always true.
 */
fun Int.hasFlag(flag: Int): Boolean = this and flag == flag
/**
 * 增加标识位
 */
fun Int.addFlag(flag: Int): Int = this or flag
/**
 * 移除标识位
 */
fun Int.removeFlag(flag: Int): Int = this and flag.inv()



/**
 * Checks bits 0x01 through 0x08 in the same way; 0x0C gives "…_DiscoverRefresh|…_DiscoverCheck".
 */
fun ServerGetPolicyF(value: Int): String {
    var result: MutableList<String> = mutableListOf()

    if (value.hasFlag(0x01)) {
        result.add("AKCServerGetPolicy_DiscoverInit")
    }

    if (value.hasFlag(0x02)) {
        result.add("AKCServerGetPolicy_DiscoverUseCache")
    }

    if (value.hasFlag(0x04)) {
        result.add("AKCServerGetPolicy_DiscoverRefresh")
    }

    if (value.hasFlag(0x08)) {
        result.add("AKCServerGetPolicy_DiscoverCheck")
    }

    return result.joinToString("|")
}

/**
 * TLSErrors codes are not part of this check.
 */
fun Int.needStopParse():Boolean{
    return this.ServerInvalid() || this.ServerErr() || this.ServerOffline() || this==600001 || this==600003
}

fun String.isID():Boolean{
    return !this.contains(".")
}



/**
 * A string without a dot comes back unchanged, as isID would accept it.
 */
fun String.toServerID():String{
    var result = this
    if(this.contains(".")){
        // Suffixes are matched case-insensitively anywhere in the string, and only the text before
        // the first dot is kept.
        if(result.contains(".enterprise.alpha.example",true) ||result.contains(".pro.beta.example",true) || result.contains(".enterprise.beta.example",true) ||result.contains(".app.gamma.example",true) ||result.contains(".app.delta.example",true) || result.contains(".app.epsilon.example",true)|| result.contains(".chat.epsilon.example",true)|| result.contains(".chat.zeta.example",true) ||result.contains(".app.eta.example",true)  ){
            result = result.split(".").first()
        }else if(result.equals("service.alpha.example",true)){
            result = "akeyme"
        }
    }
    return result
}

fun Int.ServerOffline():Boolean{
    return (this==600000)
}
fun Int.ServerErr():Boolean{
    return (this==65400 || this==65537 ||this==65538|| this==65544 || this==65545 || this==100004 || this==65546 || this==65535 || this==65536 || this==65548 || this==1 || this==65547)
}
/**
 * Contains every ServerErr code except 65546 and 65547.
 */
fun Int.ServerErrNeedHandleAfterLogin():Boolean{

    return (this==65400 || this==65537 ||this==65538|| this==65544 || this==65545 || this == 65535 || this == 65536 || this == 65548 || this == 1 || this==100004)
}

fun Int.ServerInvalid():Boolean{
    return (this==65539 || this==65540 || this==65541 || this==65542 || this==65543)
}

fun Int.TLSErrors():Boolean{
    return(this==200005 || this==200006 || this==300005 || this==300006 || this==400005 || this==400006 )
}
