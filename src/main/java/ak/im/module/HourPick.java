/*
 * Holds an hour and a minute chosen in a picker wheel and renders them as a zero-padded
 * hours:minutes label through getPickerViewText.
 */
package ak.im.module;

import com.contrarywind.interfaces.IPickerViewData;

import org.jetbrains.annotations.NotNull;

public final class HourPick implements IPickerViewData {
    private int hour;
    private int minute;

    public HourPick() {
    }

    /**
     * Pads values below 10, so 7 gives "07" while 12 stays "12".
     */
    private String formatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    public final int getHour() {
        return this.hour;
    }

    public final void setHour(int hour) {
        this.hour = hour;
    }

    public final int getMinute() {
        return this.minute;
    }

    public final void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * For example, hour 9 and minute 5 give "09:05". Neither value is range-checked here.
     */
    @Override
    @NotNull
    public String getPickerViewText() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.formatTime(this.hour));
        sb.append(":");
        sb.append(this.formatTime(this.minute));
        return sb.toString();
    }
}
