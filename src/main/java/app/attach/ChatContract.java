package app.attach;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;

import java.util.List;

/**
 * The chat screen as its record presenter drives it: the message list, its scroll position and
 * the views around it.
 */
public interface ChatContract {

    /** Fills the list adapter with the presenter's items. */
    void inflateAdapter(List items);

    void notifyDataChanged();

    /** @param keepPosition keep the list where it is instead of following the last message */
    void notifyDataChanged(boolean keepPosition);

    void notifyItemAdded(int position);

    void notifyItemAdded(int position, int count);

    void notifyItemChanged(int position);

    void notifyMessageReadStatusChanged(int position, ChatMessage message);

    /** Redraws the row at position, the childIndex-th visible row. */
    void updateItemView(int position, int childIndex);

    void updateSendProgress(int percent, ChatMessage message, String state);

    void addTipsMessage(ChatMessageItem item);

    void afterRemoveMessage(ChatMessage message);

    /** @param complete no older messages are left to load */
    void loadMsgComplete(boolean complete);

    int getFirstVisibleItemPosition();

    int getLastVisibleItemPosition();

    /** @return the distance in pixels of the first visible message from the top of the list */
    int firstMessageItemFromTop();

    int getAllChildViewsCount();

    int getChildCount();

    View getChildView(int index);

    boolean checkIsLastItemCompleteVisible();

    /** Scrolls so that position shows, offsetY pixels from the top, smoothly if smooth. */
    void positioningMessageListView(int position, boolean smooth, int offsetY);

    /** After a page of older messages is put in front, keeps position offsetY pixels from the top. */
    void positioningForAfterLoadOnePage(int position, int offsetY);

    RecyclerView getRecyclerView();

    PullRefreshLayout getPullRefreshLayout();

    /** Shows the button that jumps to the newest message. */
    void displayFastDown();

    void hideFastDown();

    /** Shows or hides the button that stops a bot's reply. */
    void showOrHideStopBtn(boolean show);

    /** @return the id of the voice message playing now, or null */
    String getPlayingAudioUniqueId();

    void stopPlayAudio();

    void refreshTitle();

    boolean isBlackBord();

    boolean isPlaintChat();
}
