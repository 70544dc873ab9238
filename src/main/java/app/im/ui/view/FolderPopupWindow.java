/*
 * Shows a list of image folders inside a popup whose content view is passed in. The folder list
 * goes to the base class constructor, and the adapter and click handler read it back through the
 * inherited items field. initViews finds the ListView and attaches the adapter. initEvents and
 * notifyDataSetChanged use the listView and adapter that initViews sets, so they depend on it
 * having run first. Rows are built in code, and each child view gets the same id that getView
 * later looks up when binding a row.
 */
package app.im.ui.view;

import ak.im.module.ImageFolder;
import app.im.ResourceIds;
import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The album picker of the image grid: a drop-down list of the folders that hold pictures, each
 * with its first picture, its name and how many pictures it has. Picking one tells the listener
 * and closes the list.
 */
public class FolderPopupWindow extends BasePopupWindow {

	public interface OnImageDirSelectedListener {
		void selected(ImageFolder folder);
	}

	private ListView listView;
	private FolderAdapter adapter;
	private OnImageDirSelectedListener listener;

	/**
	 * @param folders the folders shown; the list is read again by notifyDataSetChanged
	 * @param view    the popup content, holding the ListView id_list_dir
	 */
	public FolderPopupWindow(int width, int height, List<ImageFolder> folders, View view) {
		// The raw List cast lets the typed folder list reach the base constructor. The click
		// handler and getView cast each element back to ImageFolder.
		super(view, width, height, true, (List) folders);
	}

	@Override
	protected void setArguments(Object... obj) {
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(ResourceIds.id_list_dir);
		adapter = new FolderAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (listener != null) {
				// The clicked position indexes items directly. This holds because getItem and
				// getView map row i to items.get(i), with no header rows.
				listener.selected((ImageFolder) items.get(position));
			}
			// The popup closes even when no listener is set.
			dismiss();
		});
	}

	@Override
	public void init() {
	}

	public void setOnImageDirSelected(OnImageDirSelectedListener listener) {
		this.listener = listener;
	}

	/** The folder list changed; shows it again. */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows as an empty popup rather than throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already holds the three id'd children from newRow, so only its
			// contents are rebound below.
			View row = convertView != null ? convertView : newRow(parent.getContext());
			ImageFolder folder = (ImageFolder) items.get(position);
			ImageView image = row.findViewById(ResourceIds.id_dir_item_image);
			TextView name = row.findViewById(ResourceIds.id_dir_item_name);
			TextView count = row.findViewById(ResourceIds.id_dir_item_count);
			GlideImageManager.getInstance().displayImage(folder.getFirstImagePath(), image);
			name.setText(folder.getName());
			count.setText(String.valueOf(folder.getCount()));
			return row;
		}

		private View newRow(Context context) {
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are given in dp and scaled by density. At density 2.0 the padding is 20 px and
			// the image is 112 px square.
			int pad = (int) (10 * density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(Color.WHITE);
			ImageView image = new ImageView(context);
			image.setId(ResourceIds.id_dir_item_image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = (int) (56 * density);
			row.addView(image, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setId(ResourceIds.id_dir_item_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setTextColor(Color.BLACK);
			name.setPadding(pad, 0, pad, 0);
			// Width 0 with weight 1 gives the name all the leftover width, which pushes the count
			// to the right edge.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView count = new TextView(context);
			count.setId(ResourceIds.id_dir_item_count);
			count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			count.setTextColor(Color.GRAY);
			row.addView(count);
			return row;
		}
	}
}
