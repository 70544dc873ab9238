/*
 * Lets the user pick a location in up to three levels (province, city, area) and returns it as a
 * space-joined string in the "location" result extra. On create it reads a one-line JSON asset,
 * fills provinceNames, cityMap and areaMap, then wires three list views of which one is shown at a
 * time. A list click drills down a level, while back and title-back step up one. Confirm returns
 * the levels above the list being shown. A result is set only when the chosen string differs from
 * the incoming "location" extra; in the confirm and area paths that comparison ignores whitespace.
 */
package ak.im.ui.activity;

import im.sdk.manager.AKeyManager;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.LocationListAdapter;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import codec.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProvinceActivity extends SwipeBackActivity {

    private ListView provinceList;
    private LinearLayout provinceLayout;
    private ListView cityList;
    private ListView areaList;
    private TextView confirmView;
    private TextView titleBackView = null;
    private ClearEditText locationInput = null;
    /**
     * Province names in the order they appear in the chosen language array of the JSON; the
     * province list is built from this.
     */
    private String[] provinceNames;
    /**
     * A single adapter reference is reused for whichever list is being filled, so it always points
     * at the most recently built one.
     */
    private LocationListAdapter adapter;
    /**
     * Holds the parsed asset only between loadCountryJson and parseCountryData, which sets it back
     * to null.
     */
    private JSONObject dataJson;
    /**
     * Incoming "location" extra; it may be null, and it is the baseline every result is compared
     * against.
     */
    private String initialLocation = null;
    private String selectedProvince = null;
    private String selectedCity = null;
    private String selectedArea = null;
    /**
     * Maps a province name to its String[] of city names; provinces without a "c" array get no
     * entry.
     */
    private Map cityMap = new HashMap();
    /**
     * Maps a city name alone to its String[] of area names, so a later city with the same name in
     * another province replaces the earlier entry.
     */
    private Map areaMap = new HashMap();


    private void onTitleBackClick(View view){
        goBack();
    }

    /**
     * The result covers the levels above the visible list: with the areas of city X in province P
     * showing, confirm returns "P X"; with cities showing it returns "P"; with provinces showing
     * it returns "".
     */
    private void onConfirmClick(View view){
        Intent intent = new Intent();
        String str;

        if (areaList.getVisibility() == View.VISIBLE)
            str = selectedProvince + " " + selectedCity;
        else if (cityList.getVisibility() == View.VISIBLE)
            str = selectedProvince;
        else
            str = "";

        //字符串内部的空格也去掉
        if (isLocationChanged(initialLocation, str)){
            intent.putExtra("location", str);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Steps up one level by rebuilding the parent list from the maps, using selectedProvince to
     * find its cities again; when provinces are already showing, the activity finishes.
     */
    private void goBack(){

        if (areaList.getVisibility() == View.VISIBLE){
            String[] city = (String[]) cityMap.get(selectedProvince);
            areaList.setVisibility(View.GONE);
            adapter = new LocationListAdapter(context, city);
            cityList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cityList.setVisibility(View.VISIBLE);
        } else if (cityList.getVisibility() == View.VISIBLE){
            cityList.setVisibility(View.GONE);
            adapter = new LocationListAdapter(context, provinceNames);
            provinceList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            provinceLayout.setVisibility(View.VISIBLE);
        } else
            finish();
    }

    /**
     * Chooses the secure or non-secure title colors from the mode string; it runs from onResume so
     * a change of mode shows when the screen returns.
     */
    private void applyTitleTheme(){
        View view = findViewById(ResourceIds.main_head);
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
            view.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        }
        else{
            view.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }


    /**
     * Must run after parseCountryData, since the first adapter is built from provinceNames.
     */
    private void init(){

        initialLocation = getIntent().getStringExtra("location");

        confirmView = findViewById(ResourceIds.tv_address_confirm);
        provinceLayout = findViewById(ResourceIds.province_ll);
        provinceList = findViewById(ResourceIds.province_list);
        cityList = findViewById(ResourceIds.citis_list);
        areaList = findViewById(ResourceIds.area_list);
        locationInput = findViewById(ResourceIds.location_input);
        locationInput.setText(initialLocation);
        // Places the cursor after the existing text.
        if (initialLocation != null)
            locationInput.setSelection(initialLocation.length());

        titleBackView = findViewById(ResourceIds.tv_title_back);

        titleBackView.setOnClickListener(view -> onTitleBackClick(view));


        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Drilling into a province hides the whole province layout, including the input,
                // and shows that province's cities from cityMap.
                selectedProvince = (String) parent.getItemAtPosition(position);
                String[] city = (String[]) cityMap.get(selectedProvince);
                provinceLayout.setVisibility(View.GONE);
                adapter = new LocationListAdapter(context, city);
                cityList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                cityList.setVisibility(View.VISIBLE);
            }

        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedCity = (String) parent.getItemAtPosition(position);
                //区县栏有则显示，无则直接返回
                String[] area = (String[]) areaMap.get(selectedCity);
                if (area != null){
                    cityList.setVisibility(View.GONE);
                    adapter = new LocationListAdapter(context, area);
                    areaList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    areaList.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent();
                    String str = selectedProvince + " " + selectedCity;

                    // This path uses plain equals, so whitespace differences count as a change,
                    // and a null initial value always yields a result.
                    if (!str.equals(initialLocation)){
                        intent.putExtra("location", str);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        finish();
                }
            }
        });

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedArea = (String) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // For province P, city C and area A the result is "P C A".
                String str = selectedProvince + " " + selectedCity + " " + selectedArea;

                if (isLocationChanged(initialLocation, str)){
                    intent.putExtra("location", str);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    finish();
            }
        });

        setupConfirmButton();

        adapter = new LocationListAdapter(this, provinceNames);

        provinceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void hideKeyboard(IBinder token){
        // Does nothing when no window token is available.
        if(token != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the "cn" array when the language is "zh-CN", otherwise "en". Each element has a name
     * "p" and an optional "c" array of cities; each city has a name "n" and an optional "a" array
     * of areas named by "s". A JSONException stops the parse, leaving later slots of provinceNames
     * null.
     */
    private void parseCountryData(){
        try{
            JSONArray jsonArray = null;

            if (SystemUtils.getLanguage().equals("zh-CN"))
                jsonArray = dataJson.getJSONArray("cn");
            else
                jsonArray = dataJson.getJSONArray("en");

            provinceNames = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String pName = jsonObject.getString("p");
                provinceNames[i] = pName;

                JSONArray cityArray = null;
                try{
                    cityArray = jsonObject.getJSONArray("c");
                }catch (Exception e){
                    // A missing or non-array "c" skips to the next province, so the province is
                    // listed but gets no cityMap entry.
                    continue;
                }

                String[] cNames = new String[cityArray.length()];
                for (int j = 0; j < cityArray.length(); j++){
                    JSONObject cityObject = cityArray.getJSONObject(j);

                    String cName = cityObject.getString("n");
                    cNames[j] = cName;

                    JSONArray areaArray = null;
                    try{
                        areaArray = cityObject.getJSONArray("a");
                    }catch (Exception e){
                        // The city name is already stored in cNames; only its areaMap entry is
                        // skipped, so clicking that city returns at once.
                        continue;
                    }

                    String[] aSNames = new String[areaArray.length()];
                    for (int k = 0; k < areaArray.length(); k++){
                        JSONObject areaObject = areaArray.getJSONObject(k);
                        String aSName = areaObject.getString("s");
                        aSNames[k] = aSName;
                    }   //地区栏

                    areaMap.put(cName, aSNames);
                }   //市名栏

                cityMap.put(pName, cNames);

            }   //省名栏

        } catch (JSONException e){
            e.printStackTrace();
        }
        // The parsed data now lives in the arrays and maps, so the JSON object is released.
        dataJson = null;
    }

    /**
     * Only the first line of the asset is read, so the whole JSON must sit on one line.
     */
    private void loadCountryJson(){
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try{
            inputStream = getAssets().open("global_country_data.json");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;
            str = bufferedReader.readLine();
            dataJson = new JSONObject(str);

        } catch (IOException e){
            e.printStackTrace();
        } catch (JSONException e){
            e.printStackTrace();
        } finally {
            try{
                bufferedReader.close();
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private void setupConfirmButton(){
        confirmView.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * An empty or null original always counts as changed. Otherwise all whitespace is stripped
     * from both sides, so "P C" and "PC" compare equal and give false.
     */
    private boolean isLocationChanged(String first, String second){
        if (TextUtils.isEmpty(first))
            return true;
        else{
            String fir = first.replaceAll("\\s*", "");
            String sec = second.replaceAll("\\s*", "");
            return !TextUtils.equals(fir, sec);
        }
    }

    /**
     * Only the vertical band is checked: for a view whose window top is 200 and height 500, a raw
     * Y strictly between 200 and 700 counts as inside, whatever the X.
     */
    private boolean isTouchInView(View v, MotionEvent ev){
        boolean isInView = false;

        if (v != null){
            int[] leftTop = {v.getLeft(), v.getTop()};
            // The initial left and top values are overwritten by the view's position in the
            // window.
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();

            if (ev.getRawY() > top && ev.getRawY() < bottom)
                isInView = true;
        }

        return isInView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press inside the province list's band while a view has focus, the soft keyboard is
        // hidden; the event is always passed on afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchInView(provinceList, ev) && view!=null) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting no title must happen before the content view is set; loading, parsing and
        // init then run in that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.location_province);

        loadCountryJson();
        parseCountryData();
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps up one list level through goBack instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume, not only on create.
        applyTitleTheme();
    }




}
