/*
 * Search panel for the floor map that lists product names and opens a map for the one the user
 * taps. On creation it inflates its layout, shows a loader and starts a background task. The task
 * polls the database once a second until product areas appear or the view is detached. The result
 * comes back on the UI thread, where it builds a map from lower-cased product name to product area
 * id and a case-insensitively sorted list. It also wires list taps to tracking and map opening,
 * and typing to filtering and cheat-code handling. In test map mode a tap can open a route from a
 * fixed start, or pair two taps into a start and an end.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.aeon.android.AeonLoader;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.admin.CheatCodeManager;
import com.mibedor.android.ui.list.OnItemSingleClickListener;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.dao.ProductArea;
import com.mibedor.wander.refdata.ReferenceDataGetter;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackerEventParam;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class MapCategorySearchView extends RelativeLayout {
    private ListView categoryListView;
    private EditText searchTextView;
    private AeonLoader loadingView;
    /**
     * Keys are lower-cased with Locale.US, and each key keeps the id of the first area that listed
     * that name.
     */
    private Map<String, Long> productStringToProductAreaIdMap;
    private MapCategoryListAdaptor listAdaptor;

    /**
     * Makes sure the "search tapped" event is logged at most once for each instance of this view.
     */
    private boolean mSearchProductTapLogged = false;
    /**
     * Kept so that onDetachedFromWindow can cancel the polling loop.
     */
    private AsyncTask<Void, Void, List<ProductArea>> refreshCategoryTask;

    public MapCategorySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapCategorySearchView(Context context) {
        super(context, null);
        init();
    }

    private void init() {
        //Inflate the view from a predefined XML layout
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.map_category_search_view, this, true);

        categoryListView = (ListView) findViewById(R.id.map_category_list);

        searchTextView = (EditText) findViewById(R.id.map_category_enter_text);
        searchTextView.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));

        SpannableString span = new SpannableString(searchTextView.getHint());
        // Shrinks the whole hint to 75% of the text size while typed text keeps full size.
        span.setSpan(new RelativeSizeSpan(0.75f), 0, searchTextView.getHint().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchTextView.setHint(span);

        loadingView = (AeonLoader) findViewById(R.id.map_category_loading_view);
        loadingView.setDimensionsByWidth(AeonLoader.DEFAULT_DIMENSION);
        // The loader runs until initWithProductAreaData finishes.
        loadingView.startLoading();

        productStringToProductAreaIdMap = new HashMap<>();

        refreshCategoriesList();
    }

    /**
     * Runs on the UI thread from onPostExecute. When the list is null, only the loader is stopped
     * and no adapter or listeners are set up.
     */
    private void initWithProductAreaData(List<ProductArea> productAreaLists) {

        productStringToProductAreaIdMap.clear();

        if (productAreaLists != null) {

            //remove test product areas
            for (Iterator<ProductArea> iter = productAreaLists.iterator(); iter.hasNext(); ) {
                ProductArea productArea = iter.next();
                if (productArea != null && productArea.getZoneId() != null) {
                    if (productArea.getZoneId() == 5261466986872832L || productArea.getZoneId() == 4743754044932096L) {
                        iter.remove();
                    }
                }
            }

            List<String> allProductStrings = new LinkedList<>();
            List<String> productStrings;

            // Names are checked case-insensitively, and the first spelling found is the one shown.
            // For example, "Milk" in area 7 followed by "milk" in area 9 lists "Milk" once and
            // maps "milk" to 7.
            for (ProductArea productArea : productAreaLists) {
                if (productArea.getProductStringsJson() == null) continue;
                try {
                    productStrings = productArea.getProductStrings();
                    if (productStrings == null || productStrings.size() <= 0) continue;

                    for (String product : productStrings) {
                        if (!StringUtil.notNullorEmpty(product))
                            continue;
                        if (productStringToProductAreaIdMap.containsKey(product.toLowerCase(Locale.US)))
                            continue;
                        allProductStrings.add(product);
                        productStringToProductAreaIdMap.put(product.toLowerCase(Locale.US), productArea.getId());
                    }

                } catch (Exception e) {
                    continue;
                }
            }

            //Sort alphabetically
            Collections.sort(allProductStrings, String.CASE_INSENSITIVE_ORDER);

            listAdaptor = new MapCategoryListAdaptor(getContext(), allProductStrings);

            //On ListItemClicked Listener
            categoryListView.setAdapter(listAdaptor);
            System.out.println("product string size:" + allProductStrings.size());
            categoryListView.setOnItemClickListener(new OnItemSingleClickListener() {
                // Per-listener queue that holds the first tap of a start and end pair in test
                // mode.
                private final Queue<Long> testWanderMapIds = new LinkedList<>();

                @Override
                public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the adapter, so the position refers to the filtered list that is
                    // shown.
                    String selectedItem = (String) listAdaptor.getItem(position);
                    String selectedItemLower = selectedItem.toLowerCase(Locale.US);

                    if (CheatCodeManager.instance.TEST_MAP_MODE) {
                        if (CheatCodeManager.instance.TEST_MAP_START_LONG != null) {
                            FloorMapActivity3.showMap(getContext(), CheatCodeManager.instance.TEST_MAP_START_LONG, productStringToProductAreaIdMap.get(selectedItemLower), selectedItem);
                        } else {
                            // A first tap stores its id. The second tap adds its id, opens the map
                            // from the first id to the second, and empties the queue for the next
                            // pair.
                            if (testWanderMapIds.size() == 1) {
                                testWanderMapIds.add(productStringToProductAreaIdMap.get(selectedItemLower));
                                FloorMapActivity3.showMap(getContext(), testWanderMapIds.poll(), testWanderMapIds.poll(), selectedItem);
                                testWanderMapIds.clear();
                            } else {
                                testWanderMapIds.add(productStringToProductAreaIdMap.get(selectedItemLower));
                            }
                        }
                    } else {
                        // Show the map
                        Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.PRODUCT_SEARCH_ID, productStringToProductAreaIdMap.get(selectedItemLower) + "");
                        eventParams.put(TrackerEventParam.PRODUCT_SEARCH_STRING.toString(), selectedItem);
                        TrackingManager.logEvent(TrackerEvent.FIND_PRODUCT_TAPPED, eventParams);

                        FloorMapActivity3.showMap(getContext(), productStringToProductAreaIdMap.get(selectedItemLower), selectedItem);
                    }
                }
            });


            searchTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trims and lower-cases with the default locale. Every change is also handed
                    // to the cheat code handler before the list is filtered.
                    String searchString = s.toString().trim().toLowerCase();
                    CheatCodeManager.instance.handleCheatCodeString(searchString, getContext());

                    listAdaptor.getFilter().filter(searchString);
                }

                @Override
                public void afterTextChanged(Editable e) {
                    if (!mSearchProductTapLogged) {
                        TrackingManager.logEvent(TrackerEvent.FIND_PRODUCT_SEARCH_TAPPED);
                        mSearchProductTapLogged = true;
                    }
                }
            });
        }
        loadingView.stopLoading();
    }

    /**
     * Builds a new task on every call and replaces the stored reference, so only the latest task
     * is cancelled on detach.
     */
    public void refreshCategoriesList() {
        refreshCategoryTask = new AsyncTask<Void, Void, List<ProductArea>>() {
            @Override
            protected List<ProductArea> doInBackground(final Void... params) {
                List<ProductArea> productAreaLists = null;
                //Keep trying to obtain a list of products if cannot find any, until the view is gone
                while (!isCancelled() && (productAreaLists == null || productAreaLists.size() == 0)) {
                    productAreaLists = ReferenceDataGetter.instance(getContext()).getProductAreasFromDb();
                    //Sleep a while
                    SystemClock.sleep(1000);
                }
                return productAreaLists;
            }

            @Override
            protected void onPostExecute(List<ProductArea> productAreas) {
                initWithProductAreaData(productAreas);
            }
        };
        // Uses the thread pool, so the endless polling does not block other AsyncTasks that run on
        // the default serial executor.
        refreshCategoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Does not interrupt the thread; the loop stops at its next isCancelled check, and a
        // cancelled task skips onPostExecute.
        refreshCategoryTask.cancel(false);
    }

    private static class MapCategoryListAdaptor extends ArrayAdapter<String> {
        public MapCategoryListAdaptor(Context context, List<String> productStrings) {
            super(context, R.layout.map_category_row_item, productStrings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already have the font and spacing, so those are set only when a new
            // row is inflated.
            TextView rowView = (TextView) convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = (TextView) inflater.inflate(R.layout.map_category_row_item, parent, false);
                Typeface bold = FontUtil.getFont(getContext(), Font.BOLD.fileName);
                rowView.setTypeface(bold);
                rowView.setLineSpacing(0, 1.3f);
            }
            rowView.setText(getItem(position));
            return rowView;
        }
    }
}
