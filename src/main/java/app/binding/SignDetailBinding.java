/*
 * Binds the activity_sign_detail layout to seventeen typed child fields under a LinearLayout root,
 * including a CalendarView from the com.haibin.calendarview library. inflate loads the layout from
 * ResourceIds2, optionally attaches it to the given parent, and passes the root to bind. bind
 * looks up each child by its ResourceIds id in a fixed order, leaves its labeled block at the
 * first absent one, and throws with that id's resource name. Only when all seventeen are found
 * does it cast the root and call the private constructor. Several fields are renamed from their
 * ids, so search the layout by id, not by field name.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.haibin.calendarview.CalendarView;

public final class SignDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Filled from calendar_last_month; nextMonth likewise comes from calendar_next_month.
     */
    @NonNull
    public final FrameLayout lastMonth;

    @NonNull
    public final FrameLayout nextMonth;

    /**
     * Filled from calendar_time_text.
     */
    @NonNull
    public final CustomTextView calendarTime;

    /**
     * The view at ResourceIds.calendarView must be this library class or a subclass; otherwise
     * assigning the lookup result throws ClassCastException.
     */
    @NonNull
    public final CalendarView calendarView;

    /**
     * Filled from head_user_calendar.
     */
    @NonNull
    public final CircleImageView headUser;

    @NonNull
    public final RelativeLayout mainHead;

    @NonNull
    public final CustomTextView one;

    @NonNull
    public final ImageView rank;

    @NonNull
    public final FrameLayout rankCalendar;

    /**
     * Filled from ResourceIds.signBtn.
     */
    @NonNull
    public final LanButton signButton;

    @NonNull
    public final CustomTextView signContinu;

    @NonNull
    public final CustomTextView signCumulative;

    @NonNull
    public final CustomTextView signCurrent;

    @NonNull
    public final CustomTextView signTime;

    /**
     * Filled from tv_title_back, the same id InputFilePwdBinding uses for its titleBack.
     */
    @NonNull
    public final CustomTextView titleBack;

    @NonNull
    public final CustomTextView userName;

    @NonNull
    public final CustomTextView userNumber;

    /**
     * Parameters keep the id-based names, such as calendarLastMonth, signBtn and tvTitleBack, and
     * the assignments below map them to the field names. Many arguments share the CustomTextView
     * type, so a reordered argument list would compile but silently swap views.
     */
    private SignDetailBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout calendarLastMonth, @NonNull FrameLayout calendarNextMonth,
            @NonNull CustomTextView calendarTimeText, @NonNull CalendarView calendarView,
            @NonNull CircleImageView headUserCalendar, @NonNull RelativeLayout mainHead,
            @NonNull CustomTextView one, @NonNull ImageView rank,
            @NonNull FrameLayout rankCalendar, @NonNull LanButton signBtn,
            @NonNull CustomTextView signContinu, @NonNull CustomTextView signCumulative,
            @NonNull CustomTextView signCurrent, @NonNull CustomTextView signTime,
            @NonNull CustomTextView tvTitleBack, @NonNull CustomTextView userName,
            @NonNull CustomTextView userNumber) {
        this.rootView = rootView;
        this.lastMonth = calendarLastMonth;
        this.nextMonth = calendarNextMonth;
        this.calendarTime = calendarTimeText;
        this.calendarView = calendarView;
        this.headUser = headUserCalendar;
        this.mainHead = mainHead;
        this.one = one;
        this.rank = rank;
        this.rankCalendar = rankCalendar;
        this.signButton = signBtn;
        this.signContinu = signContinu;
        this.signCumulative = signCumulative;
        this.signCurrent = signCurrent;
        this.signTime = signTime;
        this.titleBack = tvTitleBack;
        this.userName = userName;
        this.userNumber = userNumber;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SignDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SignDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so that bind gets the layout's own root. A given parent
        // supplies layout params only.
        View root = inflater.inflate(ResourceIds2.activity_sign_detail, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SignDetailBinding bind(@NonNull View rootView) {
        int id;
        // Example: with calendarView missing, the three calendar lookups before it pass and id
        // becomes ResourceIds.calendarView. The null result breaks out, and the remaining thirteen
        // lookups are skipped.
        missingId: {
            id = ResourceIds.calendar_last_month;
            FrameLayout calendarLastMonth = ViewBindings.findChildViewById(rootView, id);
            if (calendarLastMonth == null) {
                break missingId;
            }

            id = ResourceIds.calendar_next_month;
            FrameLayout calendarNextMonth = ViewBindings.findChildViewById(rootView, id);
            if (calendarNextMonth == null) {
                break missingId;
            }

            id = ResourceIds.calendar_time_text;
            CustomTextView calendarTimeText = ViewBindings.findChildViewById(rootView, id);
            if (calendarTimeText == null) {
                break missingId;
            }

            id = ResourceIds.calendarView;
            CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
            if (calendarView == null) {
                break missingId;
            }

            id = ResourceIds.head_user_calendar;
            CircleImageView headUserCalendar = ViewBindings.findChildViewById(rootView, id);
            if (headUserCalendar == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            id = ResourceIds.one;
            CustomTextView one = ViewBindings.findChildViewById(rootView, id);
            if (one == null) {
                break missingId;
            }

            id = ResourceIds.rank;
            ImageView rank = ViewBindings.findChildViewById(rootView, id);
            if (rank == null) {
                break missingId;
            }

            id = ResourceIds.rank_calendar;
            FrameLayout rankCalendar = ViewBindings.findChildViewById(rootView, id);
            if (rankCalendar == null) {
                break missingId;
            }

            id = ResourceIds.signBtn;
            LanButton signBtn = ViewBindings.findChildViewById(rootView, id);
            if (signBtn == null) {
                break missingId;
            }

            id = ResourceIds.sign_continu;
            CustomTextView signContinu = ViewBindings.findChildViewById(rootView, id);
            if (signContinu == null) {
                break missingId;
            }

            id = ResourceIds.sign_cumulative;
            CustomTextView signCumulative = ViewBindings.findChildViewById(rootView, id);
            if (signCumulative == null) {
                break missingId;
            }

            id = ResourceIds.sign_current;
            CustomTextView signCurrent = ViewBindings.findChildViewById(rootView, id);
            if (signCurrent == null) {
                break missingId;
            }

            id = ResourceIds.sign_time;
            CustomTextView signTime = ViewBindings.findChildViewById(rootView, id);
            if (signTime == null) {
                break missingId;
            }

            id = ResourceIds.tv_title_back;
            CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleBack == null) {
                break missingId;
            }

            id = ResourceIds.user_name;
            CustomTextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            id = ResourceIds.user_number;
            CustomTextView userNumber = ViewBindings.findChildViewById(rootView, id);
            if (userNumber == null) {
                break missingId;
            }

            // The LinearLayout cast runs only here, after all lookups, so a missing child is
            // reported before a wrong root type.
            return new SignDetailBinding((LinearLayout) rootView, calendarLastMonth,
                    calendarNextMonth, calendarTimeText, calendarView, headUserCalendar, mainHead,
                    one, rank, rankCalendar, signBtn, signContinu, signCumulative, signCurrent,
                    signTime, tvTitleBack, userName, userNumber);
        }
        // id holds the failing lookup's id, because every lookup assigns it first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
