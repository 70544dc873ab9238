/*
 * Pairs a Notice with a text string, both stored as passed, in public fields.
 */
package app.event;

import ak.im.module.Notice;

public class NoticeEvent {
    public Notice notice;
    public String text;

    public NoticeEvent(Notice notice, String derivedText){
        this.notice = notice;
        this.text = derivedText;
    }

}
