/*
 * A Parcelable listener with an empty onClose and no fields. It lets a close callback be stored in
 * an Intent or Bundle. Nothing is written or read, so unparcelling always yields a plain instance
 * of this class with a no-op onClose.
 */
package ak.im.blue.intface;

import android.os.Parcel;
import android.os.Parcelable;

public class OnBluetoothClosedListener implements Parcelable

{

	public void onClose() {}
	
	



	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{

	}

	public static final Parcelable.Creator<OnBluetoothClosedListener> CREATOR = new Parcelable.Creator<OnBluetoothClosedListener>() {
		public OnBluetoothClosedListener createFromParcel( Parcel in )
		{
			return new OnBluetoothClosedListener(in);
		}

		public OnBluetoothClosedListener[] newArray( int size )
		{
			return new OnBluetoothClosedListener[size];
		}
	};
	
	public OnBluetoothClosedListener(){}

	private OnBluetoothClosedListener( Parcel in )
	{
			
	}
}
