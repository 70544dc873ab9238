/*
 * Lists server names in a ListView. Each row shows the current enterprise logo, the name, and a
 * check mark when the name equals the current server. Each row is tagged with its server name.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter
{
    private String logTag = "ApplyInfoAdapter";

    /**
     * Becomes true once a row matching currentServer is drawn and is never reset; until such a row
     * renders, it stays false.
     */
    public boolean hasCurrentServer = false;
    private LayoutInflater inflater;
    private ArrayList items;
    private Context context;
    private String currentServer;

    public ServerListAdapter(Context context, ArrayList<String> items, String currentServer)
    {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.currentServer = currentServer;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        View v = inflater.inflate(ResourceIds2.change_server_dialog_item, viewGroup, false);
        ServerViewHolder serverViewHolder = new ServerViewHolder(v);
        String serverName = (String)items.get(i);
        serverViewHolder.nameText.setText(serverName);
        // Every row shows the same image: the current enterprise's logo URL, passed with a bundled
        // server drawable.
        GlideImageManager.getInstance().displayImage(EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseLogoUrl,
                DrawableResources2.beep_server,serverViewHolder.logoImage);
        // currentServer must be non-null, and it is matched to the row name by exact string
        // equality.
        if(currentServer.equals(serverName)) {
            serverViewHolder.checkIcon.setVisibility(View.VISIBLE);
            hasCurrentServer = true;
        }
        else{
            serverViewHolder.checkIcon.setVisibility(View.GONE);
        }
        v.setTag(serverName);
        return v;
    }

    public static class ServerViewHolder
    {
        ImageView logoImage;
        ImageView checkIcon;
        TextView nameText;

        public ServerViewHolder(View v) {
            logoImage = v.findViewById(ResourceIds.server_img);
             checkIcon = v.findViewById(ResourceIds.choose);
             nameText = v.findViewById(ResourceIds.server_name);
        }
    }
}
