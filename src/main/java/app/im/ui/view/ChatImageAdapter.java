/*
 * Binds a list of image URL strings to rows of the given layout; each row's image view first gets
 * the pictures_no drawable, then is loaded from its URL.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;

import android.content.Context;

import java.util.List;

public class ChatImageAdapter extends BaseViewHolderAdapter {

	private Context context;

	public ChatImageAdapter(Context context, List<String> datas,int layout) {
		super(context, datas,layout);
		this.context = context;
	}

	@Override
	public void convert(CommonViewHolder helper, Object item) {
		convert(helper, (String) item);
	}

	public void convert(CommonViewHolder helper, String item) {
		int placeholder = DrawableResources2.pictures_no;
		helper.setIamgeResource(ResourceIds.id_item_chat_image, placeholder);
		helper.setImageByUrl(ResourceIds.id_item_chat_image, item);
	}

}
