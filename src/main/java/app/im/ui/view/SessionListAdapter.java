/*
 * Lists the account's online sessions in a ListView, one OnlineSession per row, recycling rows
 * through SessionHolder. Each bind picks an icon from the device name and a platform label from
 * the resource string, and shows the app version, IP and last login time. It then attaches the
 * session to the row under a keyed tag.
 */
package app.im.ui.view;

import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.OnlineSession;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SessionListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List sessions;
	private Context context;
	public static String VIEW_TAG_KEY = "view_tag_key";
	public SessionListAdapter(Context context,List<OnlineSession> sessions)
	{
		this.context = context;
		this.sessions = sessions;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, though getItem and getView still index into the list.
		return sessions == null ? 0 : sessions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SessionHolder holder;
		OnlineSession session = (OnlineSession) sessions.get(position);
		if(convertView==null)
		{
			holder=new SessionHolder();
			convertView=inflater.inflate(LayoutResources.online_sessions_item, null);

			holder.icon=(ImageView) convertView.findViewById(ResourceIds.session_icon_img);
			// The layout's own icon is saved when the row is created, so a recycled row that
			// showed the desktop icon can be reset to it.
			holder.defaultIcon=holder.icon.getDrawable();
			holder.appVersionText=(TextView) convertView.findViewById(ResourceIds.session_appversion);
			holder.platformText=(TextView) convertView.findViewById(ResourceIds.session_platform);
			holder.ipText=(TextView) convertView.findViewById(ResourceIds.session_ip);
			holder.lastTimeText=(TextView) convertView.findViewById(ResourceIds.session_last_time);
			
			convertView.setTag(holder);
		}else
		{
			holder=(SessionHolder) convertView.getTag();
		}
		if(session!=null)
		{
			// The desktop icon is set only when the device name is exactly "Desktop"; other rows show the layout's icon.
			if("Desktop".equals(session.getDevicename()))
		{
				holder.icon.setImageResource(DrawableResources.session_icon_destop);
		}else
		{
				holder.icon.setImageDrawable(holder.defaultIcon);
		}
		holder.appVersionText.setText("V"+session.getAppversion());
		// Known desktop resource markers map to localized names. Any other resource shows the text
		// before its last dot, so "phone.abc.x1" becomes "phone.abc". A resource without a dot
		// gives lastIndexOf -1, and substring throws.
		if (session.getResource().contains("desktop.osx")) {
            holder.platformText.setText(ResourceUtils.getString(context, StringResources.resource_OSX));
        } else if (session.getResource().contains("desktop.lnx")) {
            holder.platformText.setText(ResourceUtils.getString(context, StringResources.resource_Linux));
        } else if (session.getResource().contains("desktop.win")){
            holder.platformText.setText(ResourceUtils.getString(context, StringResources.resource_windows));
        }else {
            holder.platformText.setText(session.getResource().substring(0,session.getResource().lastIndexOf(".")));
        }
		holder.ipText.setText("IP:"+session.getIp());
		// lastlogintime arrives as a numeric string and is parsed to long for TimeUtils.getMDHM; a
		// non-numeric value makes parseLong throw NumberFormatException.
		holder.lastTimeText.setText(TimeUtils.getMDHM(Long.parseLong(session.getLastlogintime())));
		}
		// With a null session the text fields keep whatever the recycled row showed, but the keyed
		// tag is still set, to null.
		convertView.setTag(VIEW_TAG_KEY.hashCode(),session);
		return convertView;
	}

	
	public class SessionHolder
	{
		ImageView icon;
		Drawable defaultIcon;
		TextView appVersionText;
		TextView platformText;
		TextView ipText;
		TextView lastTimeText;
	}
}
