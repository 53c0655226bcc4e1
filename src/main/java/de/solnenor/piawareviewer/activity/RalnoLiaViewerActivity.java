/*
 * Shows the aircraft that a configured server reports in aircraft.json, as markers on a Google Map
 * and as a list beside it, and refreshes them on a timer. FetchAircraftTask downloads the JSON off
 * the UI thread and parses it with Moshi. updateAircrafts then merges the result into the
 * aircrafts list, creates or moves markers tracked in markersByHex and seenHexes, refits the
 * camera and schedules the next fetch through the Handler. No fetch starts until onMapReady has
 * stored the map; onPause drops the queued refresh and onResume starts a new one. A long press on
 * a list row opens a menu to copy, share, look up or hide that aircraft.
 */
package de.solnenor.piawareviewer.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import de.solnenor.piawareviewer.RalnoLiaViewerApp;
import de.solnenor.piawareviewer.R;
import de.solnenor.piawareviewer.model.Aircraft;
import de.solnenor.piawareviewer.model.FlightResponse;

import base.BaseActivity;

import adapter.AircraftAdapter;

import ralnolia.map.AircraftDisplay;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RalnoLiaViewerActivity extends BaseActivity implements OnMapReadyCallback {

	private ProgressBar loadingBar;
	private ListView listView;
	private View divider;
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private AircraftAdapter adapter = null;
	/**
	 * Hex codes of aircraft that already have a marker. An aircraft whose hex is absent gets a new
	 * marker on the next update, and its entry is dropped when the aircraft leaves the feed.
	 */
	private List<String> seenHexes;
	/**
	 * Map markers keyed by aircraft hex. They are used to move existing markers, to open a
	 * marker's info window from a list click, and to remove the markers of aircraft no longer
	 * reported.
	 */
	private Map<String, Marker> markersByHex;
	private boolean autoZoom = true;
	/**
	 * Rebuilt at the start of each map update, so the bounds cover only the positions included in
	 * that update.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private Handler handler;
	/**
	 * Posted by scheduleRefresh and removed in onPause, onResume and scheduleRefresh; a single
	 * shared instance is what lets removeCallbacks cancel the queued fetch.
	 */
	private final Runnable refreshRunnable = this::refreshAircrafts;
	/**
	 * The merged aircraft list, passed to the adapter on each update; list positions index into it
	 * from the context menu and click handlers.
	 */
	private final List<Aircraft> aircrafts = new ArrayList<>();
	private Runnable focusRunnable;
	private MenuItem homeItem;
	private MenuItem showAllItem;
	private MenuItem hideAllItem;
	private Vibrator vibrator;
	/**
	 * Last update time as formatted by FlightResponse, written by the fetch task and shown in the
	 * subtitle when enabled; null until the first successful parse.
	 */
	private String lastUpdate = null;
	private Geocoder geocoder;
	private Marker homeMarker = null;
	/**
	 * Result of Geocoder.isPresent; reverse geocoding of aircraft positions runs only when this is
	 * true.
	 */
	private boolean geocoderAvailable = false;
	/**
	 * Set in onCreate from the configuration's uiMode. It selects the dark map style and is passed
	 * to the adapter and to icon drawing.
	 */
	private boolean nightMode = false;

	private final RalnoLiaViewerApp app = RalnoLiaViewerApp.getInstance();

	/**
	 * Called once the map requested with getMapAsync is available. Storing it stops
	 * refreshAircrafts from returning early; the UI options are set and the home marker placed
	 * before the first fetch.
	 */
	@Override
	public void onMapReady(@NonNull GoogleMap googleMap) {

		this.googleMap = googleMap;

		googleMap.setTrafficEnabled(false);
		googleMap.setIndoorEnabled(false);
		googleMap.setBuildingsEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		showHomeMarker();

		// refreshAircrafts waits for the map, so the first fetch starts here when it comes late.
		if (settings.isConfigured()) {
			refreshAircrafts();
		}

		try {
			// Style loading errors are swallowed, so a failed night style leaves the default map.
			if (nightMode) {
				// Customise the styling of the base map using a JSON object.
				googleMap.setMapStyle(
				MapStyleOptions.loadRawResourceStyle(RalnoLiaViewerActivity.this, R.raw.style_json));
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Adds the row menu only for the aircraft list; the item ids 99, 100, 400 and 500 are the ones
	 * onContextItemSelected dispatches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.list) {

			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row position is used as an index into aircrafts, the list the adapter is built
			// from.
			final Aircraft aircraft = aircrafts.get(info.position);

			menu.add(Menu.NONE, 99, Menu.NONE, getString(R.string.copy));
			menu.add(Menu.NONE, 100, Menu.NONE, getString(R.string.share));
			menu.add(Menu.NONE, 400, Menu.NONE, getString(R.string.view_planespotters));
			// The hide toggle appears only with hiding enabled, and its label reflects the
			// aircraft's current state.
			if (settings.isEnableHide()) {
				menu.add(Menu.NONE, 500, Menu.NONE, getString(aircraft.isHidden() ?
						R.string.show_on_map : R.string.hide_on_map));
			}
		}
	}

	/**
	 * Each branch handles one menu id. Errors from the clipboard or from starting an activity end
	 * in an error toast, and true is returned for every item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Aircraft aircraft = aircrafts.get(info.position);

		if (item.getItemId() == 99) {
			// Copy
			try {
				// The copied text is the same description that the share branch sends.
				final String description = AircraftDisplay.getDescription(getApplicationContext(), aircraft);
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(
							getString(R.string.app_name), description));
					Toast.makeText(getApplicationContext(), description + getString(R.string.copied),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
			}
		}

		if (item.getItemId() == 100) {
			// Share
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				i.putExtra(Intent.EXTRA_TEXT, AircraftDisplay.getDescription(getApplicationContext(), aircraft));
				startActivity(Intent.createChooser(i, getResources().getString(R.string.share)));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
			}
		}

		if (item.getItemId() == 300) {
			// View on FlightAware
			try {
				String url = "https://flightaware.com/photos/aircraft/" + aircraft.getHex();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
			}
		}

		if (item.getItemId() == 400) {
			// View on Planespotters
			try {
				// The page is addressed by the aircraft's hex code; an exception such as having no
				// app to open the link shows the error toast.
				String url = "https://www.planespotters.net/hex/" + aircraft.getHex();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
			}
		}

		if (item.getItemId() == 500) {
			// Hide/Show
			if (aircraft.isHidden()) {
				aircraft.show();
			} else {
				aircraft.hide();
			}
		}

		return true;
	}

	/**
	 * Requests the map asynchronously, so onMapReady runs later and the first fetch waits for it.
	 * The collections, handler and bounds builder are created here because onMapReady, the menus
	 * and the updates all use them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}

		loadingBar = findViewById(R.id.loading);

		listView = findViewById(R.id.list);
		registerForContextMenu(listView);

		divider = findViewById(R.id.divider);

		seenHexes = new ArrayList<>();
		markersByHex = new HashMap<>();
		// The no-argument Handler binds to the current thread's Looper, here the main thread, so
		// queued refreshes and zoom resets run on the UI thread.
		handler = new Handler();
		boundsBuilder = new LatLngBounds.Builder();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		geocoderAvailable = Geocoder.isPresent();
		// Masking uiMode keeps only the night bits, so the check holds just when the system is in
		// night mode.
		nightMode = (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		focusRunnable = this::onWindowFocusDelayed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_menu, menu);
		homeItem = menu.findItem(R.id.menuHome);
		// Home counts as set only when both latitude and longitude are nonzero, the same test
		// showHomeMarker uses.
		homeItem.setVisible(settings.getLat() != 0 && settings.getLon() != 0);
		showAllItem = menu.findItem(R.id.menuShowAll);
		showAllItem.setVisible(settings.isEnableHide());
		hideAllItem = menu.findItem(R.id.menuHideAll);
		hideAllItem.setVisible(settings.isEnableHide());

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hide all and show all change every aircraft's flag and then fetch again, so the bounds
		// are recomputed with the new flags.
		switch (item.getItemId()) {
			case R.id.menuHideAll:
				for (Aircraft aircraft : aircrafts) {
					aircraft.hide();
				}
				refreshAircrafts();
				break;
			case R.id.menuHome:
				showHomeMarker();
				break;
			case R.id.menuShowAll:
				for (Aircraft aircraft : aircrafts) {
					aircraft.show();
				}
				refreshAircrafts();
				break;
			case R.id.menuReload:
				refreshAircrafts();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menuSettings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				break;
			case R.id.menuInfo:
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				break;
			case R.id.menuMyApps:
				openMyApps();
				break;
			case R.id.menuFeedback:
				feedback();
				break;
			case R.id.menuDonate:
				donate();
				// Donate returns true directly, while the other cases also pass the item to the
				// superclass.
				return true;
			case R.id.menuRate:
				rateApp();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels the queued refresh. A fetch already running still completes and updates the views,
	 * but scheduleRefresh will not requeue while the activity is paused.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		handler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Without configured settings it opens the settings screen and fetches nothing. Otherwise it
	 * applies the settings, replaces any queued refresh with an immediate fetch and updates menu
	 * visibility.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (!settings.isConfigured()) {
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			return;
		}

		applySettings();

		// Drops any refresh still queued, so only the fetch started next runs.
		handler.removeCallbacks(refreshRunnable);

		refreshAircrafts();

		// The menu items stay null until onCreateOptionsMenu has run.
		if (homeItem != null) {
			homeItem.setVisible(settings.getLat() != 0 && settings.getLon() != 0);
		}
		if (showAllItem != null) {
			showAllItem.setVisible(settings.isEnableHide());
		}
		if (hideAllItem != null) {
			hideAllItem.setVisible(settings.isEnableHide());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Each focus gain queues focusRunnable one second later.
			handler.postDelayed(focusRunnable, 1000);
		}
	}

	/**
	 * Zooms to level 8 while keeping the current center. showHomeMarker posts this two seconds
	 * after starting a one-second pan, so it runs after the pan ends.
	 */
	private void resetZoom() {
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(8f));
	}

	private void setSubtitle(String subtitle) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(subtitle);
		}
	}

	/**
	 * Holds the activity only weakly, so a pending request does not keep a destroyed activity
	 * alive; each step fetches it again and stops when it is gone. onPreExecute and onPostExecute
	 * run on the UI thread, doInBackground on a worker thread.
	 */
	private static class FetchAircraftTask extends AsyncTask<Void, Void, String> {

		private final WeakReference<RalnoLiaViewerActivity> activityRef;

		FetchAircraftTask(RalnoLiaViewerActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		protected String doInBackground(Void... voids) {

			final RalnoLiaViewerActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}

			String serverUrl = activity.settings.getUrl();
			try {
				// A URL without aircraft.json gets data/aircraft.json appended to it, so a base
				// ending in a slash points at that file; a URL that already names the file is used
				// as is.
				if (!serverUrl.contains("aircraft.json")) {
					serverUrl = activity.settings.getUrl() + "data/aircraft.json";
				}

				// Adds the current time in whole seconds as a throwaway query parameter, so
				// successive requests have distinct URLs and are not answered from a cache.
				final String url = serverUrl + "?_=" + (int)(System.currentTimeMillis() / 1000);

				if (activity.settings.isLogging()) {
					Log.e("piawareviewer", url);
				}

				final OkHttpClient client = new OkHttpClient().newBuilder().build();
				final Request request = new Request.Builder().url(url).build();
				// execute blocks this worker thread until the response arrives or the call fails.
				final Response response = client.newCall(request).execute();

				// An unsuccessful response is closed and yields null. The body is read fully into
				// a string, and a read error also yields null.
				if (!response.isSuccessful()) {
					response.close();
					return null;
				}

				try {
					final ResponseBody body = response.body();
					return body != null ? body.string() : null;
				} catch (Exception e) {
					return null;
				}
			} catch (Exception e) {
				// OkHttp throws IllegalArgumentException for a URL it cannot parse. A timeout
				// shows its error on the UI thread and also puts the message in the subtitle;
				// other failures are only printed, and every failure ends with a null result.
				if (e instanceof IllegalArgumentException) {
					activity.showError(activity.getString(R.string.connection_error));
				} else if (e instanceof SocketTimeoutException) {
					activity.runOnUiThread(() -> showConnectionError(activity));
				}
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String response)
		{
			// A null result skips the update, but the next auto-update is still scheduled and the
			// loading bar hidden.
			if (response == null) {
				final RalnoLiaViewerActivity activity = activityRef.get();
				if (activity != null) {
					activity.scheduleRefresh();
					if (activity.settings.isShowProgressBar()) {
						activity.loadingBar.setVisibility(View.INVISIBLE);
					}
				}
				return;
			}

			final RalnoLiaViewerActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// Parses the body into FlightResponse. A null parse shows a generic error, and any
			// exception from parsing or from the update shows its message in a toast.
			final Moshi moshi = new Moshi.Builder().build();
			final JsonAdapter<FlightResponse> jsonAdapter = moshi.adapter(FlightResponse.class);

			FlightResponse flightResponse;

			try {
				flightResponse = jsonAdapter.fromJson(response);
				if (flightResponse != null) {
					Log.e("piawareviewer", "Flights: " + flightResponse.getAircraftCount());
					Log.e("piawareviewer", "Update: " + flightResponse.getLastUpdate(false));
					// Stored before updateAircrafts, so the subtitle it sets includes this
					// update's time.
					activity.lastUpdate = flightResponse.getLastUpdate(true);
					activity.updateAircrafts(flightResponse);
				} else {
					activity.showError(activity.getString(R.string.error));
				}
			} catch (Exception e) {
				Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final RalnoLiaViewerActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// Shows the loading bar only when the setting is on, matching the conditional hides
			// after the fetch.
			if (activity.settings.isShowProgressBar()) {
				activity.loadingBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Shows the connection error both as a message and as the action bar subtitle.
		 */
		private static void showConnectionError(RalnoLiaViewerActivity activity)
		{
			activity.showError(activity.getString(R.string.connection_error));
			activity.setSubtitle(activity.getString(R.string.connection_error));
		}
	}

	/**
	 * Starts one background fetch per call, and does nothing until onMapReady has supplied the
	 * map.
	 */
	private void refreshAircrafts() {

		if (googleMap == null) {
			return;
		}
		new FetchAircraftTask(this).execute();
	}

	/**
	 * Replaces any queued refresh. A fetch that ends while paused schedules nothing, as onResume
	 * fetches again.
	 */
	private void scheduleRefresh() {
		handler.removeCallbacks(refreshRunnable);
		// Queues the next fetch only with auto-update on and the activity resumed; with
		// getUpdateSeconds at 30, it is posted 30000 ms later.
		if (settings.isAutoUpdate() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			handler.postDelayed(refreshRunnable, (long) settings.getUpdateSeconds() * 1000L);
		}
	}

	/**
	 * Builds the subtitle from the plural resource for the aircraft count. It then appends " - U:
	 * " and the last update time when that setting is on and a time is known.
	 */
	private void updateAircraftCount() {

		String updateInfo = (lastUpdate != null ? " - U: " + lastUpdate : "");

		setSubtitle(String.format(getResources().getQuantityString(R.plurals.aircraft, aircrafts.size(), aircrafts.size()),
				aircrafts.size()) +
				(settings.isShowLastUpdate() ? updateInfo : ""));
	}

	/**
	 * Opens the tapped aircraft's marker info with a fresh snippet and pans to the aircraft over
	 * one second; a row without a marker does nothing.
	 */
	private void onAircraftClicked(final AdapterView parent, final View view, final int position,
								   final long id) {

		final Aircraft aircraft = aircrafts.get(position);

		Marker marker = markersByHex.get(aircraft.getHex());
		if (marker != null) {
			marker.setSnippet(AircraftDisplay.getShortInfo(getApplicationContext(), aircraft));
			marker.showInfoWindow();
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(aircraft.getLatLng()), 1000, null);
		}
	}

	/**
	 * Runs on the UI thread after each successful parse. It merges the filtered aircraft into the
	 * stored list, removes aircraft and markers no longer reported, and signals any new arrivals.
	 * It then refreshes the adapter, creates or moves markers, refits the camera and queues the
	 * next fetch.
	 */
	private void updateAircrafts(final FlightResponse response) {

		if (response == null) {
			return;
		}

		// updated marks that at least one aircraft was new and drives the vibration and the toast.
		// markerCount counts the positions placed on the map in this update, including home when
		// it is always shown.
		boolean updated = false;
		int markerCount = 0;
		StringBuilder flights = new StringBuilder();

		// Add aircrafts
		final List<Aircraft> currentAircrafts = response.getAircraftsFiltered();

		for (final Aircraft aircraft : currentAircrafts) {
			// Matching uses Aircraft's equals. A known aircraft is updated from the new data, and
			// the instance already in the list is kept.
			if (aircrafts.contains(aircraft)) {
				final int index = aircrafts.indexOf(aircraft);
				final Aircraft updateAircraft = aircrafts.get(index);
				updateAircraft.updateByAircraft(aircraft);
				aircrafts.set(index, updateAircraft);
				Log.e("piawareviewer", "Update: " + aircraft.getFlight());
			} else {
				aircrafts.add(aircraft);
				// New flights are collected one per line for the toast.
				flights.append(aircraft.getFlight()).append("\n");
				updated = true;
				Log.e("piawareviewer", "Add: " + aircraft.getFlight());
			}
		}

		// Remove aircrafts
		final List<Aircraft> missingAircrafts = new ArrayList<>(aircrafts);
		// The copy minus every aircraft in the response leaves the ones that disappeared from the
		// feed.
		missingAircrafts.removeAll(currentAircrafts);
		for (Aircraft aircraft : missingAircrafts) {
			Log.e("piawareviewer", "Missing after: " + aircraft.getFlight());
			// Dropping the hex from seenHexes means the aircraft gets a new marker if it reappears
			// later.
			seenHexes.remove(aircraft.getHex());
			Marker marker = markersByHex.get(aircraft.getHex());
			if (marker != null) {
				marker.remove();
			}
			markersByHex.remove(aircraft.getHex());
		}

		aircrafts.removeAll(missingAircrafts);

		Log.e("piawareviewer", "Aircrafts: " + aircrafts.size());
		Log.e("piawareviewer", "Current: " + currentAircrafts.size());
		Log.e("piawareviewer", "Missing: " + missingAircrafts.size());

		// Vibrates for 150 ms once per update when any aircraft was new, using VibrationEffect
		// from API 26 and the older call before it.
		if (settings.isVibrateOnNew() && vibrator != null) {
			if (updated) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					vibrator.vibrate(150);
				}
			}
		}

		if (settings.isToastOnNew() && updated) {
			// trim drops the newline after the last flight.
			Toast.makeText(getApplicationContext(), flights.toString().trim(), Toast.LENGTH_LONG).show();
		}

		// Update adapter
		if (adapter == null) {
			// The adapter is created on the first update with aircrafts; later updates pass the
			// list again and notify it of the change.
			adapter = new AircraftAdapter(this, aircrafts, nightMode);
			listView.setAdapter(adapter);
		} else {
			adapter.setAircrafts(aircrafts);
			adapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(this::onAircraftClicked);

		// Update map
		boundsBuilder = new LatLngBounds.Builder();

		// The home position joins the bounds, and counts toward markerCount, only when it is
		// always shown and a home marker exists.
		if (settings.isAlwaysDisplayOwnLocation() && homeMarker != null) {
			markerCount++;
			boundsBuilder.include(settings.getLatLng());
		}

		for (Aircraft aircraft : aircrafts) {
			// Reverse geocodes the position to "Locality, Country", or the country alone when no
			// locality is known. The distance from home is added in parentheses when distance
			// display is on and home is set; geocoding errors leave the location unchanged.
			if (geocoderAvailable && settings.isDisplayLocation()) {
				try {
					final List<android.location.Address> addresses = geocoder.getFromLocation(
							aircraft.getLat(), aircraft.getLon(), 1);

					if (addresses != null && addresses.size() > 0) {
						final android.location.Address address = addresses.get(0);
						final String addressItem = address.getLocality() != null ? address.getLocality() + ", " +
								address.getCountryName() : address.getCountryName();
						aircraft.setLocation(addressItem + (settings.isDisplayDistance()
								&& settings.getLat() != 0 && settings.getLon() != 0 ?
								" (" + AircraftDisplay.formatDistance(AircraftDisplay.distanceBetween(
										settings.getLatLng(), aircraft.getLatLng())) + ")" : ""));
					}
				} catch (Exception ignored) {
				}
			}

			// Registration and type come from the app's aircraftLookup by hex, on each update
			// while those settings are on.
			if (settings.isDisplayRegistration()) {
				aircraft.setRegistration(app.aircraftLookup.getRegistration(
						getApplicationContext(), aircraft.getHex()));
			}

			if (settings.isDisplayType()) {
				aircraft.setType(app.aircraftLookup.getType(
						getApplicationContext(), aircraft.getHex()));
			}

			// First sighting: the hex is recorded and a marker is created at the current position.
			if (!seenHexes.contains(aircraft.getHex())) {
				seenHexes.add(aircraft.getHex());

				LatLng aircraftPosition = new LatLng(aircraft.getLat(), aircraft.getLon());

				// Hidden aircraft still get a marker and count in markerCount, but with hiding
				// enabled they are left out of the bounds, so zoom-to-fit ignores them.
				if (!settings.isEnableHide() || !aircraft.isHidden()) {
					boundsBuilder.include(aircraftPosition);
				} else {
					Log.e("piawareviewer", "Hide: " + aircraft.getHex());
				}

				markerCount++;

				final Marker marker = googleMap.addMarker(new MarkerOptions()
						.position(aircraftPosition)
						.title(aircraft.getFlight())
						.snippet(AircraftDisplay.getShortInfo(getApplicationContext(), aircraft))
						.icon(BitmapDescriptorFactory.fromBitmap(AircraftDisplay.getAircraftIcon(
								getApplicationContext(), aircraft, nightMode))));
				markersByHex.put(aircraft.getHex(), marker);
			} else if ((aircraft.getLat() != 0) || (aircraft.getLon() != 0)) {
				Marker marker = markersByHex.get(aircraft.getHex());
				if (marker != null) {
					LatLng aircraftPosition = new LatLng(aircraft.getLat(), aircraft.getLon());
					if (!settings.isDisableAnimations()) {
						// setPosition afterwards puts the marker at the new position whether or
						// not the animation runs; the icon, title and snippet are refreshed too.
						AircraftDisplay.animateMarker(googleMap, marker, aircraftPosition, false);
					}
					marker.setPosition(aircraftPosition);
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(AircraftDisplay.getAircraftIcon(
							getApplicationContext(), aircraft, nightMode)));
					marker.setTitle(aircraft.getFlight());
					marker.setSnippet(AircraftDisplay.getShortInfo(getApplicationContext(), aircraft));

					if (!settings.isEnableHide() || !aircraft.isHidden()) {
						boundsBuilder.include(aircraftPosition);
					} else {
						Log.e("piawareviewer", "Hide: " + aircraft.getHex());
					}

					markerCount++;
				}
			}
		}

		// Returning null from getInfoWindow keeps the default window frame, with getInfoContents
		// supplying its inside: a bold title above the snippet, both in gray.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				final LinearLayout info = new LinearLayout(getApplicationContext());
				info.setOrientation(LinearLayout.VERTICAL);

				final TextView title = new TextView(getApplicationContext());
				title.setTextColor(Color.GRAY);
				title.setGravity(Gravity.START);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				final TextView snippet = new TextView(getApplicationContext());
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		// Focus on all markers
		LatLngBounds latLngBounds = null;
		// build throws IllegalStateException when nothing was included, for example with no
		// aircraft and no home; boundsOK then stays false and latLngBounds null.
		boolean boundsOK = false;
		try {
			latLngBounds = boundsBuilder.build();
			boundsOK = true;
		} catch (IllegalStateException ignored) {
		}

		// Zoom to size of map fragment
		final int width = (mapFragment.getView() != null) ?
				mapFragment.getView().getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Falls back to the screen size when the map fragment has no view yet; the bounds are
		// applied with 150 px padding.
		final int height = (mapFragment.getView() != null) ?
				mapFragment.getView().getHeight() : getResources().getDisplayMetrics().heightPixels;

		// With more than one placed position besides home, the camera fits all bounds. For
		// example, with own location always shown, home plus two aircraft gives markerCount 3,
		// which is above 2, so the camera fits.
		if (settings.isZoomToFit() && autoZoom && boundsOK && ((markerCount > (settings.isAlwaysDisplayOwnLocation()
				? 2 : 1)))) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, 150));
		}

		// With exactly one placed position besides home, the camera centers on the bounds and then
		// sets zoom 8; for example, home plus one aircraft gives markerCount 2.
		if ((latLngBounds != null) && (markerCount == (settings.isAlwaysDisplayOwnLocation() ? 2 : 1))) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, 150));
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(8));
		}

		autoZoom = true;

		// Schedule update
		scheduleRefresh();

		updateAircraftCount();

		// An empty list hides both the list and its divider.
		listView.setVisibility(aircrafts.size() == 0 ? View.GONE : View.VISIBLE);
		divider.setVisibility(aircrafts.size() == 0 ? View.GONE : View.VISIBLE);
		registerForContextMenu(listView);

		// Shown in onPreExecute and hidden after the update, or in onPostExecute when a fetch fails.
		if (settings.isShowProgressBar()) {
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing unless home latitude and longitude are both nonzero. The home marker, tinted
	 * with the primary color, is added only on the first call; every call pans to home over one
	 * second and resets the zoom two seconds later.
	 */
	@SuppressWarnings("ConstantConditions")
	private void showHomeMarker() {

		if (settings.getLat() != 0 && settings.getLon() != 0) {
			Bitmap icon = AircraftDisplay.tintBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_home),
					ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), true);
			if (homeMarker == null) {
				homeMarker = googleMap.addMarker(new MarkerOptions()
						.position(settings.getLatLng())
						.icon(BitmapDescriptorFactory.fromBitmap(icon)));
			}
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(settings.getLatLng()), 1000, null);
			handler.postDelayed(this::resetZoom, 2000);
		}
	}
}
