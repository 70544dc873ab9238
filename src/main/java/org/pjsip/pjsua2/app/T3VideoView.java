/*
 * Video tile that inflates a GLSurfaceView with a nickname label and renders one stream through a
 * VideoRenderer on that surface. setVideo binds a stream id and a name, and fills the tile black
 * when the id is null. The renderer is exposed so callers can attach video to it, and dispose
 * releases it.
 */
package org.pjsip.pjsua2.app;

import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tee3.avd.VideoRenderer;

public class T3VideoView extends RelativeLayout {

    /**
     * Null means the tile shows no stream; hasVideo and issVideo both read it.
     */
    String videoId;

    VideoRenderer mRenderer;

    GLSurfaceView glView;
    TextView nicknameTxt;
    T3VideoView myself;

    public T3VideoView(Context context){
        this(context, null);
    }

    public T3VideoView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        myself = this;
        View root = LayoutInflater.from(context).inflate(ResourceIds2.t3video_view,this, true);
        glView = root.findViewById(ResourceIds.gl_view);
        nicknameTxt = root.findViewById(ResourceIds.tv_nickname);
        mRenderer = new VideoRenderer(glView);
        /* Tell it no stretch, may no image */
        mRenderer.setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Fit);
    }

    /**
     * Listener that receives one of the Command values for a video id and returns a boolean
     * result.
     */
    public interface OnVideoCommand{
        enum Command{
            vc_record_on,
            vc_record_off,
            vc_live_on,
            vc_live_off,
            vc_live_qrcode,
        }

        boolean OnVideoCommand(String videoId, Command cmd);
    }

    OnVideoCommand onvideoCommand;

    public void setOnVideoCommand(OnVideoCommand command){
        onvideoCommand = command;
    }

    public String getVideoId(){
        return videoId;
    }

    public void setVideo(String videoId,String nick){
        this.videoId = videoId;
        nicknameTxt.setText(nick);

        // With a stream id the renderer gets a first-frame callback; without one the surface is
        // cleared to black.
        if (hasVideo()) {
            mRenderer.setFirstFrameCallback(new VideoRenderer.FirstFrameCallback() {
                @Override
                public void onFirstFrameArrived(VideoRenderer renderer) {
                }
            });
        }else{
            mRenderer.fillBlack();
        }

    }

    /**
     * The height is in pixels on the label's RelativeLayout params, and the size goes through
     * TextView.setTextSize, so it is in sp; the label is also made visible.
     */
    public void setNickTxt(int h,int size){
        if (nicknameTxt != null) {
            LayoutParams params = (LayoutParams)nicknameTxt.getLayoutParams();
            params.height = h;
            nicknameTxt.setVisibility(View.VISIBLE);
            nicknameTxt.setTextSize(size);
        }
    }


    public boolean hasVideo(){
        return videoId != null;
    }

    public void displayNick(){

        nicknameTxt.setVisibility(View.VISIBLE);
    }

    public void hideNick(){

        nicknameTxt.setVisibility(View.GONE);
    }

    public void setZOrderOnTop(boolean onTop){

        // Media-overlay ordering puts this surface above other video surfaces but still under the
        // window's normal views. glView is null after dispose, so this must be called before it.
        glView.setZOrderMediaOverlay(onTop);

    }

    public VideoRenderer getRender(){
        return mRenderer;
    }

    /**
     * After dispose the view must not be reused, because the renderer is disposed and glView is
     * gone.
     */
    public void dispose(){
        mRenderer.dispose();
        glView = null;
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
    }



    /**
     * Case-insensitive match. The argument must not be null, and a tile with no stream never
     * matches.
     */
    public boolean issVideo(String videoId){
        return videoId.equalsIgnoreCase(this.videoId);
    }

}
