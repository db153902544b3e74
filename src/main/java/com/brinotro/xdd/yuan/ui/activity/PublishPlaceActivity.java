package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.PoiRequest;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.entity.PointsOfInterest;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppLocationManager;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a note: places near the current location, places found by name, or a new
 * place named by the user. The choice goes back to the caller as a PointsOfInterest under
 * "com.brinotro.xdd.yuan.Object".
 */
public class PublishPlaceActivity extends BaseActivity {

    /**
     * A coordinate that no fix gives, used while the location is unknown.
     */
    private static final float UNKNOWN_COORDINATE = 10000.0f;

    /**
     * Request code of the map preview opened by selectPlace.
     */
    private static final int REQUEST_PREVIEW = 41;

    /**
     * Searches places: near the location when it is known, by name when one is given, or both.
     * Its results replace the stored points of interest.
     */
    final class PlaceCheckInTask extends BackgroundTask {
        final PublishPlaceActivity activity = PublishPlaceActivity.this;
        final int requestTag;
        final String name;
        final boolean refreshAfter;
        private PoiRequest request;

        PlaceCheckInTask(int requestTag, String name, boolean refreshAfter) {
            this.requestTag = requestTag;
            this.name = name;
            this.refreshAfter = refreshAfter;
        }

        @Override
        public final void execute() throws Exception {
            boolean located = latitude != UNKNOWN_COORDINATE && longitude != UNKNOWN_COORDINATE;
            if (located && name.length() > 0) {
                request = new PoiRequest(latitude, longitude, name);
            } else if (located) {
                request = new PoiRequest(latitude, longitude);
            } else if (name.length() > 0) {
                request = new PoiRequest(name);
            } else {
                // Neither a location nor a name: there is nothing to search for.
                EntityDao.deleteAll(PointsOfInterest.class);
                return;
            }
            checkCancelled();
            request.execute();
        }

        @Override
        public final void close() {
            if (request != null) {
                request.close();
            }
            super.close();
        }
    }

    /**
     * Asks AppLocationManager for one fix. LocationResultListener drops a fix that arrives after
     * close.
     */
    final class PlaceLocationHelper {
        final PublishPlaceActivity activity = PublishPlaceActivity.this;
        private final LocationResultListener listener = new LocationResultListener(this);
        private volatile boolean closed = false;

        final void start() {
            AppLocationManager.getInstance().requestLocation(listener);
        }

        final void close() {
            closed = true;
            AppLocationManager.getInstance().cancelPositioning(listener);
        }

        final boolean isClosed() {
            return closed;
        }
    }

    /**
     * The views of one place row.
     */
    final class PlaceItemHolder {
        final PublishPlaceActivity activity = PublishPlaceActivity.this;
        TextView nameView;
        TextView addressView;
        ImageView mapView;
    }

    final class PlaceAdapter extends BaseAdapter {
        private final List<PointsOfInterest> places = new ArrayList<PointsOfInterest>();
        private final LayoutInflater inflater = LayoutInflater.from(PublishPlaceActivity.this);

        final void setPlaces(List<PointsOfInterest> list) {
            places.clear();
            if (list != null) {
                places.addAll(list);
            }
        }

        final void clear() {
            places.clear();
        }

        final PointsOfInterest getPlace(int position) {
            return places.get(position);
        }

        @Override
        public final int getCount() {
            return places.size();
        }

