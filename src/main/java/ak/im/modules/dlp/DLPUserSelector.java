/*
 * Contract for picking DLP users: prepare data, then launch a selection activity seeded with the
 * users already chosen. The result arrives through onActivityResult and is stored with saveData,
 * and getMaxCount reports a maximum count.
 */
package ak.im.modules.dlp;

import ak.im.ui.activity.IBaseActivity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DLPUserSelector {

    void prepareData();

    void startSelectUser(@NotNull IBaseActivity baseActivity, @NotNull ArrayList<String> selectedUser); //启动activity

    int getMaxCount();

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    void saveData(@NotNull List<String> result);
}
