package ak.im.module;

import com.asim.protobuf.Akeychat;

/**
 * A notice sent from another box (server) to be shown to the user.
 */
public class OtherBoxNotice {

    private final Akeychat.NoticeMessage notice;

    public OtherBoxNotice(Akeychat.NoticeMessage notice) {
        this.notice = notice;
    }

    public Akeychat.NoticeMessage getNotice() {
        return notice;
    }
}
