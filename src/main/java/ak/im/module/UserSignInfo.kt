package ak.im.module

import com.asim.protobuf.Akeychat

/**
 * A member's entry in a group's sign-in ranking: the member's sign-in data and the rank, from 1.
 */
class UserSignInfo(val userMucSignInInfo: Akeychat.UserMucSignInInfo, val position: Int)
