package app.attach;

import ak.im.ui.activity.IBaseActivity;

import androidx.fragment.app.Fragment;

/**
 * The activity that hosts the quiet-hours (night) setting fragments.
 */
public interface TalbeVoHost {

    IBaseActivity getIBase();

    /**
     * @param time     the quiet hours as "start-end", e.g. "23:00-08:00"
     * @param isEnable whether quiet hours are on
     */
    void changeNightData(String time, boolean isEnable);

    /** Removes the given fragment from the host. */
    void closeFragment(Fragment fragment);
}
