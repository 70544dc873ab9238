/*
 * Lists saved accounts by phone number in a row-per-account list view backed by the caller's list
 * of AccountInfo. Each row's delete icon hands the adapter and the row position to the launcher
 * activity's showDialog, which then handles that account.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AccountInfo;
import ak.im.ui.activity.AKeyLauncherActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    List accounts;
    AKeyLauncherActivity activity;
    public AccountListAdapter(List<AccountInfo> accounts, AKeyLauncherActivity activity) {
        this.accounts = accounts;
        this.activity = activity;
    }

    /**
     * Passes this adapter along with the position, so the activity's dialog knows which list and
     * which entry the tap came from.
     */
    private void showItemDialog(final int i, View v) {
        activity.showDialog(this, i);
    }


    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceIds2.popu_account_list, parent, false);
            holder = new AccountViewHolder(convertView);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        holder.phoneText.setText(((AccountInfo) accounts.get(position)).getPhone());
        // The listener is set on every bind, so a recycled row never keeps the position of the
        // account it showed before.
        holder.deleteImage.setOnClickListener(v -> showItemDialog(position, v));
        convertView.setTag(holder);
        return convertView;
    }

    final static class AccountViewHolder {
        TextView phoneText;
        ImageView deleteImage;
        public AccountViewHolder(View view) {
            phoneText = (TextView) view.findViewById(ResourceIds.phone);
            deleteImage = (ImageView) view.findViewById(ResourceIds.delete);
        }

    }
}
