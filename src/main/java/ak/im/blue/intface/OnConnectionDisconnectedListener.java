/*
 * A Parcelable disconnect listener whose onDisconnected does nothing. writeToParcel stores nothing
 * and the private Parcel constructor reads nothing. CREATOR therefore rebuilds only a base
 * instance, and any override of onDisconnected is lost after a parcel round trip.
 */
package ak.im.blue.intface;

import android.os.Parcel;
import android.os.Parcelable;

public class OnConnectionDisconnectedListener implements Parcelable {
	public void onDisconnected() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<OnConnectionDisconnectedListener> CREATOR = new Parcelable.Creator<OnConnectionDisconnectedListener>() {
		public OnConnectionDisconnectedListener createFromParcel(Parcel in) {
			return new OnConnectionDisconnectedListener(in);
		}

		public OnConnectionDisconnectedListener[] newArray(int size) {
			return new OnConnectionDisconnectedListener[size];
		}
	};

	public OnConnectionDisconnectedListener() {
	}

	private OnConnectionDisconnectedListener(Parcel in) {

	}
}
