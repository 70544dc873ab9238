/*
 * Swipe-back activity whose onCreate only forwards to its base class.
 */
package ak.im.ui.activity;

import android.os.Bundle;

public class BoxTalkManagerBaseActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
