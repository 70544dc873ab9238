/*
 * Contract for a chat search screen with item selection. initAdapter receives the result list plus
 * a map of selected messages keyed by string. The select, delete and count refresh methods update
 * the view as the selection changes, and bindAutoDispose is main-thread only.
 */
package app.attach;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.AutoDisposeBindable;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.uber.autodispose.AutoDisposeConverter;

import org.jetbrains.annotations.NotNull;

public interface ChatSearchView extends AutoDisposeBindable {

    @Override
    @MainThread
    @NotNull
    <X> AutoDisposeConverter<X> bindAutoDispose();

    void setLoadStatus(int loadedSize, String query);

    void initAdapter(@NonNull List<ChatMessage> messageList, HashMap<String,ChatMessage> selectMap);

    void showToast(int stringId);

    void showToast(String content);

    /**
     * Takes an action, a type and a list of paths; how these become an Android broadcast is left
     * to the implementer.
     */
    void sendBroadcast(String action, String type, ArrayList<String> pathList);

    void notifyDataSetChanged();

    void refreshViewAfterDeleteFiles();

    void onlyRefreshSelectView();

    void refreshMiyunClassifyTitle(long totalNum);

    void refreshIsNeedSelect(boolean isNeedSelect);

    void refreshViewAfterSelectItem(int index, int size);

    IBaseActivity getIBase();

    void showLoading(boolean show);

    String getInputtedKeyword();
}
