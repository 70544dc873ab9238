/*
 * Builds an editable list of vote option rows that ends with a disabled "add" row. On first attach
 * it creates two fixed options and the add row. Tapping the add icon inserts a removable option
 * just before the add row, and removing a row renumbers the hints after it. getCurrentOptions
 * reads the trimmed text of every row except the last.
 */
package app.im.ui.view;

import codec.DrawableIds;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.event.ToastEvent;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionView extends LinearLayout {
    private Context context;
    /**
     * Stays null until the first attach and doubles as the flag that the options were built, so
     * re-attaching does not duplicate rows.
     */
    private LayoutInflater inflater;

    public VoteOptionView(Context context) {
        this(context, null);
    }

    public VoteOptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The option modes are 0 for a fixed option, 1 for a removable option and 2 for the add row.
     */
    private void addOption(int option) {
        // The add row counts as a child, so the view holds at most 16 children, 15 options plus
        // the add row. At 16, a further add shows a toast and adds nothing.
        if (getChildCount() > 15) {
            EventBusHelper.sendEvent(new ToastEvent(ResourceUtils.getString(context, StringResourceIds.vote_op_add_too_much_x)));
            return;
        }
        RelativeLayout lay = (RelativeLayout) inflater.inflate(ResourceIds2.vote_op_item, null);
        TextView tvOption = lay.findViewById(ResourceIds.tv_des);
        ImageView ivIcon = lay.findViewById(ResourceIds.iv_icon);
        boolean needHint = false;
        switch (option) {
            case 0: // init
                ivIcon.setVisibility(INVISIBLE);
                needHint = true;
                break;
            case 1: // add
                ivIcon.setVisibility(VISIBLE);
                // The index is looked up when the click happens, so it stays correct after earlier
                // rows are removed.
                ivIcon.setOnClickListener(v -> onRemoveClick(lay, v));
                ivIcon.setImageResource(DrawableIds.ic_vote_op_minus);
                needHint = true;
                break;
            case 2: // add button
                ivIcon.setVisibility(VISIBLE);
                ivIcon.setImageResource(DrawableIds.ic_vote_op_plus);
                ivIcon.setOnClickListener(this::onAddClick);
                lay.findViewById(ResourceIds.tv_divider).setVisibility(INVISIBLE);
                tvOption.setHint(ResourceUtils.getString(context, StringResourceIds.vote_add));
                // The add row is not editable and gets no numbered hint, because needHint stays
                // false.
                tvOption.setEnabled(false);
                break;
        }
        // Inserting before the last child keeps the add row at the end. This relies on the add row
        // already existing, which initOptions guarantees before any add click.
        if (option == 1) {
            // 添加在倒数第二条，即添加按钮之前
            addView(lay, getChildCount() - 1);
        } else {
            addView(lay);
        }
        if (needHint) {
            // The hint number is the row's position plus one, so the third row reads as option 3;
            // it is set after insertion so the position is final.
            tvOption.setHint(String.format(ResourceUtils.getString(context, StringResourceIds.vote_op_x), indexOfChild(lay) + 1));
        }
    }

    /**
     * The inflater must be set first. The add row goes last because refreshOptionHints and
     * getCurrentOptions stop at total - 1.
     */
    private void initOptions() {
        inflater = LayoutInflater.from(context);
        addOption(0);
        addOption(0);
        addOption(2);
    }

    private void onRemoveClick(RelativeLayout lay, View view) {
        int idx = indexOfChild(lay);
        removeOption(idx);
    }

    private void onAddClick(View view) {
        addOption(1);
    }

    /**
     * Only rows from start onward are renumbered. For example, removing index 1 from [opt1, opt2,
     * opt3, add] moves opt3 to index 1, and its hint becomes 2.
     */
    private void refreshOptionHints(int start) {
        int total = getChildCount();
        for (int i = 0; i < total - 1; i++) {
            if (i < start) {
                continue;
            }
            View v = getChildAt(i);
            if (v instanceof RelativeLayout) {
                EditText et = v.findViewById(ResourceIds.tv_des);
                et.setHint(String.format(ResourceUtils.getString(context, StringResourceIds.vote_op_x), indexOfChild(v) + 1));
            }
        }
    }

    private void removeOption(int idx) {
        removeViewAt(idx);
        refreshOptionHints(idx);
    }

    /**
     * Blank options are returned as empty strings, and the list size is the child count minus one.
     */
    public List<String> getCurrentOptions() {
        int total = getChildCount();
        List<String> ret = new ArrayList<>(total);
        for (int i = 0; i < total - 1; i++) {
            View v = getChildAt(i);
            if (v instanceof RelativeLayout) {
                EditText et = v.findViewById(ResourceIds.tv_des);
                String option = et.getText().toString().trim();
                ret.add(option);
            }
        }
        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs here rather than in the constructor, and the null check keeps a second attach
        // from adding rows again.
        if (inflater == null) {
            initOptions();
        }
    }
}