        @Override
        public final Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PlaceItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_place_item, parent, false);
                holder = new PlaceItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.publish_place_item_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.publish_place_item_address);
                holder.mapView = (ImageView) convertView.findViewById(R.id.publish_place_item_map);
                holder.mapView.setOnClickListener(new PlaceTagClickListener(holder));
                convertView.setTag(holder);
            } else {
                holder = (PlaceItemHolder) convertView.getTag();
            }
            PointsOfInterest poi = places.get(position);
            holder.nameView.setText(poi.name);
            if (poi.address != null && poi.address.length() > 0) {
                holder.addressView.setText(poi.address);
                holder.addressView.setVisibility(View.VISIBLE);
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
            holder.mapView.setTag(poi);
            return convertView;
        }
    }

    /**
     * Guards placeAdapter's list.
     */
    final Object listLock = new Object();

    /**
     * Guards activeTask.
     */
    final Object checkLock = new Object();

    /**
     * Guards locating.
     */
    final Object locationLock = new Object();

    /**
     * The tag of the latest search; replies of older ones are dropped.
     */
    int activeTask = 0;

    boolean locating = false;

    /**
     * The text searched for last; a new place gets this name.
     */
    String placeName = "";

    float latitude = UNKNOWN_COORDINATE;
    float longitude = UNKNOWN_COORDINATE;

    PointsOfInterest selectedPlace;

    EditText searchInput;
    RelativeLayout searchResultLayout;
    TextView placeListHint;
    PlaceAdapter placeAdapter;

    private TextView placeAddView;
    private ProgressBar searchProgress;
    private PlaceLocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_place_activity);
        if (contentViewFailed) {
            return;
        }
        pendingTitle = getString(R.string.publish_place_activity_title);
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.publish_place_title_bar);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);
        titleBar.setActionListener(new PublishPlaceTitleBarListener(this));

        searchInput = (EditText) findViewById(R.id.publish_place_search_input);
        searchProgress = (ProgressBar) findViewById(R.id.publish_place_search_progress);
        searchResultLayout = (RelativeLayout) findViewById(R.id.publish_place_search_result);
        placeAddView = (TextView) findViewById(R.id.publish_place_add);
        placeAddView.setOnClickListener(new PlaceAddClickListener(this));
        findViewById(R.id.publish_place_search_close).setOnClickListener(
                new PlaceSearchCloseListener(this, searchResultLayout));
        searchInput.addTextChangedListener(new PlaceSearchTextWatcher(this));
        searchInput.setOnEditorActionListener(new PlaceSearchEditorActionListener(this, searchResultLayout));
        searchInput.setOnFocusChangeListener(new PlaceSearchFocusListener(this, searchResultLayout));

        placeListHint = (TextView) findViewById(R.id.publish_place_list_hint);
        ListView listView = (ListView) findViewById(R.id.publish_place_list);
        placeAdapter = new PlaceAdapter();
        listView.setAdapter(placeAdapter);
        listView.setOnItemClickListener(new PlaceItemClickListener(this));

        locate();
    }

    /**
     * Starts one location fix; LocationResultRunnable then lists the places near it.
     */
    private void locate() {
        synchronized (locationLock) {
            locating = true;
        }
        placeListHint.setText(R.string.publish_place_activity_locating);
        placeListHint.setVisibility(View.VISIBLE);
        showTaskDialog(R.string.publish_place_activity_locating, null, true);
        locationHelper = new PlaceLocationHelper();
        locationHelper.start();
    }

    /**
     * Called under locationLock once the fix has arrived, with locating already cleared.
     */
    final void finishLocating() {
        locationHelper = null;
        placeListHint.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Searches for name, or for the places nearby when name is empty. Only the reply of the latest
     * search is shown.
     */
    final void searchPlaces(String name) {
        int tag;
        synchronized (checkLock) {
            activeTask++;
            tag = activeTask;
        }
        PlaceCheckInTask task = new PlaceCheckInTask(tag, name, true);
        searchProgress.setVisibility(View.VISIBLE);
        addTask(TaskRunner.run(task, new PublishCheckCallback(task)));
    }

    /**
     * Empties the list and drops the replies of the searches still running.
     */
    final void clearSearchResults() {
        synchronized (checkLock) {
            activeTask++;
        }
        synchronized (listLock) {
            placeAdapter.clear();
        }
        placeAdapter.notifyDataSetChanged();
        searchProgress.setVisibility(View.GONE);
        // With a known location the nearby places come back.
        if (latitude != UNKNOWN_COORDINATE && longitude != UNKNOWN_COORDINATE) {
            searchPlaces("");
        }
    }

    /**
     * Shows the places the latest search stored. For a search by name, the result bar offers
     * that name as a new place.
     */
    final void onCheckInSuccess() {
        List<PointsOfInterest> places = EntityDao.queryAll(PointsOfInterest.class);
        synchronized (listLock) {
            placeAdapter.setPlaces(places);
        }
        placeAdapter.notifyDataSetChanged();
        if (placeName != null && placeName.length() > 0) {
            placeAddView.setText(String.format(
                    getString(R.string.publish_place_add_alert_title), placeName));
            searchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after every search, whatever its outcome.
     */
    final void onCheckInFinished() {
        searchProgress.setVisibility(View.GONE);
        if (placeAdapter.getCount() == 0) {
            placeListHint.setText(R.string.publish_place_activity_no_place);
            placeListHint.setVisibility(View.VISIBLE);
        } else {
            placeListHint.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the place on the map; saving there picks it.
     */
    final void selectPlace(PointsOfInterest poi) {
        Intent intent = new Intent(this, PlaceActivity.class);
        // PlaceActivity reads "geo:" + latitude,longitude + "?q=" + name.
        intent.putExtra("com.brinotro.xdd.yuan.String",
                "geo:" + poi.latitude + "," + poi.longitude + "?q=" + poi.name);
        intent.putExtra("com.brinotro.xdd.yuan.Type", true);
        startForResultWithTitleOrPic(intent, REQUEST_PREVIEW, pendingTitle, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == RESULT_OK && selectedPlace != null) {
                Intent intent = new Intent();
                intent.putExtra("com.brinotro.xdd.yuan.Object", selectedPlace);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (locationLock) {
            if (locating && locationHelper != null) {
                locationHelper.close();
            }
            locating = false;
        }
        super.onDestroy();
    }
}
