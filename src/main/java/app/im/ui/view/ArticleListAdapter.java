/*
 * Shows article messages in a RecyclerView followed by one footer row that reports loading state.
 * refreshData replaces the contents and addData appends a page. Both end in addFooter, which puts
 * a shared placeholder item with a null articleId at the end of the list. The last position is
 * always treated as the footer, and notifyLoadStatusChanged re-binds only that row.
 */
package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResources;
import ak.im.module.IMMessage;
import im.sdk.manager.GlideImageManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ArticleListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ArticleListAdapter";
    /**
     * The value -1 shows a blank footer, 1 shows "loading" and 2 shows "load complete".
     */
    private int loadStatus = -1;
    private View.OnClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the articles followed by the footer placeholder. It may be the very list the caller
     * passed in, so both share changes.
     */
    private ArrayList appendFooter;

    private IMMessage.ArticleMsgInfo footerItem;

    public ArticleListAdapter(Context context, ArrayList<IMMessage.ArticleMsgInfo> channels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        refreshData(channels);
    }

    /**
     * The placeholder is created once and reused. It is skipped for an empty list or when the last
     * item already has a null articleId, so a second call never stacks two footers.
     */
    private void addFooter() {

        if (footerItem == null) {
            footerItem = new IMMessage.ArticleMsgInfo();
        }
        if (appendFooter.size() == 0) {
            Log.w(TAG, "empty do not add footer");
            return;
        }
        if (((IMMessage.ArticleMsgInfo) appendFooter.get(appendFooter.size() - 1)).articleId == null) {
            Log.w(TAG, "had bottom do not add repeat");
            return;
        }
        appendFooter.add(footerItem);
    }


    /**
     * On the first call the caller's list is adopted as-is. On later calls the old footer is
     * removed and the new items are appended after the articles, then a fresh footer is added. For
     * example, with 4 articles and a footer (count 5), start is 4. Index 4 is removed, 3 articles
     * are added and then a footer, giving 8 items, and the range 4 to 7 is reported as inserted.
     */
    public void addData(ArrayList<IMMessage.ArticleMsgInfo> channels) {
        if (channels != null) {
            if (appendFooter == null) {
                appendFooter = channels;
                addFooter();
                notifyDataSetChanged();
                return;
            }
            int count = getItemCount();
            int start = count > 0 ? count - 1 : 0;

            if (count > 0) {
                appendFooter.remove(count - 1);
                notifyItemRemoved(count - 1);
            }
            appendFooter.addAll(channels);
            addFooter();
            notifyItemRangeInserted(start, getItemCount() - start);
        } else {
            Log.w(TAG, "channel is null cancel update");
        }
    }


    @Override
    public int getItemCount() {
        return appendFooter == null ? 0 : appendFooter.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // With 3 items, positions 0 and 1 are articles and position 2 is the footer.
        if (position == getItemCount() -1) {
            type = 2; //footer
        } else {
            type = 1;
        }
        return type;
    }

    public void notifyLoadStatusChanged(int loadStatus) {
        this.loadStatus = loadStatus;
        notifyItemChanged(getItemCount() - 1);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (1 == getItemViewType(position)) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            IMMessage.ArticleMsgInfo info = (IMMessage.ArticleMsgInfo) appendFooter.get(position);
            articleHolder.titleView.setText(info.articleTitle);
            // The channel nickname is shown in the time slot when it exists; otherwise the
            // timestamp is formatted as display time.
            if(TextUtils.isEmpty(info.channelNick)) {
                articleHolder.timeView.setText(TimeUtils.getDisplayTime(context, Long.toString(info.timestamp)));
            } else {
                articleHolder.timeView.setText(info.channelNick);
            }
            GlideImageManager.getInstance().displayImage(info.articleImgKey, ColorRes2.image_loading, articleHolder.imageView);
            // The article itself goes on the row tag, so the shared click listener can tell which
            // article was tapped.
            articleHolder.rootView.setTag(info);
            articleHolder.rootView.setOnClickListener(this.clickListener);
        } else {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Status values other than -1, 1 and 2 leave the footer text as it was.
            if(loadStatus == -1) {
                footerHolder.footerText.setText("");
            } else if (1 == loadStatus) {
                footerHolder.footerText.setText(ResourceUtils.getString(context, StringResources.loading));
            } else if (2 == loadStatus) {
                footerHolder.footerText.setText(ResourceUtils.getString(context, StringResources.load_complete));
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        if (1 == viewType) {
            result = new ArticleViewHolder(inflater.inflate(ResourceIds2.article_list_item, parent, false));
        } else {
            result = new FooterViewHolder(inflater.inflate(ResourceIds2.recycler_view_footer, parent, false));
        }

        return result;
    }

    public void refreshData(ArrayList<IMMessage.ArticleMsgInfo> channels) {
        if (channels != null) {
            // The caller's list is adopted when there is no list yet or when the same list is
            // passed again. Otherwise the existing list is cleared and refilled, so any outside
            // reference to it sees the new contents.
            if (appendFooter == null || appendFooter == channels) {
                appendFooter = channels;
            } else {
                appendFooter.clear();
                appendFooter.addAll(channels);
            }
            addFooter();
            notifyDataSetChanged();
        } else {
            Log.w(TAG, "channel is null cancel update");
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView imageView;
        TextView timeView;
        View rootView;
        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.tv_title);
            imageView = itemView.findViewById(ResourceIds.iv_article_img);
            timeView = itemView.findViewById(ResourceIds.tv_time);
            rootView = itemView;
        }
    }


    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(ResourceIds.tv_footer);
        }
    }
}
