/*
 * Supplies the cells of an emoji grid as a BaseAdapter and reuses views through a holder stored in
 * each view's tag. Each cell is one of three things: the delete key, a blank filler, or an emoji.
 * An emoji is shown as text or, when useImage is set, as an image taken from its drawable id.
 */
package app.im.ui.view;

import ak.im.module.ChatEmoji;

import codec.DrawableIds;
import app.im.LayoutIds;
import app.im.ResourceIds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Emoji适配器
 * 
 */
public class EmojiAdapter extends BaseAdapter {

	
	private List emojis;
	private LayoutInflater inflater;
	/**
	 * Taken from the list's size once, so items added to or removed from the list later do not
	 * change getCount.
	 */
	private int count = 0;
	private boolean useImage = false;
	
	public EmojiAdapter(Context context, List<ChatEmoji> chatEmoji, int itemWidth,
			boolean useImage) {
		
		this.inflater = LayoutInflater.from(context);
		this.emojis = chatEmoji;
		this.count = chatEmoji.size();
		this.useImage = useImage;
		
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EmojiViewHolder holder;
		
		ChatEmoji emoji = (ChatEmoji)emojis.get(position);
		
		if (convertView == null) {
			
			holder = new EmojiViewHolder();
			
			// Inflated with a null parent, so the item layout's own layout_width and layout_height
			// attributes are not applied against the grid.
			convertView = inflater.inflate(LayoutIds.item_face, null);
			
			holder.emojiText = (EmojiconTextView) convertView.findViewById(ResourceIds.item_iv_face);
			holder.deleteButton = (ImageView) convertView.findViewById(ResourceIds.delete_emoji_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}
		
		
		
		// The delete key is the entry whose id is the default delete drawable; it shows the delete
		// button and no text.
		if (emoji.getId() == DrawableIds.emoji_delete_default) {
			holder.emojiText.setText("");
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else if(TextUtils.isEmpty(emoji.getCharacter())){
			// An entry without a character becomes a blank cell, and its tag is cleared so the
			// view carries no emoji.
			holder.emojiText.setBackgroundResource(0);
			holder.emojiText.setText("");
			holder.emojiText.setTag(null);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			if (!useImage) {
				holder.emojiText.setTag(emoji);
				holder.deleteButton.setVisibility(View.GONE);
				holder.emojiText.setText(emoji.getCharacter());
			} else {
				// In image mode the text view is hidden, and the emoji is drawn in the same
				// ImageView that the delete key uses.
				holder.emojiText.setTag(emoji);
				holder.emojiText.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setImageResource(emoji.getId());
			}
		}
		return convertView;
	}

	class EmojiViewHolder {

		public EmojiconTextView emojiText;
		public ImageView deleteButton;
		
	}
}
