package app.im.ui.view;

import app.im.ResourceIds;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public class MessageListAdapter extends RecyclerView.Adapter{

    /**
     * This is private and static, so only this adapter can create or read it.
     */
    private static class DownloadPayload
    {
         int progress;
         String path;
    }

    /**
     * This has the same single field as CheckState, but the two are separate types, so one cannot
     * be passed where the other is expected.
     */
    public static class ReadStatusPayload
    {
         boolean selected;
    }

    public static class CheckState
    {
         boolean selected;
    }


    /**
     * This is an inner class, not a static one, so each instance needs an enclosing adapter and
     * keeps a reference to it.
     */
    class PhotoHolder extends BaseMessageHolder {

        private View itemRoot;
        private TextView receiptsText;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView iconImage;
        private ImageView image5;
        private ImageView image6;
        private TextView countText;
        private RelativeLayout container;

        public PhotoHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }


    }

    class ArticleViewHolder extends MessageViewHolder {

        ImageView icon;
        TextView titleText;
        TextView subtitleText;
        TextView sizeText;
        View divider;

        public ArticleViewHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }
    }

    class ArticleHolder extends MessageViewHolder {
        ArticleMultiView articleView;

        /**
         * The constructor is private, so only code inside MessageListAdapter can create this
         * holder.
         */
        private ArticleHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }


    }



    class SignTimesHolder extends SignInViewHolder {
        private TextView timeText;
        private TextView nameText;


        public SignTimesHolder(View itemView,int viewType) {
            super(itemView,viewType);

        }
    }

    class SignPassHolder extends SignInViewHolder {
        private TextView messageText;

        public SignPassHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }
    }

    /**
     * Both SignTimesHolder and SignPassHolder inherit these lookups and the hidden selection box
     * from this constructor.
     */
    class SignInViewHolder extends BaseMessageHolder{

        View selectView; // 选择框
        View signRoot;
        ImageView iconView;
        TextView passMessageText;
        TextView signTimesText;

        /**
         * Every layout used with this holder must contain iv_msg_select, sign_root, iv_icon,
         * passMessage and signTimes. A missing selection box returns null here, and the next line
         * then throws a NullPointerException.
         */
        public SignInViewHolder(View itemView,int viewType) {
            super(itemView,viewType);
            // 签到消息不参与多选，隐藏选择框
            selectView = itemView.findViewById(ResourceIds.iv_msg_select);
            selectView.setVisibility(View.GONE);
            signRoot = itemView.findViewById(ResourceIds.sign_root);
            iconView = itemView.findViewById(ResourceIds.iv_icon);
            passMessageText = itemView.findViewById(ResourceIds.passMessage);
            signTimesText = itemView.findViewById(ResourceIds.signTimes);
        }


    }


    class CardMessageViewHolder2 extends MessageViewHolder{
        private TextView nameText;
        private ImageView avatarImage;
        private ImageView statusImage;
        private TextView timeText;
        private TextView contentText;


        public CardMessageViewHolder2(View itemView,int viewType) {
            super(itemView,viewType);
        }


    }

    class DualImageHolder extends MessageViewHolder {
        private ImageView leftImage;
        private ImageView rightImage;
        private TextView leftText;
        private TextView rightText;

        public DualImageHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }


    }

    class BaseMessageHolder extends MessageViewHolder {
        protected View contentView2;
        protected ImageView imageView;
        protected TextView bodyText;
        protected TextView dateText;

        public BaseMessageHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }


    }


    public abstract class BaseChatHolder extends BaseMessageHolder {
        public TextView fileState;
        public ProgressBar progressBar;
        protected TextView progressText;

        /**
         * The constructor is private, so this abstract class can only be extended by classes
         * nested in MessageListAdapter.
         */
        private BaseChatHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }


        public TextView getmFilestate() {
            return fileState;
        }

        public TextView getmProgressTextView() {
            return progressText;
        }


    }

}
