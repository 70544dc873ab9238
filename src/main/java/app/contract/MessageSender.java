/*
 * Declares how a chat sends text, images, video, audio, cards and files, and how it handles the
 * burn-after-read mode. Image and video senders take parallel path lists plus a burn flag as an
 * int. broadcastMessages is the generic path: it pairs a builder with a MessageGenerator and
 * returns an RxJava Observable of builders.
 */
package app.contract;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface MessageSender {

    void broadcastText(String content, String atJids);

    void broadcastImage(ArrayList<String> originalImgPaths,
                        String atJids, int isBurnAfterRead, boolean encrypt);

    void remindFirstMsgFinished(ChatMessage msg);

    void broadcastVideo(ArrayList<String> originalVideoPaths,
                        ArrayList<String> thumbPaths, int isBurnAfterRead);

    void handleBurnSwitch(String type);

    void broadcastAudio(String encryptFilePath, int duration);

    String getCurrentBurnMode();

    void handleImage(ArrayList<String> list, String imgMimeTypes, boolean isOriginal);

    void broadcastCard(String jid, String card);

    void broadcastFile(String fileUrl);

    /**
     * The caller supplies the generator, so this method does not fix how each ChatMessage is made
     * from the builder.
     */
    Observable<ChatMessageBuilder> broadcastMessages(
            ChatMessageBuilder builder, MessageGenerator generator);

    ChatMessageBuilder decorChatMessageBuilder(
            ChatMessageBuilder builder);

    /**
     * Has one abstract method, so it can be given as a lambda that turns a ChatMessageBuilder into
     * a ChatMessage.
     */
    interface MessageGenerator {
        ChatMessage generateMessage(ChatMessageBuilder builder);
    }
}
