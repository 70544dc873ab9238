/*
 * Shows a static tips layout with no title bar and closes when its back view is tapped.
 */
package ak.im.ui.activity;

import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class TipsActivity extends SwipeBackActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_tips);
        findViewById(ResourceIds.back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }
}
