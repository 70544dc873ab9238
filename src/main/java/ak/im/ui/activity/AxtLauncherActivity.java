package ak.im.ui.activity;

import ak.im.modules.mask.MaskLauncherActivity;
import ak.im.modules.mask.MaskManager;
import im.utils.Log;

import android.content.Intent;
import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

/**
 * Reads launch data from its intent: a nested intent, a timestamp and an hwData string. All three
 * are exposed through accessors, and wait in MaskManager behind the mask it brings up, which
 * replays them when it has gone.
 */
public final class AxtLauncherActivity extends OldActivity {
    @Nullable
    private Intent jumpIntent;
    @Nullable
    private String hwData;

    private long timestamp;

    @Nullable
    public final Intent getJumpIntent() {
        return this.jumpIntent;
    }

    public final void setJumpIntent(@Nullable Intent intent) {
        this.jumpIntent = intent;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public final void setHwData(@Nullable String hwData) {
        this.hwData = hwData;
    }
    @Nullable
    public final String getHwData() {
        return hwData;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("axa","oncreate");
        jumpIntent = (Intent) getIntent().getParcelableExtra("anVtcF9pbnRlbnQ=");
        // The timestamp's extra key is the nested-intent key with "time" appended. It is 0 when
        // absent.
        timestamp = getIntent().getLongExtra("anVtcF9pbnRlbnQ="+"time",0);
        Log.i("AxtLauncherActivity","set time is "+timestamp);
        this.hwData = getIntent().getStringExtra("hwData");
        MaskManager.Companion.getInstance().saveJumpIntent(jumpIntent);
        MaskManager.Companion.getInstance().saveTimestamp(timestamp);
        MaskManager.Companion.getInstance().saveHuaweiPushData(hwData);
        startActivity(new Intent(this, MaskLauncherActivity.class).putExtras(getIntent()));
        finish();
    }


}
