/*
 * Shows a String array as a plain list, one TextView row per entry, reusing rows through a holder
 * stored in the view's tag.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LocationListAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public LocationListAdapter(Context context,String[] items){
		this.context = context;
		this.items = items;
	}

	public class LocationViewHolder {
		TextView label;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows. getItem and getView index the array directly, so they are
		// valid only for positions below this count.
		return items==null?0:items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items[position];

		LocationViewHolder vh;

		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(ResourceIds2.location_list_item,null);
			vh = new LocationViewHolder();
			vh.label = (TextView) convertView.findViewById(ResourceIds.location_tv);
			convertView.setTag(vh);
		}else{
			// Reused rows already carry their holder from first inflation.
			vh = (LocationViewHolder) convertView.getTag();
		}

		vh.label.setText(item);

		return convertView;
	}
}
