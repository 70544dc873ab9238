/*
 * An EditText whose two- and three-argument constructors read the Emojicon hint attribute. When it
 * names a resource whose string from ResourceUtils is non-empty, that string becomes the hint. The
 * one-argument constructor skips this.
 */
package app.im.ui.view;

import im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import codec.AttrAndStyleableIds;

public class ContentEditText extends EditText {
	
	public ContentEditText(Context context) {
        super(context);
    }
	
	private void applyHint(AttributeSet attrs, Context context) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrAndStyleableIds.Emojicon);
		int resourceId = a.getResourceId(AttrAndStyleableIds.Emojicon_hint,-1);
		// -1 means the attribute is absent, and an empty string keeps the existing hint.
		if(resourceId != -1){
			String resourceEntryName = ResourceUtils.getString(context,resourceId);
			if (!TextUtils.isEmpty(resourceEntryName) ){
				super.setHint((CharSequence)resourceEntryName);
			}
		}
		a.recycle();
	}

    public ContentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHint(attrs,context);
    }

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHint(attrs,context);
    }

}
