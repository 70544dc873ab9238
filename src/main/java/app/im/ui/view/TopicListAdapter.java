/*
 * Shows topics in a RecyclerView, one full-width text row per AKTopic. Each row is tagged with its
 * topic and wired to the listener from setClickListener. The framework's generic bind forwards to
 * the typed overload, which does the binding.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKTopic;
import im.utils.AkeyChatUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList topics;
    private View.OnClickListener clickListener;

    public TopicListAdapter(Context context, ArrayList<AKTopic> topics) {
        this.topics = topics;
        inflater = LayoutInflater.from(context);
    }

    /**
     * If no list is held yet, the argument is copied and no notify is issued. Otherwise the held
     * list, which may be the caller's list given to the constructor, is cleared, refilled and
     * fully rebound.
     */
    public void refreshTopics(ArrayList<AKTopic> topics) {
        if (this.topics == null) {
            this.topics = new ArrayList<AKTopic>(topics);
        } else {
            this.topics.clear();
            this.topics.addAll(topics);
            notifyDataSetChanged();
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates TopicHolder.
        onBindViewHolder((TopicHolder) viewHolder, i);
    }

    public void onBindViewHolder(TopicHolder holder, int position) {
        final AKTopic topic = (AKTopic) topics.get(position);
        holder.topicView.setText(topic.topic);
        holder.topicView.setOnClickListener(clickListener);
        holder.topicView.setTag(topic);
        holder.topicView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TopicHolder(inflater.inflate(ResourceIds2.text_item, viewGroup, false));
    }

    protected static class TopicHolder extends RecyclerView.ViewHolder {
        TextView topicView;

        /**
         * Forces match_parent width and applies the topic color and 16sp text once per holder, so
         * binding only sets text, tag, listener and gravity.
         */
        private TopicHolder(View itemView) {
            super(itemView);
            topicView = (TextView) itemView.findViewById(ResourceIds.tv_op_item);
            ViewGroup.LayoutParams lp = topicView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            topicView.setLayoutParams(lp);
            AkeyChatUtils.setTextColor(topicView, ColorRes2.topic_color);
            topicView.setTextSize(16);

        }
    }
}
