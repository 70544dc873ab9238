/*
 * Collects mutable sign-up fields to be filled in before a registration request. Each starts as an
 * empty string, except passcode, which starts as six zeros.
 */
package ak.im.module

class SignUpBuilder {
     var reqId = ""
     var nickname = ""
     var sex = ""
     var password: String = ""
     var sn: String = ""
     var passcode: String = "000000"
     var keydata: String = ""
     var orgId = ""
     var group: String = ""
     var idNO: String = ""
     var userName: String = ""
     var weChatNickName: String = ""
     var emailAddress: String = ""
     var thurayaId: String = ""
     var bdsId: String = ""
     var whatsAppId: String = ""
}
