/*
 * Bottom sheet for picking a province, then a city, then a region from AreaRepository. Each list
 * is queried off the main thread and shown in one shared AreaAdapter. Tapping an item stores it
 * with its position and loads the next level, and picking a region reports all three to the
 * listener and dismisses. The three label views act as tabs that reopen a level already loaded,
 * and updateSelection keeps the chosen areas, labels and visibility consistent after every change.
 */
package com.solnorix.plugin.wallet.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.os.AsyncTaskCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.AnimatedDialog;
import com.solnorix.plugin.wallet.base.ListDataAdapter;
import com.solnorix.plugin.wallet.entity.Area;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.data.AreaRepository;

import java.util.List;

public class RegionDialog extends AnimatedDialog {
    private TextView provinceView;
    private TextView cityView;
    private TextView regionView;
    private ListView listView;
    private ImageButton closeButton;

    /**
     * Last loaded list for each level, kept so a tab can show it again without a new query; each
     * stays null until its level has loaded.
     */
    private List<Area> provinces;
    private List<Area> cities;
    private List<Area> regions;
    private AreaAdapter areaAdapter;

    /**
     * Level currently shown in the list; it stays null until the province load finishes.
     */
    private Selection selection;
    private RegionSelectListener listener;

    private Area selectedProvince;
    private Area selectedCity;
    private Area selectedRegion;

    /**
     * List positions of the chosen items, used to scroll back to them; updateSelection resets the
     * city and region positions to 0 when that choice is dropped.
     */
    private int provinceIndex;
    private int cityIndex;
    private int regionIndex;

    public RegionDialog(Context context, RegionSelectListener listener) {
        super(context);

        this.listener = listener;

        // Turns on dismissal by back, by outside touch and by tapping the content area, which the
        // base class turns off by default.
        setCancelable(true);
    }

    @Override
    protected int getShowAnimationRes() {
        return R.anim.slide_in_from_bottom;
    }

