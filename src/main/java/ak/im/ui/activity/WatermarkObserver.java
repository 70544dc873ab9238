/*
 * Turns a delivered bitmap into the group chat's watermark background: the whole bitmap is filled
 * with the watermark background colour, wrapped with watermarkText in a WatermarkDrawable using
 * the dark or light text colour resource, and set on the back_for_watermark view, which is then
 * shown.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.ColorRes2;
import app.im.ResourceIds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import rx.RxObserver;

import watermark.WatermarkDrawable;

class WatermarkObserver extends RxObserver<Bitmap> {
    final GroupChatActivity activity;
    final String watermarkText;

    WatermarkObserver(GroupChatActivity activity, String watermarkText) {
        this.activity = activity;
        this.watermarkText = watermarkText;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        // Canvas needs a mutable bitmap, and drawColor paints over all its pixels.
        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.drawColor(ContextCompat.getColor(activity.context,ColorRes2.water_mark_bg));
        int textcolor = AKApplication.isDarkModel() ? ColorRes2.water_mark_text_dark : ColorRes2.water_mark_text;
        WatermarkDrawable bgDrawable = new WatermarkDrawable(activity, bitmap, watermarkText, textcolor);
        activity.findViewById(ResourceIds.back_for_watermark).setBackground(bgDrawable);
        activity.findViewById(ResourceIds.back_for_watermark).setVisibility(View.VISIBLE);
    }
}
