/*
 * Makes a span of text clickable so that a tap opens the chat for the topic given in the
 * constructor, passing along the source name and the topic. A tap goes from onClick through the
 * listener to startChat, and the span is drawn without an underline.
 */
package app.im.ui.view;

import ak.im.module.AKTopic;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 话题的超链接
 */
public class TopicClickableSpan extends ClickableSpan
{
    private OnTopicClickListener listener;
    private AKTopic topic;
    private String sourceName;
    public TopicClickableSpan(AKTopic topic, IBaseActivity act, String sourceName)
    {
        super();
        this.topic = topic;
        this.sourceName = sourceName;
        // The lambda ignores the topic it receives, since startChat uses the stored topic field.
        listener = t -> startChat(act, t);

    }


    private void startChat(IBaseActivity act, @SuppressWarnings("unused")AKTopic tempTopic)
    {
        // Opens the chat for the topic's with value, passing the source name and the topic itself.
        AkeyChatUtils.startChatActivity(act.getActivity(),topic.with,null,sourceName,topic,null);
    }

    @Override
    public void onClick(@NonNull View widget)
    {
        if(listener != null)
        {
            listener.handleTopicClick( topic);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // The base version is not called, so the span neither takes the link color nor gets
        // underlined.
        ds.setUnderlineText( false );
    }

    public interface OnTopicClickListener
    {
        void handleTopicClick(AKTopic topic );
    }

}
