/*
 * Shows a chat message's image behind an anti-screenshot preview effect and lets the user choose
 * between an animated effect and an eraser-style effect before handing the message back to the
 * caller. onCreate looks the message up by an intent key, wires the views and shows a progress
 * dialog, then loads the bitmap off the main thread. When the attachment's antiShot flag is 1,
 * showEffect scales and blurs the image on a worker thread and builds both effect views on the UI
 * thread. Sending writes the chosen effect onto the attachment and returns the message with
 * RESULT_OK. Bitmaps are shared across threads and recycled by releaseResources, which locks the
 * same instance as the worker.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import app.im.ui.view.AnimatedBitmapView;
import app.im.ui.view.FadingDrawView;
import im.utils.AkeyChatUtils;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.ImageUtil;
import im.utils.ImageUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.RxObserver;

import app.event.ToastEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NoShotPreviewActivity extends ActivitySupport
{

    private Context activityContext;

    private RelativeLayout container;
    private Button defaultButton, eraserButton;

    private FadingDrawView eraserView;
    private AnimatedBitmapView animationView;
    private TextView sendView;
    /**
     * Stays null until init fetches it from MessageManager's temporary store, so init must run
     * before loadImage, which dereferences its attachment.
     */
    private ChatMessage message = null;
    private TextView titleView;
    /**
     * icon, zoomedBitmap and fingerBitmap are written on the worker thread in showEffect and
     * recycled and nulled in releaseResources.
     */
    private Bitmap icon;
    private Bitmap originBitmap;
    private Bitmap fingerBitmap ;
    private Bitmap zoomedBitmap ;

    /**
     * Null until a mode button is tapped; null or "animation_no_shot_type" maps to the "default"
     * effect on send, and any other value maps to "gesture".
     */
    private String shotType = null;

    private void loadImage()
    {

        // An attachment with antiShot 1 loads from its origin URI, and any other value loads from
        // its source URI; decoding runs on the io scheduler and results arrive on the main thread.
        AkeyChatUtils.loadBitmapWithRx(message.getAttachment().getAntiShot()==1? message.getAttachment().getOriginUri():message.getAttachment().getSrcUri())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Bitmap>(){


                    @Override
                    public void onError(Throwable throwable){
                        throwable.printStackTrace();
                        Log.w("NoShotPreviewActivity","load error");
                        // A failed load shows a toast through the event bus and closes the screen,
                        // so no partly built preview stays open.
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context,
                                StringResourceIds.load_failed)));
                        finish();
                    }

                    @Override
                    public void onNext(Bitmap bitmap){
                        // Kept in a field so that releaseResources can recycle it later.
                        originBitmap = bitmap;
                        Log.d("NoShotPreviewActivity","image load onLoadingComplete: ");
                        // Only antiShot 1 goes on to build the effect views.
                        if(message.getAttachment().getAntiShot() ==1) {
                            showEffect(bitmap);
                        }
                    }

                    @Override
                    public void onComplete(){

                    }
                });
    }

    /**
     * Picks the secure or non-secure title colours from AKeyManager.isSecurity(); it uses
     * titleView and sendView, so it has to run after init has looked them up.
     */
    private void applyTitleStyle(){
        View titleView1 = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            titleView1.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.sec_title_selector);
            sendView.setBackgroundResource(DrawableResources2.sec_title_selector);
        }else{
            titleView1.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.unsec_title_selector);
            sendView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * Does the heavy bitmap work on a new thread, then posts view creation back to the UI thread.
     */
    private void showEffect(final Bitmap image)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // releaseResources is synchronized on this same instance, so recycling cannot run
                // while the bitmaps are being built, and the isRecycled check below stops the
                // build if it already has.
                synchronized (NoShotPreviewActivity.this)
                {
                if (image.isRecycled())
                    return;
                // The target height leaves 115 dp of screen for the title bar and mode buttons;
                // the same height is later passed to the eraser view.
                zoomedBitmap= ImageUtil.zoomBitmapV2(image, ScreenUtils.screenWidth(), (ScreenUtils.screenHeight()-DensityUtils.dip2px(115.0F)));

                Bitmap blurBitmap =  ImageUtils.blur(getApplicationContext(),zoomedBitmap);

                List bitmapFrames = ImageUtils.getImageFrames(zoomedBitmap, blurBitmap,context);

                // Read here so the UI runnable can capture it; zero selects the false flag when
                // the animated view is built.
                int originTextLen = message.getAttachment().getOriginTextLen();

                icon = ImageUtils.makeIcon(context);

                fingerBitmap = BitmapFactory.decodeResource(getResources(), DrawableResources2.fingerlight);

                // The views are built only when the frames, the blurred bitmap and the zoomed
                // bitmap are all non-null; otherwise the dialog is dismissed and the screen closes.
                if (bitmapFrames != null &&blurBitmap!=null&&zoomedBitmap!=null)
                {

                    // Views can only be created and attached on the UI thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            getIBaseActivity().dismissPGDialog();
                            // Checked again because a back press or title tap could have recycled
                            // the source image between posting this runnable and running it.
                            if (image.isRecycled())
                                return;
                            if (originTextLen == 0)
                            {
                                animationView = new AnimatedBitmapView(context,bitmapFrames,false,icon);
                            } else
                                animationView = new AnimatedBitmapView(context,bitmapFrames,true,icon);

                            // The animated view's surface is drawn above the window with a
                            // translucent format so that its transparent pixels show what lies
                            // behind it.
                            animationView.setZOrderOnTop(true);
                            animationView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

                            // The eraser view is built up front but only attached when the eraser
                            // button is tapped.
                            eraserView = new FadingDrawView(context,zoomedBitmap,blurBitmap,fingerBitmap,icon,ScreenUtils.screenHeight()-DensityUtils.dip2px(115.0F));

                            // Animation mode is shown first, with the default button highlighted
                            // to match.
                            container.addView(animationView);

                            defaultButton.setBackgroundResource(DrawableResources2.flash_green);
                            defaultButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    defaultButton.setBackgroundResource(DrawableResources2.flash_green);
                                    eraserButton.setBackgroundResource(DrawableResources2.natural_write);

                                    // The container holds one effect view at a time; clearing it
                                    // and then adding the chosen view swaps the mode without
                                    // rebuilding anything.
                                    container.removeAllViewsInLayout();
                                    container.addView(animationView);
                                    shotType = "animation_no_shot_type";

                                }
                            });

                            eraserButton.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View arg0)
                                {
                                    defaultButton.setBackgroundResource(DrawableResources2.flash_white);
                                    eraserButton.setBackgroundResource(DrawableResources2.natural_green);

                                    // Same swap as in the default handler, this time showing the
                                    // eraser view and marking the eraser button.
                                    container.removeAllViewsInLayout();
                                    container.addView(eraserView);
                                    shotType = "erase_no_shot_type";
                                }
                            });

                            sendView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    // The animation is stopped before the result is built so it no
                                    // longer draws while resources are released.
                                    stopAnimation();
                                    Intent intent = new Intent();
                                    String shotEffect = "default";
                                    // For example, tapping eraser sets "erase_no_shot_type", which
                                    // gives "gesture"; never tapping a mode button leaves null,
                                    // which keeps "default".
                                    if (shotType != null && !"animation_no_shot_type".equals(shotType))
                                    {
                                        shotEffect = "gesture";
                                    }
                                    message.getAttachment().setNoshotEffect(shotEffect);
                                    intent.putExtra("no_shot_type_key", message);
                                    setResult(RESULT_OK, intent);
                                    // Resources are released before finish; because released
                                    // bitmap fields are nulled, the later call from onDestroy
                                    // skips them.
                                    releaseResources();
                                    finish();
                                }
                            });
                        }
                    });

                }
                else
                {
                    // Failure path: the dialog is dismissed, a load-failed toast is sent and the
                    // screen closes.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            getIBaseActivity().dismissPGDialog();
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context,
                                    StringResourceIds.load_failed)));
                            finish();
                        }
                    });
                }
                }
            }
        }).start();
    }

    /**
     * Only stops drawing; the animation's bitmaps stay alive until releaseResources.
     */
    private void stopAnimation()
    {
        if(animationView!=null)
            animationView.setRun(false);
    }

    /**
     * overridePendingTransition(0, 0) right after finish turns off the exit animation.
     */
    private void closeWithoutTransition()
    {
        this.finish();
        this.overridePendingTransition(0, 0);
    }

    private void init()
    {
        // The extra holds a key, not the message; the message itself is looked up in
        // MessageManager's temporary store.
        String message_key = this.getIntent().getStringExtra("message.im.key");
        message = MessageManager.getTmpMsg(message_key);

        container = (RelativeLayout) this.findViewById(ResourceIds.noshot_preview_layout);
        defaultButton = (Button) this.findViewById(ResourceIds.noshot_default);
        eraserButton = (Button) this.findViewById(ResourceIds.noshot_eraser);
        sendView = (TextView) this.findViewById(ResourceIds.noshot_send);

        titleView = (TextView) this.findViewById(ResourceIds.tv_title_back);
        // The back title releases the bitmaps and closes without a transition or a result, so the
        // caller does not get RESULT_OK.
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                releaseResources();
                closeWithoutTransition();
            }
        });

        // This dialog is dismissed on the UI thread once the effect views are built or fail to build.
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.loading_no_shot_effect));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppConstants.recvDestroyMsgDelAction);
    }

    /**
     * Stops both effect views before recycling their bitmaps, then recycles and nulls each bitmap
     * the activity owns; the null checks let it be called more than once.
     */
    private synchronized void releaseResources()
    {
        if(animationView!=null){
            animationView.setRun(false);
          animationView.bitmapRecycle();
        }
        if(eraserView!=null) {
            eraserView.setNoShotEraserStop();
            eraserView.bitmapRecycle();
        }
        if(originBitmap!=null){
            originBitmap.recycle();
            originBitmap = null;
        }

        if(icon!=null){
            icon.recycle();
            icon=null;
        }
        if(fingerBitmap!=null){
            fingerBitmap.recycle();
            fingerBitmap = null;
        }
        if(zoomedBitmap!=null){
            zoomedBitmap.recycle();
            zoomedBitmap=null;
        }


        if(originBitmap!=null){
            originBitmap.recycle();
            originBitmap=null;
        }

    }

    @Override
    public void onBackPressed()
    {
        // Releases before the default back handling finishes the activity, which also leaves no
        // RESULT_OK.
        releaseResources();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // block screenshots outside debug builds
        if (!AKApplication.isAppDebug())
        {
            // FLAG_SECURE stops screenshots and screen recording of this window.
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.setContentView(ResourceIds2.activity_noshot_preview);
        // init must come before loadImage and applyTitleStyle, since both use the message or views
        // it sets up.
        init();
        activityContext = this;
        loadImage();
        applyTitleStyle();
    }

    @Override
    protected void onDestroy()
    {
        // Covers exits that skip the back and send paths, such as the system destroying the
        // activity.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
