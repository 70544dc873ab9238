/*
 * Displays a list of country entries, each row showing a name and a number, with a letter header
 * above the first row of each letter group. getView works out whether a row starts a group by
 * comparing its position with the first index that has the same first letter, found by
 * getPositionForSection. Headers therefore only come out right when the list is already grouped by
 * first letter. Row views are reused through an ItemHolder stored in each view's tag.
 */
package app.im.ui.view;

import ak.im.module.CountryModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.ResourceIds;
import app.im.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Per instance, so each adapter reads only the list passed to its own constructor.
     */
    private List countryList = null;

    /**
     * Kept from the constructor but not used to change any row's appearance in getView.
     */
    private String selectedCountry;

    // 构造方法传入上下文环境和国家列表
    public CountryAdapter(Context context, List<CountryModel> list, String selectedCountry)
    {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and no get call can hit a null
        // list; a non-null list is stored as given, not copied.
        if (list == null)
            countryList = new ArrayList<>();
        else
            countryList = list;

        this.selectedCountry = selectedCountry;
    }

    // 得到item的字符串首字符
    private int getFirstLetter(int position)
    {
        // Returns the char code of the first character of the entry's first-letter string, which
        // is the form getPositionForSection compares against.
        CountryModel countryModel = (CountryModel) countryList.get(position);
        return (int)countryModel.getCountryNameFirstLetter().charAt(0);
    }

    // 适配器中数据集中数据的个数
    public int getCount()
    {
        return countryList.size();
    }

    // 获取数据集中与指定索引对应的数据项
    public Object getItem(int position)
    {
        return countryList.get(position);
    }

    // 获取指定组中的指定子元素ID
    public long getItemId(int position)
    {
        // The position is the id, so ids follow the row order rather than the country.
        return position;
    }

    /**
     * Scans from the start and returns the index of the first entry whose first letter equals the
     * section code, or -1 if none does; each call costs time proportional to the list length.
     */
    public int getPositionForSection(int section)
    {
        for(int i=0; i< countryList.size(); i++)
        {
            CountryModel countryModel = (CountryModel)countryList.get(i);
            char firstLetter = countryModel.getCountryNameFirstLetter().charAt(0);
            if (firstLetter == section)
            {
                return i;
            }
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        ItemHolder itemHolder;

        // Read before the view is set up because both the header check and the text fields need
        // it.
        CountryModel model = (CountryModel) countryList.get(position);

        // 初始化视图
        if (convertView == null)
        {
            itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate( ResourceIds2.coogame_country_item, null);
            itemHolder.nameView = (TextView) convertView.findViewById( ResourceIds.country_name );
            itemHolder.numberView = (TextView) convertView.findViewById( ResourceIds.country_number );
            itemHolder.catalogView = (TextView) convertView.findViewById( ResourceIds.country_catalog );
            itemHolder.chooseIcon = (ImageView) convertView.findViewById(ResourceIds.choose_icon);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Hidden on every bind, so a recycled row never keeps an icon from an earlier country.
        itemHolder.chooseIcon.setVisibility(View.GONE);

        if(model.countryName.equals(selectedCountry)) {
        }

        // 设置数据
        if (position == getPositionForSection(getFirstLetter(position)))
        {
            // Reached only by the first row of a letter group: for Albania, Algeria, Brazil (A, A,
            // B), positions 0 and 2 show a header and position 1 hides it, since its letter's
            // first index is 0.
            itemHolder.catalogView.setVisibility(View.VISIBLE);
            itemHolder.catalogView.setText(model.getCountryNameFirstLetter());
        }
        else {
            itemHolder.catalogView.setVisibility(View.GONE);
        }
        // Both texts are set on every bind because recycled rows still hold the previous country's
        // values.
        itemHolder.nameView.setText(model.getCountryName());
        itemHolder.numberView.setText(model.getCountryNumber());
        return convertView;
    }

    public static class ItemHolder
    {
        public TextView nameView;
        public TextView numberView;
        public TextView catalogView;
        public ImageView chooseIcon;
    }


}
