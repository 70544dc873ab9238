/*
 * Holds one chat type string that can be read and replaced after construction through the getter
 * and setter.
 */
package app.event;

public class ChatTypeHolder {
    private String chatType;

    public  ChatTypeHolder(String type){
        this.chatType = type;
    }

    public String getmChatType() {
        return chatType;
    }

    public void setmChatType(String chatType) {
        this.chatType = chatType;
    }
}
