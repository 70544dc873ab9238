package app.im.ui.view;

import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter whose rows are the beans of a list, in the same order; getBeans gives that list.
 */
public interface BeanListAdapter extends ListAdapter {
    List getBeans();
}
