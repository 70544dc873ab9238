package app.im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.util.AttributeSet;
import codec.AttrRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleImageViewTest {
    @Test
    public void readsItsBorderFromTheAppAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(AttrRes.border_width, "7px")
                .addAttribute(AttrRes.border_color, "#ff0000")
                .build();
        CircleImageView view = new CircleImageView(app, attrs);
        assertEquals(7, view.getBorderWidth());
        assertEquals(Color.RED, view.getBorderColor());
    }
}
