/*
 * Lists activities that can open a file, showing each one's label and icon in a recycled row and
 * putting a check icon on the chosen one. getView reads rows through getItem, loads each icon once
 * into a cache, and compares every row with the app held by setSelectedApp. Callers set the
 * selection and then refresh the list to move the check.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import im.utils.Log;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

public class AppChooserAdapter extends BaseAdapter {

	private List apps;
	private LayoutInflater inflater;
	ResolveInfo selectedApp;
	String tag = "OpenFileAdapter";
	/**
	 * Keyed by package name, an underscore and activity name, so each activity's icon comes from
	 * the package manager once per adapter and is reused when rows scroll back.
	 */
	HashMap iconCache = new HashMap();
	private Context context;
	
	public AppChooserAdapter(Context c, List<ResolveInfo> apps) {
		this.apps = apps;
		inflater = LayoutInflater.from(c);
		context = c;
	}

	@Override
	public int getCount() {
		return apps.size();
	}
	
	public ResolveInfo getSelectedApp() {
		return selectedApp;
	}

	@Override
	@NonNull
	public View getView(int pos, @Nullable View v, @NonNull ViewGroup arg2) {

		ResolveInfo item = getItem(pos);

		AppViewHolder holder;

		// Only a fresh row is inflated and wired to a holder; a recycled row brings its holder
		// back through its view tag.
		if (v == null) {
			v = inflater.inflate(ResourceIds2.open_file_item, null, false);
			holder = new AppViewHolder();
			holder.icon = (ImageView) v.findViewById(ResourceIds.ic_app_icon);
			holder.label = (TextView) v.findViewById(ResourceIds.tv_op_item);
			holder.checkIcon = (ImageView) v.findViewById(ResourceIds.iv_check);
			v.setTag(holder);
		} else {
			holder = (AppViewHolder) v.getTag();
		}
		String appName = item.loadLabel(context.getPackageManager()).toString().trim();

		
		
		Log.i(tag,"check label:"+	item.activityInfo.packageName+"*"+item.activityInfo.name+"*"+appName);
		
		holder.label.setText(appName);
		
		String iconKey = item.activityInfo.packageName+"_"+item.activityInfo.name;
		Drawable appIcon = (Drawable) iconCache.get(iconKey);
		
		if(appIcon == null) {
			appIcon = item.loadIcon(context.getPackageManager());
			iconCache.put(iconKey,appIcon);
		}
		
		holder.icon.setImageDrawable(appIcon);
		
		// Selection matches by package and activity name rather than by object identity, then
		// stores this row's own instance. Every branch sets the check icon's visibility because a
		// recycled row may still show a previous check.
		if (selectedApp!=null) {
			if (item.activityInfo.packageName.equals(selectedApp.activityInfo.packageName) && item.activityInfo.name.equals(selectedApp.activityInfo.name)) {
				setSelectedApp(item);
				holder.checkIcon.setImageResource(DrawableResources2.ic_open_file_selected);
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	public void setSelectedApp(ResolveInfo r) {
		selectedApp = r;
	}

	@Override
	public ResolveInfo getItem(int arg0) {
		return (ResolveInfo) apps.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	
	public static class AppViewHolder {
		TextView label;
		ImageView icon;
		ImageView checkIcon;
	}
}
