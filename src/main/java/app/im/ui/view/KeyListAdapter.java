/*
 * Shows a list of key devices (AKey) in a ListView, mapping each key's type string and working
 * state to an icon, a name, a text colour and a serial line. The private helpers branch on the
 * type strings such as "akey.bt", "akey.tf" and "akey.sw", and any unmatched type falls to a
 * default. getView recycles rows through KeyHolder and calls these helpers on every bind.
 * refreshList swaps in a new list and asks the view to redraw.
 */
package app.im.ui.view;

import app.im.ColorResources;
import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.AKey;
import ak.im.modules.akey.ASCKey;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class KeyListAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	private List keys;
	private Context context;
	
	public KeyListAdapter(Context context,List<AKey> keys )
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.keys = keys;
	}
 
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the adapter can be built before keys are loaded; getItem
		// and getView still index into a real list.
		return keys == null ? 0 : keys.size();
	}
	/**
	 * For "akey.bt" and "akey.tf" the icon depends on isWorking; "akey.sw" has one icon, and every
	 * other type, "akey.usb" included, gets the ukey image.
	 */
	private int getKeyIcon(AKey key) {
	    if (key.getType().equals("akey.bt")) {
	        if(key.isWorking())
	            return DrawableResources.bkey_normal;
	        else
	            return DrawableResources.bkey_normal1;
        } else if (key.getType().equals("akey.tf")) {
            if(key.isWorking())
                return DrawableResources.tkey_normal;
            else
                return DrawableResources.tkey_normal1;
        } else if (key.getType().equals("akey.sw")) {
            return DrawableResources.skey_normal;
        } else {
            return DrawableResources.ukey_normal;
        }
	}
	
	private String getKeyName(AKey key) {
        if (key.getType().equals("akey.bt")) {
            return ResourceUtils.getString(context, StringResources.abkey);
        } else if (key.getType().equals("akey.tf")) {
            return ResourceUtils.getString(context, StringResources.atkey);
        } else if (key.getType().equals("akey.sw")) {
            return ResourceUtils.getString(context, StringResources.askey);
        } else {
            return ResourceUtils.getString(context, StringResources.aukey);
        }
    }
	
	/**
	 * Working keys get the gray name colour and other keys get lightgray.
	 */
	private int getKeyColor(AKey key) {
        Resources resources = context.getResources();
        if (key.isWorking())
            return resources.getColor(ColorResources.gray);
        else
            return resources.getColor(ColorResources.lightgray);
    }

    /**
     * 若绑定码为空，则显示为 "未绑定"
     */
	private String getSerialText(AKey key) {
        final String EMPTY = ResourceUtils.getString(context, StringResources.asck_unbind);
        Resources resources = context.getResources();
        String serialNumber = key.getSerialNumber();

        // Two early exits return the unbind text before the serial is looked at: while
        // ASCKey.Companion.isBindingASCKey() is true, and when the current user has no binding ID.
        if (ASCKey.Companion.isBindingASCKey()) {
            return EMPTY;
        }
        if (TextUtils.isEmpty(UserManager.getInstance().getUserMe().getBindingID())) {
            return EMPTY;
        }
        // From here on, serialNumber is neither null nor empty. For example, an "akey.tf" key with
        // serial "" and a bound user shows the akey_sn format filled with the unbind text.
        if (serialNumber == null || serialNumber.length() == 0) {
            serialNumber = EMPTY;
        }

        if (key.getType().equals("akey.bt")) {
            return String.format(ResourceUtils.getString(resources, StringResources.akey_sn),
                    key.getSerialNumber());
        }
        if (key.getType().equals("akey.tf")) {
            return String.format(ResourceUtils.getString(resources, StringResources.akey_sn), serialNumber);
        }
        if (key.getType().equals("akey.sw")) {
            // Because empty serials were already replaced above, this test only catches a serial
            // made of whitespace, which then shows the unknown-type text.
            if (serialNumber==null||serialNumber.trim().isEmpty()){
                return ResourceUtils.getString(resources, StringResources.asim_little_type_unknown);
            }else{
                return String.format(ResourceUtils.getString(resources, StringResources.akey_sn), serialNumber);
            }
        } else if (key.getType().equals("akey.usb")) {
            //若绑定码不为空，则直接显示绑定码
            return String.format(ResourceUtils.getString(resources, StringResources.akey_sn), serialNumber);
        } else {
            // Any type string other than the four checked gets the unknown-type text instead of a
            // serial.
            return ResourceUtils.getString(resources, StringResources.asim_little_type_unknown);
        }
    }
	
	@Override
	public Object getItem(int position)
	{
		return keys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		KeyHolder holder=null;
		// Every field is reset on each bind, since convertView may come back from a row that
		// showed another key.
		AKey key = (AKey) keys.get(position);
		if(convertView==null)
		{
			convertView=inflater.inflate(LayoutResources.akey_device_item, null);
			holder=new KeyHolder();
			holder.avatar = (ImageView) convertView.findViewById(ResourceIds.device_avatar_img);
			holder.nameText = (TextView) convertView.findViewById(ResourceIds.device_name_txt);
			holder.serialText = (TextView) convertView.findViewById(ResourceIds.device_sn_txt);
			holder.bindingIcon = (ImageView)convertView.findViewById(ResourceIds.binding_img);
			convertView.setTag(holder);
		}else
		{
			holder=(KeyHolder) convertView.getTag();
		}
		holder.avatar.setImageResource(getKeyIcon(key));
        holder.nameText.setText(getKeyName(key));
    	holder.nameText.setTextColor(getKeyColor(key));
    	holder.serialText.setText(getSerialText(key));
    	holder.serialText.setSelected(true);//for serial is too long,so that scroll it
    	// The != test compares object identity, so an "akey.sw" key counts here only if it is the
    	// very instance that AKeyManager returns as working.
    	if (("akey.sw".equals(key.getType()) && key != AKeyManager.getInstance().getWorkingAKey())
                || (AKeyManager.getInstance().judgeAKeyBinding(key) != 1)) {
            holder.bindingIcon.setVisibility(View.GONE);
        } else {
            if (key.isWorking()) {
                holder.bindingIcon.setImageResource(DrawableResources.ic_user_selected);
            } else {
                holder.bindingIcon.setImageResource(DrawableResources.ic_user_forbidden);
            }
            holder.bindingIcon.setVisibility(View.GONE);
        }
		// Tagging the name view with the key lets a handler that has only this view recover the
		// row's AKey.
		holder.nameText.setTag(key);

		return convertView;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then redraws at once; a null list is
	 * allowed and shows nothing.
	 */
	public void refreshList(List<AKey> keys)
	{
		this.keys = keys;
		this.notifyDataSetChanged();
	}
	
	private class KeyHolder
	{
		public ImageView avatar;
		public TextView nameText;
		public TextView serialText;
		public ImageView bindingIcon;
	}
}
