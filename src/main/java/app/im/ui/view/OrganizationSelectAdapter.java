/*
 * Lists organizations for selection in one of two modes. In mode 0 each row shows a checkbox image
 * from a per-row flag array, and the count view is shown only when the organization has children.
 * In any other mode the checkbox is hidden and the row shows the member count instead. setSelected
 * keeps at most one flag set and records its index, which getSelectedOrg uses to return the chosen
 * bean. Row and checkbox clicks go to listeners set from outside, and both views carry the bean as
 * their tag.
 */
package app.im.ui.view;

import app.im.R;
import ak.im.module.OrganizationBean;
import im.sdk.manager.EnterpriseManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OrganizationSelectAdapter extends RecyclerView.Adapter<OrganizationSelectAdapter.OrganizationViewHolder> {
    private String tag="OrganizationSelectAdapter";
    private int displayMode;
    /**
     * Holds its own copy of the beans, so changes to the caller's list after the constructor or
     * setData do not show here.
     */
    private ArrayList organizations=new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Set only when setSelected is called with true. Clearing a selection or calling setData
     * leaves it unchanged.
     */
    private int selectedPosition;
    /**
     * One flag per row, the same length as organizations. setData replaces it with a new all-false
     * array.
     */
    private boolean[] selectedStates;

    /**
     * Sets row p and clears all others, e.g. with 4 rows setSelected(2,true) gives [F,F,T,F] and
     * selectedPosition 2, while setSelected(2,false) clears them all. An index out of range is
     * logged and changes nothing.
     */
    public void setSelected(int p, boolean selected){
        if(selectedStates==null){
            Log.w(tag,"ic_user_selected array is null");
            return;
        }
        if((p>=selectedStates.length) || (p<0)){
            Log.w(tag,"out the length of ic_user_selected array:"+p);
            return;
        }
        int len = selectedStates.length;
        for(int i=0;i<len;i++){
            if(i == p) {
                selectedStates[i] = selected;
                if(selected)
                    selectedPosition=i;
            }else selectedStates[i]=false;
        }
        notifyDataSetChanged();
    }

    public void setCheckBoxListener(View.OnClickListener l){
        checkBoxListener = l;
    }

    /**
     * Returns false for an index out of range or a missing array.
     */
    public boolean isSelected(int p){
        if(selectedStates==null){
            Log.w(tag,"ic_user_selected array is null");
            return false;
        }
        if((p<selectedStates.length) && (p>=0))
            return selectedStates[p];
        else {
            Log.w(tag, "out the length of ic_user_selected array:" + p);
            return false;
        }
    }

    private View.OnClickListener checkBoxListener;

    public OrganizationSelectAdapter(ArrayList<OrganizationBean> departments, Context context,int mode){
        organizations.addAll(departments);
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayMode=mode;
        // The flag array is sized from departments, so a null list throws at addAll before this
        // line runs.
        selectedStates= new boolean[departments.size()];
    }

    public OrganizationViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new OrganizationViewHolder(inflater.inflate(R.layout.select_org_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationSelectAdapter.OrganizationViewHolder organizationViewHolder, int i) {
        OrganizationBean organizationBean = (OrganizationBean) organizations.get(i);
        organizationViewHolder.itemView.setOnClickListener(itemClickListener);
        organizationViewHolder.itemView.setTag(organizationBean);
        organizationViewHolder.nameView.setText(organizationBean.mDepartment);
        organizationViewHolder.checkBox.setTag(organizationBean);
        // Stores the row index under a key, apart from the bean in the plain tag, so a checkbox
        // listener can pass the index to setSelected.
        organizationViewHolder.checkBox.setTag(R.id.checkbox_img,i);
        if(displayMode==0) {
            organizationViewHolder.countView.setText("");
            organizationViewHolder.checkBox.setVisibility(View.VISIBLE);
            organizationViewHolder.checkBox.setOnClickListener(checkBoxListener);
            if(selectedStates[i]) organizationViewHolder.checkBox.setImageResource(R.drawable.content_checkbox_focused);
            else organizationViewHolder.checkBox.setImageResource(R.drawable.content_checkbox_default);
            // INVISIBLE keeps the count view's space, so rows stay aligned whether or not they
            // have child organizations.
            if(EnterpriseManager.getInstance().getChildOrgCount(organizationBean.getmId())!=0)
                organizationViewHolder.countView.setVisibility(View.VISIBLE);
            else
                organizationViewHolder.countView.setVisibility(View.INVISIBLE);
        }else {
            // Fills the x_member format string with the bean's member count.
            organizationViewHolder.countView.setText(String.format(ResourceUtils.getString(context,R.string.x_member), organizationBean.mCount));
            organizationViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return organizations==null?0:organizations.size();
    }

    public static class OrganizationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        ImageView checkBox;
        View itemView;
        public OrganizationViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
            checkBox = itemView.findViewById(R.id.checkbox_img);
        }
    }
    private View.OnClickListener itemClickListener;
    public void setmItemClickListener(View.OnClickListener l){
        this.itemClickListener=l;
    }

    /**
     * Does not notify the RecyclerView, so the caller calls notifyDataSetChanged after it.
     */
    public void setData(ArrayList<OrganizationBean>  ordList) {
        organizations.clear();
        selectedStates=new boolean[ordList.size()];
        organizations.addAll(ordList);
    }

    public OrganizationBean getSelectedOrg(){
        // Returns null when the recorded index is -1 or past the end of the current list.
        if(selectedPosition==-1 || organizations==null || organizations.size()<=selectedPosition){
                Log.w(tag,"illegal p:"+selectedPosition);
                return null;
        }
        return (OrganizationBean) organizations.get(selectedPosition);
    }
}
