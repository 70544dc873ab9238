/*
 * Reads three string extras, uses "type" to pick the title and "name" for the label, then packs
 * all three into a JSON object whose text is encoded as the QR bitmap; the title view also works
 * as a back button.
 */
package ak.im.ui.activity;

import ak.im.LayoutRes2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.utils.QRCodeUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/**
 * Shows the QR code of a user, group, channel, bot or server ("type"), made from its "name" and
 * "info" in the form the app's own scanner reads back.
 */
public class QRCodeActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.qrcode_layout_activity);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String name = intent.getStringExtra("name");
        String info = intent.getStringExtra("info");

        TextView titleView = findViewById(ResourceIds.tv_title_back);
        titleView.setText(titleOf(type));
        titleView.setOnClickListener(v -> finish());
        TextView nameView = findViewById(ResourceIds.tv_name);
        nameView.setText(name);

        JSONObject content = new JSONObject();
        content.put("type", type);
        content.put("name", name);
        content.put("info", info);
        ImageView codeView = findViewById(ResourceIds.qr_code_img);
        codeView.setImageBitmap(QRCodeUtil.encodeAsBitmapT(content.toJSONString(), null));
    }

    /**
     * Matches are exact and case-sensitive; a null or unlisted type, such as "groupinfo", gets the
     * generic qr_code title, and "userinfo" is titled as the viewer's own code.
     */
    private int titleOf(String type) {
        if ("channelinfo".equals(type)) {
            return StringResourceIds.channel_qr_code;
        } else if ("botinfo".equals(type)) {
            return StringResourceIds.bot_qr_code;
        } else if ("server".equals(type)) {
            return StringResourceIds.server_qr_code;
        } else if ("userinfo".equals(type)) {
            return StringResourceIds.my_qr_code;
        }
        return StringResourceIds.qr_code;
    }
}
