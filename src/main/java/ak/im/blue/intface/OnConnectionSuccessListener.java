/*
 * A Parcelable success listener whose onSuccess is empty. Because nothing is written to or read
 * from the parcel, CREATOR always returns a new base instance. Behavior added by overriding
 * onSuccess does not survive being sent through a Parcel.
 */
package ak.im.blue.intface;

import android.os.Parcel;
import android.os.Parcelable;

public class OnConnectionSuccessListener implements Parcelable {
	public void onSuccess() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<OnConnectionSuccessListener> CREATOR = new Parcelable.Creator<OnConnectionSuccessListener>() {
		public OnConnectionSuccessListener createFromParcel(Parcel in) {
			return new OnConnectionSuccessListener(in);
		}

		public OnConnectionSuccessListener[] newArray(int size) {
			return new OnConnectionSuccessListener[size];
		}
	};

	public OnConnectionSuccessListener() {
	}

	private OnConnectionSuccessListener(Parcel in) {

	}
}
