/*
 * Carries one Akeychat.ChangeUserOnlineScene protobuf message as a read-only property.
 */
package app.event

import com.asim.protobuf.Akeychat

class OnlineSceneEvent(val scene: Akeychat.ChangeUserOnlineScene)
