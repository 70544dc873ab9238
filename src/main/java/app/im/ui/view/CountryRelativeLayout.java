/*
 * Inflates the country layout into itself, binds the current-country and country text views, and
 * parses the current-country text into a dialing code and a name. Both parsers expect text of the
 * form "Name(+code)".
 */
package app.im.ui.view;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CountryRelativeLayout extends RelativeLayout {
	private TextView currentCountryText;
	private TextView countryText;

	public CountryRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public CountryRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public CountryRelativeLayout(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		View.inflate(context, LayoutIds.country_relative_view, this);
		this.currentCountryText = (TextView) this.findViewById(ResourceIds.country_current_text);
		this.countryText = (TextView) this.findViewById(ResourceIds.country_text);
		// Logs the code parsed from the text given by the layout.
		Log.d("CountryRelativeLayout", " " + this.getCountryCode());
	}

	/**
	 * Example: "China(+86)" split on '+' gives ["China(", "86)"], and splitting the second part on
	 * ')' gives "86". Text without '+' throws on index 1; the exception is caught and "86" is
	 * returned.
	 */
	public String getCountryCode() {
		String currentCountry = this.currentCountryText.getText().toString();
		String flag = "86";

		try {
			String[] countryArray = currentCountry.split("\\+");
			countryArray = countryArray[1].split("\\)");
			flag = countryArray[0];
			Log.d("CountryRelativeLayout", " " + flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Returns the text before the first '(', so "China(+86)" gives "China". Text with no '(' is
	 * returned whole. If an exception is thrown, the china_name string is used.
	 */
	public String getCountryName() {
		String currentCountry = this.currentCountryText.getText().toString();
		String countryName;

		try {
			String[] cNameArray = currentCountry.split("\\(");
			countryName = cNameArray[0];
			Log.d("CountryRelativeLayout", " " + countryName);
		} catch (Exception e) {
			e.printStackTrace();
			countryName = ResourceUtils.getString(this.getContext(), StringResourceIds.china_name);
		}

		return countryName;
	}

	public void setmCountryCurrentText(String text) {
		this.currentCountryText.setText(text);
	}

	public void setmCountryText(String text) {
		this.countryText.setText(text);
	}
}
