/*
 * Loads the whole place list from a raw JSON resource into two index-aligned lists, then drives
 * one ListView through two stages. initData fills provinces and cities and shows the provinces. A
 * tap then either switches the same list to that province's cities or ends the screen with the
 * result. provincePosition tells onItemClick and onBackPressed which stage is showing. Cancel and
 * outside taps finish with no result, which leaves RESULT_CANCELED.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then (for a max level of 2) one of its cities, from the place list in
 * res/raw/places.json. The choice is returned as RESULT_PLACE_LIST, {province, city}.
 */
public class PlacePickerWindow extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_MAX_LEVEL = "INTENT_MAX_LEVEL";

    public static final String RESULT_PLACE_LIST = "RESULT_PLACE_LIST";

    /**
     * @param packageName the caller's package; the place list ships in this app's own resources
     * @param maxLevel 1 for a province only, 2 for a province and a city
     */
    public static Intent createIntent(Context context, String packageName, int maxLevel) {
        return new Intent(context, PlacePickerWindow.class).putExtra(INTENT_MAX_LEVEL, maxLevel);
    }

    private TextView tvPlacePickerWindowTitle;
    private ListView lvPlacePickerWindow;

    /**
     * Read once from the extra; any value above 1 turns on the city stage.
     */
    private int maxLevel;
    /**
     * provinces.get(i) and cities.get(i) describe the same province, since initData adds to both
     * in one pass.
     */
    private List<String> provinces = new ArrayList<>();
    private List<List<String>> cities = new ArrayList<>();
    /**
     * The chosen province while its cities are shown, otherwise -1.
     */
    private int provincePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elranex_place_picker_window);

        intent = getIntent();

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvPlacePickerWindowTitle = findView(R.id.tvPlacePickerWindowTitle);
        lvPlacePickerWindow = findView(R.id.lvPlacePickerWindow);
    }

    @Override
    public void initData() {
        // Without the extra, the picker asks for a province and then a city.
        maxLevel = intent.getIntExtra(INTENT_MAX_LEVEL, 2);
        try {
            // The resource must be an array of objects, each with a string name and an array of
            // city strings; getString and getJSONArray throw when a key is missing.
            JSONArray places = new JSONArray(readPlaces());
            for (int i = 0; i < places.length(); i++) {
                JSONObject province = places.getJSONObject(i);
                provinces.add(province.getString("name"));
                JSONArray cityArray = province.getJSONArray("cities");
                List<String> cityList = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    cityList.add(cityArray.getString(j));
                }
                cities.add(cityList);
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed list ends the screen with this exception instead of showing
            // an empty picker.
            throw new RuntimeException("cannot read res/raw/places.json", e);
        }
        showProvinces();
    }

    private String readPlaces() throws IOException {
        try (InputStream in = getResources().openRawResource(R.raw.places)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    private void showProvinces() {
        // Resetting to -1 marks the province stage for onItemClick and onBackPressed.
        provincePosition = -1;
        tvPlacePickerWindowTitle.setText(R.string.elranex_province_title);
        lvPlacePickerWindow.setAdapter(new ArrayAdapter<>(context, R.layout.elranex_list_item, provinces));
    }

    private void showCities(int position) {
        // Keeping the tapped index lets the next tap and the back key know whose cities are
        // listed.
        provincePosition = position;
        tvPlacePickerWindowTitle.setText(R.string.elranex_city_title);
        lvPlacePickerWindow.setAdapter(new ArrayAdapter<>(context, R.layout.elranex_list_item, cities.get(position)));
    }

    @Override
    public void initEvent() {
        lvPlacePickerWindow.setOnItemClickListener(this);
        findView(R.id.tvPlacePickerWindowCancel).setOnClickListener(this);
        findView(R.id.flPlacePickerWindowOutside).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> result = new ArrayList<>();
        // In the province stage with maxLevel 1 a tap returns {province}. With maxLevel 2 it only
        // swaps in the cities: tapping the third province calls showCities(2), and a later tap on
        // its first city returns {provinces[2], cities[2][0]}.
        if (provincePosition < 0) {
            if (maxLevel > 1) {
                showCities(position);
                return;
            }
            result.add(provinces.get(position));
        } else {
            result.add(provinces.get(provincePosition));
            result.add(cities.get(provincePosition).get(position));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_PLACE_LIST, result));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the city stage returns to the provinces instead of closing; from the province
        // stage it closes with no result.
        if (provincePosition >= 0) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
