package ak.event

/**
 * 服务端告知需要停止应用，直接显示返回的错误内容
 */
class StopAppAndClearPwdException(val str: String, val code: Int) :
        NeedShowHintFromServerException(str)
