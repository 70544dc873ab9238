/*
 * Click listener for the translation-language list shown in a dialog. Picking an entry asks
 * SessionManager to change the session translate config to that entry's tag, passing the
 * activity's current translateConfig and the fixed value 3. The request is bound to the activity's
 * lifecycle through AutoDispose. Its result goes to TranslateConfigObserver, which reads this
 * listener's chatActivity and dialog fields.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.SessionManager;
import im.utils.ResourceUtils;

import ak.im.module.LanItemClick;
import ak.im.module.LanItemData;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import com.uber.autodispose.ObservableSubscribeProxy;

class BaseChatActivity$LanTranslateItemClickListener implements LanItemClick {
    final ArrayList<LanItemData> lanItems;
    final BaseChatActivity chatActivity;
    final Dialog dialog;
    BaseChatActivity$LanTranslateItemClickListener(BaseChatActivity chatActivity, ArrayList<LanItemData> lanItems, Dialog dialog) {
        this.chatActivity = chatActivity;
        this.lanItems = lanItems;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(int position) {
        // position indexes lanItems directly, so it must lie within the list's bounds or get
        // throws IndexOutOfBoundsException.
        LanItemData data = lanItems.get(position);
        // The waiting dialog opened here is closed by TranslateConfigObserver on both its success
        // and error paths.
        chatActivity.getIBaseActivity().showPGDialog(ResourceUtils.getString(chatActivity, StringResourceIds.waiting));
        ((ObservableSubscribeProxy) SessionManager.getInstance().changeSessionTranslateConfig(chatActivity,
                chatActivity.translateConfig, 3, data.getTag()).as(chatActivity.bindAutoDispose())).subscribe(
                new BaseChatActivity$LanTranslateItemClickListener$TranslateConfigObserver(this));
    }

    @Override
    @NonNull
    public Context getContext() {
        // The owning activity serves as the Context for the list.
        return chatActivity;
    }
    
}
