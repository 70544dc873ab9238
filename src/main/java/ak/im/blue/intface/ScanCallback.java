/*
 * A BLE scan callback with an empty onLeScan that is also Parcelable, so it can be put in an
 * Intent or Bundle. The NewApi suppression covers the LeScanCallback interface. Since no state is
 * parcelled, CREATOR rebuilds a plain ScanCallback, and overridden scan handling does not carry
 * across.
 */
package ak.im.blue.intface;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("NewApi")
public class ScanCallback implements BluetoothAdapter.LeScanCallback,Parcelable {


	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}


	public static final Parcelable.Creator<ScanCallback> CREATOR = new Parcelable.Creator<ScanCallback>() {
		public ScanCallback createFromParcel(Parcel in) {
			return new ScanCallback(in);
		}

		public ScanCallback[] newArray(int size) {
			return new ScanCallback[size];
		}
	};
	public ScanCallback(){
		
	}
	private ScanCallback(Parcel in){
		
	}
}
