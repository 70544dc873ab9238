/*
 * Shows avatars for a list of selected targets, where the list mixes User, GroupUser and Group
 * objects. add, remove, clear and setmTargets change or replace that list without notifying the
 * view. getView reuses row views through a holder stored as each row's tag. getSelectedJids turns
 * the same list into identifier strings.
 */
package app.im.ui.view;

import app.im.IdResourceIds;
import app.im.LayoutResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class SelectedUserAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list that can be null. The mutators and contains check for null, but getCount, getItem,
	 * getView and getSelectedJids do not.
	 */
	private ArrayList data;

	public SelectedUserAdapter(Context context, ArrayList<Object> targets) {
		this.context = context;
		this.data = targets;
		this.inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void add(User contact){
		if(data == null)
			return;
		data.add(contact);
	}
	
	public void remove(Object obj){
		if(data == null)
			return;
		data.remove(obj);
	}
	
	public void clear(){
		if(data == null)
			return;
		data.clear();
	}
	
	public boolean contains(User user){
		if(data == null)
			return false;
		return  data.contains(user);
	}
	
	/**
	 * Stores the given reference as is, so later changes by the caller show up in this adapter.
	 */
	public void setmTargets(ArrayList<Object> targets) {
		this.data = targets;
	}
	
	public ArrayList<Object> getData(){
		return this.data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}
	
	/**
	 * User and GroupUser give their JID, and Group gives its name. Any other type is skipped, so
	 * the result can be shorter than the data. For example, [User a, Group g] yields [a's JID, g's
	 * name].
	 */
	public ArrayList<String> getSelectedJids(){
		int size = data.size();
		ArrayList<String> items = new ArrayList<>(size);
		for(Object item:data){
			if(item instanceof User){
				items.add(((User)item).getJID());
			}else if(item instanceof GroupUser) {
				items.add(((GroupUser)item).getJID());
			}else if(item instanceof Group){
				items.add(((Group)item).getName());//如果是群，这取群的name
			}
		}
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarHolder holder;
		Object contact = data.get(position);
		// A new row is inflated only when there is no view to reuse. Otherwise the holder is read
		// back from the row's tag.
		if (convertView == null) {
			holder = new AvatarHolder();
			convertView = inflater.inflate(LayoutResourceIds.selected_user_item, null);
			holder.avatarView = convertView.findViewById(IdResourceIds.avatar_img);
			convertView.setTag(holder);
		} else {
			holder = (AvatarHolder) convertView.getTag();
		}
		
		// The image is tagged with its current item, and the tag is replaced each time the view is
		// reused.
		holder.avatarView.setTag(contact);
		if(contact instanceof User) {//获取头像
			GlideImageManager.getInstance().displayUserAvatar(((User)contact).getName(),holder.avatarView);
		}else if(contact instanceof GroupUser){
			GlideImageManager.getInstance().displayUserAvatar(((GroupUser) contact).getName(),holder.avatarView);
		}else{
			GlideImageManager.getInstance().displayGroupAvatar((Group)contact,holder.avatarView);
		}

		return convertView;
	}

	private static class AvatarHolder{
		private ImageView avatarView;
	}
}
