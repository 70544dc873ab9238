/*
 * Bundles a success flag, an int result code and the protobuf UserPublicSetResponse in public
 * fields, stored as given.
 */
package app.event;

import com.asim.protobuf.Akeychat;

public class UserSetResult {
    public boolean success;
    public int resultCode;
    public Akeychat.UserPublicSetResponse response;

    public UserSetResult(boolean success, int resultCode, Akeychat.UserPublicSetResponse response) {
        this.success = success;
        this.resultCode = resultCode;
        this.response = response;
    }
}