    @Override
    protected int getHideAnimationRes() {
        return R.anim.slide_out_to_bottom;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_region;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findViewById(R.id.btn_dismiss);
        provinceView = (TextView) findViewById(R.id.tv_province);
        cityView = (TextView) findViewById(R.id.tv_city);
        regionView = (TextView) findViewById(R.id.tv_region);
        listView = (ListView) findViewById(R.id.lv_list);

        areaAdapter = new AreaAdapter(getContext());
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (selection) {
                    case PROVINCE:
                        // Only the province changes here; the old city and region stay until the
                        // new city list arrives and updateSelection checks their parent codes.
                        provinceIndex = position;
                        selectedProvince = areaAdapter.getItem(position);
                        loadCities();
                        break;
                    case CITY:
                        cityIndex = position;
                        selectedCity = areaAdapter.getItem(position);
                        loadRegions();
                        break;
                    case REGION:
                        regionIndex = position;
                        selectedRegion = areaAdapter.getItem(position);
                        if (listener != null) {
                            listener.onRegionSelected(selectedProvince, selectedCity, selectedRegion);
                        }
                        // Refreshes the region label before the hide animation starts.
                        updateSelection(Selection.REGION);
                        dismiss();
                        break;
                }
                // Redraws at once so the tapped row turns red; for a province or city the list is
                // replaced later, when the child load completes.
                areaAdapter.notifyDataSetChanged();
            }
        });

        provinceView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping the tab already shown does nothing; otherwise the cached list for that
                // level is shown and scrolled to its stored position.
                if (selection != Selection.PROVINCE) {
                    areaAdapter.setItems(provinces);
                    updateSelection(Selection.PROVINCE);
                    listView.setSelection(provinceIndex);
                }
            }
        });
        cityView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (selection != Selection.CITY) {
                    areaAdapter.setItems(cities);
                    updateSelection(Selection.CITY);
                    listView.setSelection(cityIndex);
                }
            }
        });
        regionView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (selection != Selection.REGION) {
                    areaAdapter.setItems(regions);
                    updateSelection(Selection.REGION);
                    listView.setSelection(regionIndex);
                }
            }
        });
        // Calls dismiss directly, so the close button works whatever the cancelable flag is.
        closeButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });

        // Runs last, so the adapter and views it writes to already exist.
        loadProvinces();
    }

    private void loadProvinces() {
        // doInBackground runs the repository query on a worker thread and onPostExecute applies
        // the result on the main thread; executeParallel lets these loads run at the same time
        // instead of queuing on the serial executor.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, List<Area>>() {

            @Override
            protected List<Area> doInBackground(Void... params) {
                return queryProvinces(params);
            }

            @Override
            protected void onPostExecute(List<Area> areas) {
                applyProvinces(areas);
            }

            protected List<Area> queryProvinces(Void... params) {
                return AreaRepository.getInstance().getRootAreas(getContext());
            }

            protected void applyProvinces(List<Area> data) {
                provinces = data;
                areaAdapter.setItems(provinces);
                updateSelection(Selection.PROVINCE);
            }
        });
    }

    private void loadCities() {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, List<Area>>() {

            @Override
            protected List<Area> doInBackground(Void... params) {
                return queryCities(params);
            }

            @Override
            protected void onPostExecute(List<Area> areas) {
                applyCities(areas);
            }

            protected List<Area> queryCities(Void... params) {
                return AreaRepository.getInstance().getChildAreas(getContext(), selectedProvince.getCode());
            }

            protected void applyCities(List<Area> data) {
                cities = data;
                areaAdapter.setItems(cities);
                updateSelection(Selection.CITY);
                // updateSelection runs first, so cityIndex is already 0 when the old city was
                // dropped; otherwise the list scrolls back to the previous city's position.
                listView.setSelection(cityIndex);
            }
        });
    }

    private void loadRegions() {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, List<Area>>() {

            @Override
            protected List<Area> doInBackground(Void... params) {
                return queryRegions(params);
            }

            @Override
            protected void onPostExecute(List<Area> areas) {
                applyRegions(areas);
            }

            protected List<Area> queryRegions(Void... params) {
                return AreaRepository.getInstance().getChildAreas(getContext(), selectedCity.getCode());
            }

            protected void applyRegions(List<Area> data) {
                regions = data;
                areaAdapter.setItems(regions);
                updateSelection(Selection.REGION);
                listView.setSelection(regionIndex);
            }
        });
    }

    /**
     * Derives labels, tab visibility and highlight from the three chosen areas, then records cur
     * as the level shown. Every list load and tab switch ends here, and AreaAdapter reads the
     * selection this leaves behind.
     */
    private void updateSelection(Selection cur) {
        //数据保护
        provinceView.setText(selectedProvince == null ? "" : selectedProvince.getName());
        if (selectedProvince != null) {
            // A city counts only when its parent code equals the province code; e.g. province 11
            // with a stored city whose parent is 12 drops both city and region, so a new province
            // starts with blank lower tabs.
            if (selectedCity == null || selectedCity.getParentCode() != selectedProvince.getCode()) {
                selectedCity = selectedRegion = null;
            } else {
                cityView.setText(selectedCity.getName());
                // The same parent-code check ties the region to the city.
                if (selectedRegion == null || selectedRegion.getParentCode() != selectedCity.getCode()) {
                    selectedRegion = null;
                } else {
                    regionView.setText(selectedRegion.getName());
                }
            }
        }

        // The region tab is hidden until a city exists, and it is shown blank when a city is
        // chosen without a region.
        if (selectedRegion == null) {
            regionIndex = 0;
            regionView.setText("");
            if (selectedCity == null) {
                regionView.setVisibility(View.INVISIBLE);
            } else {
                regionView.setVisibility(View.VISIBLE);
            }
        } else {
            regionView.setVisibility(View.VISIBLE);
        }
        // The city tab follows the same rule one level up and is shown blank once a province is
        // chosen.
        if (selectedCity == null) {
            cityIndex = 0;
            cityView.setText("");
            if (selectedProvince == null) {
                cityView.setVisibility(View.INVISIBLE);
            } else {
                cityView.setVisibility(View.VISIBLE);
            }
        } else {
            cityView.setVisibility(View.VISIBLE);
        }
        //end

        switch (cur) {
            case PROVINCE:
                provinceView.setBackgroundResource(R.drawable.bg_current_select_region);
                cityView.setBackgroundColor(Color.TRANSPARENT);
                regionView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case CITY:
                cityView.setVisibility(View.VISIBLE);
                cityView.setBackgroundResource(R.drawable.bg_current_select_region);
                provinceView.setBackgroundColor(Color.TRANSPARENT);
                regionView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case REGION:
                regionView.setVisibility(View.VISIBLE);
                regionView.setBackgroundResource(R.drawable.bg_current_select_region);
                provinceView.setBackgroundColor(Color.TRANSPARENT);
                cityView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        selection = cur;
    }

    /**
     * Renders each area as a TextView built in code, reusing convertView, with red text for the
     * area chosen at the current level and gray for the rest.
     */
    private class AreaAdapter extends ListDataAdapter<Area> {

        public AreaAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(R.dimen.dp40)));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp10), 0, 0, 0);
                // setTextSize(float) takes scaled pixels, so this is 16sp.
                textView.setTextSize(16);
            } else {
                textView = (TextView) convertView;
            }

            Area a = getItem(position);
            textView.setText(a.getName());

            boolean select;
            // Rows are matched to the chosen area by code rather than by comparing the Area
            // objects.
            if (selection == Selection.PROVINCE) {
                select = selectedProvince != null && selectedProvince.getCode() == a.getCode();
            } else if (selection == Selection.CITY) {
                select = selectedCity != null && selectedCity.getCode() == a.getCode();
            } else {
                select = selectedRegion != null && selectedRegion.getCode() == a.getCode();
            }

            if (select) {
                textView.setTextColor(getContext().getResources().getColor(R.color.text_red));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.text_gray));
            }

            return textView;
        }
    }

    private enum Selection {PROVINCE, CITY, REGION}

    /**
     * Receives the chosen province, city and region together once a region is tapped.
     */
    public interface RegionSelectListener {
        void onRegionSelected(Area province, Area city, Area region);
    }
}
