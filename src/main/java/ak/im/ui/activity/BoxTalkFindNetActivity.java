/*
 * Shows one fixed layout with the title bar removed, in a swipe-back activity that adds no logic
 * of its own.
 */
package ak.im.ui.activity;

import app.im.ResourceIds2;

import android.os.Bundle;
import android.view.Window;

public final class BoxTalkFindNetActivity extends SwipeBackActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds2.activity_box_talk_activited);
    }
}
