/*
 * Shows health locators near the user on a map and lets the user filter them by type chips or
 * search them by name. onCreate wires the views, takes the last known GPS or network fix, starts
 * GetAllHealthLocators and asks for the map through setUpMap. When the server answers,
 * setDataTofilter builds one chip per type from the local database and redraws markers from
 * getFilteredHealthLocators. Shared state ties these together: healthLocatorModels is the full
 * list that marker tags index into, categoryIds is the active filter seeded from IdsArrayList, and
 * lastUserCircle must be reset whenever the map is cleared. Drawing needs googleMap, which exists
 * only after onMapReady.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.MapRipple;
import com.RalriMex.model.HealthLocatorModel;
import com.RalriMex.model.HealthLocatorTypeModel;
import com.RalriMex.pedeometer.groups.CircleTransform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthLocatorActivity extends FragmentActivity implements
		OnMapReadyCallback {

	/**
	 * Null until onMapReady stores it; FilterSearch, drawMarker, setDataTofilter and the pulse
	 * code all draw on it.
	 */
	GoogleMap googleMap;
	Location location;
	LocationManager locationManager;
	/**
	 * Read from the "location" preferences in onMapReady.
	 */
	int locationCount = 0;
	/**
	 * The user's position stays at 0 until onCreate reads a last known fix; it is sent to the
	 * server, reverse-geocoded and used as the start of the directions link.
	 */
	double longitude = 0;
	double latitude = 0;
	RelativeLayout cancel_search, search_layout, direction_relative, bottom_layout,
			back_layout, filter_layout;
	EditText search_ediitext;
	RelativeLayout search_show_layout, all_tagLayout;
	LinearLayout reportLayout;
	TextView current_location_tv,hospital_number;
	private MapRipple mapRipple;
	SharedPreferences sharedPreferences;
	private Marker mPreviousMarker;
	TextView hospital_name, hospital_location, hospital_distance, text_name_all;
	ImageView hospital_image, tag_image_all;
	public BottomSheetDialog bottomSheetDialog;
	HorizontalScrollView hsv;
	/**
	 * Taken from the intent; when true, Ids carries a JSON array of type ids that become the first
	 * selection, otherwise the "All" chip starts highlighted.
	 */
	boolean isFromLocatorType;
	String Ids;
	BookMEDSDBHelper bookMEDSDBHelper;
	/**
	 * Decides which chips start highlighted and seeds categoryIds when that is empty; a successful
	 * response fills it with every type id if it is still empty.
	 */
	ArrayList<String> IdsArrayList = new ArrayList<>();
	private Gson gson = new Gson();
	/**
	 * The last list returned by the server; the tag on each marker is an index into this list, so
	 * it must not change between drawing and tapping.
	 */
	ArrayList<HealthLocatorModel> healthLocatorModels = new ArrayList<>();
	private ProgressDialog progressDialog;
	/**
	 * The pulsing circle. GoogleMap.clear removes it from the map, so every clear sets this to
	 * null and the next pulse adds a new circle.
	 */
	private Circle lastUserCircle;
	/**
	 * One pulse cycle lasts 1800 ms before the animator restarts from zero.
	 */
	private long pulseDuration = 1800;
	/**
	 * Cancelled before each new pulse and in onDestroy so that no more than one animator resizes
	 * the circle.
	 */
	private ValueAnimator lastPulseAnimator;
	/**
	 * Registered in onCreate and removed in onDestroy; its callbacks are empty, so the position
	 * comes only from the last known fix read at startup.
	 */
	private LocationListener locationListener;
	/**
	 * parsedDistance is written by the worker thread in getDistance and read after join.
	 */
	String parsedDistance, lat = "", lng = "";
	/**
	 * The active category filter. When it is empty, getFilteredHealthLocators returns every locator.
	 */
	List<String> categoryIds = new ArrayList<>();

	/**
	 * Setup runs inside one try block, so an exception partway through is printed and the
	 * remaining setup steps are skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_locator);

		try {
			// The result is checked further down; the views and listeners are set up first either
			// way.
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getBaseContext());
			bottomSheetDialog = new BottomSheetDialog(this);
			direction_relative = findViewById(R.id.direction_relative);
			hospital_name = findViewById(R.id.hospital_name);
			hospital_image = findViewById(R.id.hospital_image);
			reportLayout = findViewById(R.id.reportLayout);
			current_location_tv = findViewById(R.id.current_location_tv);
			hospital_location = findViewById(R.id.hospital_location);
			hospital_number = findViewById(R.id.hospital_number);
			hospital_distance = findViewById(R.id.hospital_distance);
			search_ediitext = findViewById(R.id.search_ediitext);
			filter_layout = findViewById(R.id.filter_layout);
			search_show_layout = findViewById(R.id.search_show_layout);
			cancel_search = findViewById(R.id.cancel_search);
			search_layout = findViewById(R.id.search_layout);
			back_layout = findViewById(R.id.back_layout);
			bottom_layout = findViewById(R.id.bottom_layout);
			all_tagLayout = findViewById(R.id.all_tagLayout);
			tag_image_all = findViewById(R.id.tag_image_all);
			hsv = findViewById(R.id.hsv);
			text_name_all = findViewById(R.id.text_name_all);
			bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());
			progressDialog = new ProgressDialog(HealthLocatorActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Fetching data..");

			isFromLocatorType = getIntent().getBooleanExtra(
					"isFromLocatorType", false);
			// Gson turns the JSON array in Ids into a list, e.g. ["3","7"] gives two selected type
			// ids.
			if (isFromLocatorType) {
				Ids = getIntent().getStringExtra("Ids");
				IdsArrayList = gson.fromJson(Ids,
						new TypeToken<ArrayList<String>>() {
						}.getType());
			} else {
				// Without a preselection every type is shown, so the "All" chip gets the primary
				// background with a white icon and text.
				int primaryColor = getResources().getColor(
						R.color.colorPrimary);
				int whiteColor = getResources().getColor(
						R.color.white);
				all_tagLayout.getBackground().setColorFilter(primaryColor,
						PorterDuff.Mode.SRC_ATOP);
				tag_image_all.getDrawable().setColorFilter(whiteColor,
						PorterDuff.Mode.SRC_ATOP);
				text_name_all.setTextColor(getResources().getColor(
						R.color.white));
			}

			back_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
			// Selects every type again: the chip is re-tinted, categoryIds is refilled from the
			// database types, and setDataTofilter runs with isReset true so it redraws the map
			// without adding a second row of chips.
			all_tagLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						int backgroundColor = getResources().getColor(
								R.color.colorPrimary);
						int tintColor = getResources().getColor(
								R.color.white);
						all_tagLayout.getBackground().setColorFilter(backgroundColor,
								PorterDuff.Mode.SRC_ATOP);
						tag_image_all.getDrawable().setColorFilter(tintColor,
								PorterDuff.Mode.SRC_ATOP);
						text_name_all.setTextColor(getResources().getColor(
								R.color.white));

						ArrayList<HealthLocatorTypeModel> healthLocatorTypeModels = bookMEDSDBHelper
								.getHealthLocatorTypes();
						// "All" selects every type again before the map is redrawn.
						categoryIds.clear();
						for (HealthLocatorTypeModel type : healthLocatorTypeModels) {
							categoryIds.add(type.Id);
						}
						setDataTofilter(HealthLocatorActivity.this,
								healthLocatorTypeModels, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// ACTION_DIAL opens the dialer with the shown number filled in, so the user places the
			// call and no call permission is needed.
			hospital_number.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+hospital_number.getText().toString()));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// With Play Services unavailable, the error dialog is shown with request code 10 and
			// the fetch, geocoding and map setup below do not run.
			if (status != ConnectionResult.SUCCESS) {
				// Google Play Services are not available
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						this, requestCode);
				dialog.show();
			} else {
				// Getting GPS user location
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				// Without fine or coarse location permission onCreate returns here, before the
				// search listeners, the fetch and the map request.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat
								.checkSelfPermission(
										this,
										Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				// GPS is used when it already has a last fix; otherwise the network provider is
				// registered and, if it has no fix either, latitude and longitude stay 0.
				if (locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
					// Minimum time and distance of 0 ask for every update, but the listener
					// ignores them.
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0,
							locationListener = new LocationListener() {

								@Override
								public void onStatusChanged(String provider,
										int status, Bundle extras) {

								}

								@Override
								public void onProviderEnabled(String provider) {
								}

								@Override
								public void onProviderDisabled(String provider) {
								}

								@Override
								public void onLocationChanged(Location location) {

								}
							});
					Location gpsLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					// This reads GPS's last known fix a second time, right after the check above
					// found one.
					longitude = gpsLocation.getLongitude();
					latitude = gpsLocation.getLatitude();
				} else {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							locationListener = new LocationListener() {

								@Override
								public void onStatusChanged(String provider,
										int status, Bundle extras) {

								}

								@Override
								public void onProviderEnabled(String provider) {
								}

								@Override
								public void onProviderDisabled(String provider) {
								}

								@Override
								public void onLocationChanged(Location location) {

								}
							});
					Location networkLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (networkLocation != null) {
						longitude = networkLocation.getLongitude();
						latitude = networkLocation.getLatitude();
					}
				}
				// Starting state: the filter strip is shown and the search box is hidden.
				hsv.setVisibility(View.VISIBLE);
				search_show_layout.setVisibility(View.GONE);
				// The filter button toggles the strip of type chips between visible and gone.
				filter_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (hsv.getVisibility() == View.VISIBLE) {
							hsv.setVisibility(View.GONE);
						} else {
							hsv.setVisibility(View.VISIBLE);
						}
					}
				});
				// Opening or closing search always hides the filter strip, so at most one of the
				// two panels is open after a tap.
				search_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						hsv.setVisibility(View.GONE);
						if (search_show_layout.getVisibility() == View.VISIBLE) {
							search_show_layout.setVisibility(View.GONE);
						} else {
							search_show_layout.setVisibility(View.VISIBLE);
						}
					}
				});
				// Clearing the text fires onTextChanged with a length of 0, which is below the
				// search threshold, so the map keeps whatever markers it shows.
				cancel_search.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						search_ediitext.setText("");
						search_show_layout.setVisibility(View.GONE);
					}
				});
				search_ediitext.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A search runs only from three characters on: "ab" does nothing, "abc"
						// runs FilterSearch, and deleting back to two characters leaves the last
						// results on the map.
						if (search_ediitext.getText().toString().length() > 2) {
							FilterSearch(search_ediitext.getText().toString());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				// Without a connection, only a toast is shown; the map is still set up but gets no
				// markers.
				if (MedicineMainActivity
						.isInternetConnected(getApplicationContext())) {
					GetAllHealthLocators();
				} else {
					Toast.makeText(HealthLocatorActivity.this, getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
				}

				// Reverse-geocodes the current coordinates to one address; with no fix this looks
				// up 0,0, and any exception from the geocoder leaves the label unchanged.
				try {
					Geocoder geocoder = new Geocoder(getApplicationContext(),
							Locale.getDefault());
					List<Address> addresses = geocoder.getFromLocation(latitude,
							longitude, 1);

					if (addresses.isEmpty()) {
						current_location_tv.setText("Waiting for Location");
					} else {
						if (addresses.size() > 0) {
							// The label joins feature name, locality, admin area and country, each
							// separated by a comma.
							current_location_tv.setText(addresses.get(0)
									.getFeatureName()
									+ ", "
									+ addresses.get(0).getLocality()
									+ ", "
									+ addresses.get(0).getAdminArea()
									+ ", "
									+ addresses.get(0).getCountryName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs last; the map arrives later through onMapReady.
				setUpMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the search text case-insensitively as a substring of each non-blank name in the full
	 * list, ignoring the type filter. On a match it clears the map, draws the matches and centres
	 * on the first one at zoom 15; with no match it shows a toast and leaves the map as it was.
	 * For example, "city" matches both "City Hospital" and "Velocity Clinic".
	 */
	public void FilterSearch(String searchText) {
		try {
			ArrayList<HealthLocatorModel> searchArray = new ArrayList();
			for (int i = 0; i < healthLocatorModels.size(); i++) {
				if (!StringUtils.isBlank(healthLocatorModels.get(i).Name)) {
					String hospitalName = healthLocatorModels.get(i).Name
							.toLowerCase();
					if (hospitalName.contains(searchText.toLowerCase())) {
						searchArray.add(healthLocatorModels.get(i));
					}
				}
			}
			if (searchArray.size() > 0) {
				// clear also removes the pulse circle, so the reference is dropped and the next
				// marker tap adds a new one.
				googleMap.clear();
				lastUserCircle = null;
				for (int j = 0; j < searchArray.size(); j++) {
					HealthLocatorModel healthLocatorModel = searchArray.get(j);

					// Latitude and Longitude are strings; a value that does not parse throws, and
					// the outer catch stops drawing the remaining matches.
					drawMarker(
							new LatLng(Double
									.parseDouble(healthLocatorModel.Latitude),
									Double.parseDouble(healthLocatorModel.Longitude)),
							healthLocatorModel, j);
				}
				// The camera first jumps to the first match and then animates to zoom 15.
				googleMap.moveCamera(CameraUpdateFactory
						.newLatLng(new LatLng(Double.parseDouble(searchArray
								.get(0).Latitude), Double
								.parseDouble(searchArray.get(0).Longitude))));
				googleMap
						.animateCamera(CameraUpdateFactory
								.zoomTo(15));
			} else {
				Toast.makeText(HealthLocatorActivity.this, "Name Not found",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fragment delivers the map asynchronously to onMapReady; the request is made only while
	 * googleMap is still null.
	 */
	public void setUpMap() {
		// Do a null check to confirm that we have not already
		// instantiated the map.
		if (googleMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);

			supportMapFragment.getMapAsync(this);
		}

	}

	/**
	 * Adds one marker with an icon from createCustomMarker, tags it with the locator's index in
	 * the full list, and installs the marker tap handler.
	 */
	private void drawMarker(LatLng point, final HealthLocatorModel healthLocatorModel,
			int posittion) {
		MarkerOptions markerOptions = new MarkerOptions().position(point);

		// Turns off the map toolbar that would otherwise appear when a marker is tapped.
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		final Marker added = googleMap.addMarker(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromBitmap(createCustomMarker(
						HealthLocatorActivity.this, healthLocatorModel.Image))));
		// indexOf returns the first entry in the full list that equals this model.
		added.setTag(healthLocatorModels.indexOf(healthLocatorModel));
		// The icon is drawn before the image can arrive; once Picasso holds it in memory, the icon
		// is drawn again with it.
		if (!StringUtils.isBlank(healthLocatorModel.Image)) {
			Picasso.with(HealthLocatorActivity.this).load(healthLocatorModel.Image)
					.transform(new CircleTransform()).fetch(new Callback() {
				@Override
				public void onSuccess() {
					added.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(
							HealthLocatorActivity.this, healthLocatorModel.Image)));
				}

				@Override
				public void onError() {
				}
			});
		}

		// The map holds one marker click listener, so each call replaces the previous one; every
		// copy behaves the same because the locator is read from the tapped marker's tag.
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The tag is the locator's index in the full list fetched from the server, so a
				// marker drawn from a filtered list or from a search shows its own locator.
				int position = (int) marker.getTag();
				// get throws if the tag is no longer a valid index, for example after the list has
				// been replaced by a new response.
				final HealthLocatorModel healthLocatorModel = healthLocatorModels.get(
						position);

				hospital_name.setText("" + healthLocatorModel.Name);
				hospital_location.setText("" + healthLocatorModel.Address);
				hospital_number.setText(""+healthLocatorModel.PhoneNumber);
				// With a Distance of 2.5, the text reads "Distance : 2.5km away".
				hospital_distance.setText("Distance : "
						+ healthLocatorModel.Distance + "km away");
				if (!StringUtils.isBlank(healthLocatorModel.Image)) {

					Picasso.with(HealthLocatorActivity.this)
							.load(healthLocatorModel.Image)
							.into(hospital_image);
				} else {
					hospital_image.setImageResource(R.drawable.no_manufacturer);
				}

				// Shows the details panel and starts the pulse on the tapped marker.
				bottom_layout.setVisibility(View.VISIBLE);
				addPulsatingEffect(marker.getPosition());

				// Replaced on every tap, so the directions button always routes to the last tapped
				// marker. The link runs from the user's position to the marker, e.g.
				// saddr=12.9,77.6&daddr=13.0,77.7, and opens with ACTION_VIEW.
				direction_relative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuilder builder = new StringBuilder();
						builder.append("http://maps.google.com/maps");
						builder.append("?saddr=");
						builder.append(latitude);
						builder.append(",");
						builder.append(longitude);
						builder.append("&daddr=");
						builder.append(marker.getPosition().latitude);
						builder.append(",");
						builder.append(marker.getPosition().longitude);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(builder.toString()));
						startActivity(intent);
					}
				});

				// Returning false keeps the map's default tap behaviour: it centres the camera on
				// the marker and shows its info window.
				return false;
			}
		});

	}

	/**
	 * Asks the Directions service for a driving route on a new thread and returns the text
	 * distance of the first leg of the first route, such as "5.2 km". The calling thread waits in
	 * join until the request ends. When the request or parsing fails, the exception is printed and
	 * the earlier value of parsedDistance is returned, which is null if nothing was ever parsed.
	 */
	public String getDistance(final double lat1, final double lon1,
			final double lat2, final double lon2) {

		Thread requestThread = new Thread(new Runnable() {
			public void run() {

				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							"http://maps.googleapis.com/maps/api/directions/json?"
									+ "origin=" + lat1 + "," + lon1
									+ "&destination=" + lat2 + "," + lon2
									+ "&sensor=false&units=metric"
									+ "&mode=driving").openConnection();
					connection.setRequestMethod("POST");

					String connectionResponse = IOUtils.toString(
							new BufferedInputStream(connection.getInputStream()),
							"UTF-8");

					JSONObject jsonObject = new JSONObject(connectionResponse);

					// Reads routes[0].legs[0].distance. An empty routes array throws a
					// JSONException, which is caught below.
					JSONObject distance = jsonObject.getJSONArray("routes")
							.getJSONObject(0).getJSONArray("legs")
							.getJSONObject(0).getJSONObject("distance");

					parsedDistance = distance.getString("text");
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		requestThread.start();

		try {
			// join blocks the caller until the worker has set parsedDistance or failed.
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return parsedDistance;
	}

	/**
	 * Cancels the previous animator, moves any existing circle to the new centre, and starts an
	 * endless animator from 0 to getDisplayPulseRadius(1.5). Each frame applies
	 * getDisplayPulseRadius again to the animated value, so the zoom factor is used twice. For
	 * example, at a zoom difference of 5 the animator ends at 1.5 × 5 × 1.5 = 11.25, and the last
	 * frame's radius is 11.25 × 5 × 1.5 ≈ 84 metres.
	 */
	private void addPulsatingEffect(final LatLng userLatlng) {
		if (lastPulseAnimator != null) {
			lastPulseAnimator.cancel();
		}

		if (lastUserCircle != null) {
			lastUserCircle.setCenter(userLatlng);
		}
		lastPulseAnimator = valueAnimate(getDisplayPulseRadius(1.5f),
				pulseDuration, new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The circle is created lazily on the first frame after a clear, with a
						// transparent stroke and a light blue fill.
						if (lastUserCircle != null) {
							lastUserCircle.setRadius(getDisplayPulseRadius((Float) animation
									.getAnimatedValue()));
						} else {
							lastUserCircle = googleMap
									.addCircle(new CircleOptions()
											.center(userLatlng)
											.radius(getDisplayPulseRadius((Float) animation
													.getAnimatedValue()))
											.strokeColor(Color.TRANSPARENT)
											.fillColor(
													getResources()
															.getColor(
																	R.color.material_blue_100)));
						}
					}
				});
	}

	/**
	 * Scales the factor by how far the camera is zoomed out from the maximum zoom, with larger
	 * multipliers the further out it is, so the circle stays visible on screen. With a maximum of
	 * 21 and a current zoom of 15 the difference is 6, which falls in the band below 7, giving 6 ×
	 * factor × 2 = 12 × factor. Below 3 the factor is returned as is; between 3 and 3.7 the
	 * difference is halved, so 3.4 gives 1.7 × factor.
	 */
	protected float getDisplayPulseRadius(float facor) {
		float zoom = googleMap.getMaxZoomLevel()
				- googleMap.getCameraPosition().zoom;
		if (zoom < 3) {
			return facor;
		} else if (zoom < 3.7) {
			zoom = (float) (zoom / 2.0);
			return zoom * facor;
		} else if (zoom < 4.5) {
			return zoom * facor;
		} else if (zoom < 5.5) {
			return zoom * facor * 1.5f;
		} else if (zoom < 7) {
			return zoom * facor * 2.f;
		} else if (zoom < 7.8) {
			return zoom * facor * 3.5f;
		} else if (zoom < 8.5) {
			return zoom * facor * 5.f;
		} else if (zoom < 10) {
			return zoom * facor * 10.f;
		} else if (zoom < 12) {
			return zoom * facor * 18.f;
		} else if (zoom < 13) {
			return zoom * facor * 28.f;
		} else if (zoom < 16) {
			return zoom * facor * 40.f;
		} else if (zoom < 18) {
			return zoom * facor * 60.f;
		} else {
			return zoom * facor * 80.f;
		}
	}

	/**
	 * Animates from 0 to the given value over the duration and restarts from 0 forever. The
	 * animator is already started when it is returned, so the caller must keep it and cancel it.
	 */
	protected ValueAnimator valueAnimate(float accuracy, long duration,
			ValueAnimator.AnimatorUpdateListener updateListener) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, accuracy);
		animator.setDuration(duration);
		animator.addUpdateListener(updateListener);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.start();
		return animator;
	}

	/**
	 * Uses the spherical law of cosines. The central angle in degrees is multiplied by 60 nautical
	 * miles per degree and by 1.1515 to give statute miles. For example, two points one degree of
	 * latitude apart on the same meridian give 60 × 1.1515 = 69.09 miles.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return (dist);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removes the location listener and stops the endless pulse so that neither keeps running
		// after the activity is gone.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (lastPulseAnimator != null) {
			lastPulseAnimator.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Renders custom_marker_view into a bitmap for use as a marker icon. The image is
	 * circle-cropped, and a failed load shows the location icon. Only an image already in
	 * Picasso's memory is in the bitmap; drawMarker draws the icon again once it has arrived.
	 */
	public static Bitmap createCustomMarker(Context context, String imageUrl) {
		// The layout is inflated with a null parent, so its layout params are set explicitly
		// below.
		View marker = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_marker_view, null);

		ImageView markerImage = (ImageView) marker
				.findViewById(R.id.imageView_location);
		if (!StringUtils.isBlank(imageUrl)) {

			Picasso.with(context).load(imageUrl)
					.error(R.drawable.ic_location_on_black_24dp)
					.transform(new CircleTransform()).into(markerImage);
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Fixes the marker view at 62 pixels wide, with its height taken from its content.
		marker.setLayoutParams(new ViewGroup.LayoutParams(62,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts used as measure specs have zero mode bits, which means UNSPECIFIED,
		// so the view measures at its own desired size.
		marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		marker.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		marker.buildDrawingCache();
		// The bitmap matches the measured size, and ARGB_8888 keeps the area around the circular
		// image transparent.
		Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
				marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		marker.draw(canvas);

		return bitmap;
	}

	/**
	 * Works the same way as createCustomMarker, but uses the custom_marker_big layout at a fixed
	 * width of 150 pixels.
	 */
	public static Bitmap createCustomMarkerBig(Context context, String imageUrl) {
		View marker = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_marker_big, null);

		ImageView markerImage = (ImageView) marker
				.findViewById(R.id.imageView_location);
		if (!StringUtils.isBlank(imageUrl)) {

			Picasso.with(context).load(imageUrl)
					.error(R.drawable.ic_location_on_black_24dp)
					.transform(new CircleTransform()).into(markerImage);
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		marker.setLayoutParams(new ViewGroup.LayoutParams(150,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		marker.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		marker.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
				marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		marker.draw(canvas);

		return bitmap;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored before the permission check, so markers can still be drawn without
		// permission; only the my-location layer depends on the check.
		this.googleMap = googleMap;

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Shows the platform's own location dot and button on the map.
		this.googleMap.setMyLocationEnabled(true);
		// Reads the saved count and zoom from the private "location" preferences.
		sharedPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
		locationCount = sharedPreferences.getInt("locationCount", 0);
		String zoom = sharedPreferences.getString("zoom", "0");
	}

	/**
	 * Sends the current latitude and longitude with an empty selectedTypesIds. Filtering by type
	 * happens only on the client, in getFilteredHealthLocators.
	 */
	public void GetAllHealthLocators() {
		try {
			progressDialog.show();
			Gson gson = new Gson();
			Hashtable<String, Object> hmAPIParams = new Hashtable<String, Object>();

			hmAPIParams.put("selectedTypesIds", "");
			hmAPIParams.put("latitude", latitude);
			hmAPIParams.put("longitude", longitude);
			// The Hashtable is serialised with Gson and wrapped as a JSONObject, giving a body
			// such as {"selectedTypesIds":"","latitude":12.9,"longitude":77.6}; a Hashtable does
			// not guarantee key order.
			JSONObject jsonObject = new JSONObject(gson.toJson(hmAPIParams));

			// The request runs on the io scheduler and results are delivered on the main thread,
			// so onNext can update views and the map.
			Rx2AndroidNetworking
					.post(MedicineMainActivity.TEST_API
							+ "GetAllHealthLocators")
					.addJSONObjectBody(jsonObject)
					.addHeaders("Content-type", "application/json").build()
					.getJSONObjectObservable().subscribeOn(Schedulers.io())
					.debounce(1300, TimeUnit.MILLISECONDS)
					.distinctUntilChanged()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<JSONObject>() {

						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(JSONObject response) {
							try {
								if (response != null) {

									// The whole response is parsed into a HealthLocatorModel,
									// which carries both Status and Response.healthLocators.
									HealthLocatorModel model = gson.fromJson(
											response.toString(),
											HealthLocatorModel.class);

									// Status is compared case-insensitively with "Success"; any
									// other value dismisses the dialog and shows a toast.
									if (model.Status
											.equalsIgnoreCase("Success")) {
										// Replaces the full list, which changes the indexes that
										// existing marker tags refer to.
										healthLocatorModels = model.Response.healthLocators;
										
										//Filter type
										ArrayList<HealthLocatorTypeModel> healthLocatorTypeModels = bookMEDSDBHelper
												.getHealthLocatorTypes();
										// Every type id is added only when no preselection came
										// from the intent, so an existing preselection survives.
										if (IdsArrayList.size() <= 0) {
											for (int i = 0; i < healthLocatorTypeModels
													.size(); i++) {
												IdsArrayList
														.add(healthLocatorTypeModels
																.get(i).Id);
											}
										}
										try {
											// isReset false adds the type chips to reportLayout.
											setDataTofilter(
													HealthLocatorActivity.this,
													healthLocatorTypeModels,
													false);
										} catch (Exception pE) {
											pE.printStackTrace();
										}

										// The progress dialog is dismissed on every path: success,
										// failed status, a parse exception and onError.
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									} else {
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										Toast.makeText(
												getApplicationContext(),
												"Something went wrong !",
												Toast.LENGTH_SHORT).show();
									}

								}
							} catch (Exception pE) {
								pE.printStackTrace();
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(),
									"Something went wrong !", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onComplete() {

						}
					});
		} catch (Exception pE) {
			pE.printStackTrace();
		}
	}

	/**
	 * Clears the map and builds one chip per database type, with its name shown and its id kept in
	 * a hidden text view. Chips whose id is in IdsArrayList start highlighted, and a tap toggles
	 * that type in categoryIds and redraws. When isReset is true, the chips are built but not
	 * added, so only the map is redrawn.
	 */
	public void setDataTofilter(final Context cxt,
			final ArrayList<HealthLocatorTypeModel> healthLocatorTypeModels,
			boolean isReset) {
		try {
			if (googleMap != null) {
				googleMap.clear();
				// The pulse circle went away with the clear, so the reference is dropped.
				lastUserCircle = null;
			}
		} catch (Exception pE) {
			pE.printStackTrace();
		}

		for (int i = 0; i < healthLocatorTypeModels.size(); i++) {
			View v = LayoutInflater.from(cxt).inflate(
					R.layout.article_report_row, null);
			final RelativeLayout tagLayout = (RelativeLayout) v
					.findViewById(R.id.tagLayout);
			final ImageView tag_image = (ImageView) v
					.findViewById(R.id.tag_image);
			final RobotoTextView text_name = (RobotoTextView) v
					.findViewById(R.id.text_name);
			final RobotoTextView text_id = (RobotoTextView) v
					.findViewById(R.id.text_id);
			final HealthLocatorTypeModel healthLocatorTypeModel = healthLocatorTypeModels
					.get(i);

			text_name.setText(healthLocatorTypeModel.Name);
			text_id.setText(healthLocatorTypeModel.Id);
			if (!StringUtils.isBlank(healthLocatorTypeModel.IconImage)) {
				Picasso.with(cxt).load(healthLocatorTypeModel.IconImage)
						.transform(new CircleTransform()).into(tag_image);
			}

			// Seeds the filter from IdsArrayList only when it is empty, so a selection already
			// made by the user is kept.
			if (categoryIds.size() <= 0) {
				categoryIds.addAll(IdsArrayList);
			}
			// The filtered list, the markers and the camera are recomputed on each pass of the
			// type loop using the same categoryIds.
			ArrayList<HealthLocatorModel> gottenlist = getFilteredHealthLocators();

			if (gottenlist.size() > 0) {
				for (int j = 0; j < gottenlist.size(); j++) {
					HealthLocatorModel healthLocatorModel = gottenlist
							.get(j);

					drawMarker(
							new LatLng(Double
									.parseDouble(healthLocatorModel.Latitude),
									Double.parseDouble(healthLocatorModel.Longitude)),
							healthLocatorModel, j);
				}
				googleMap.moveCamera(CameraUpdateFactory
						.newLatLng(new LatLng(Double
								.parseDouble(gottenlist.get(0).Latitude),
								Double.parseDouble(gottenlist.get(0).Longitude))));
			}

			// Zooms to 15 even when no locator matched, in which case the camera stays where it
			// was.
			googleMap
					.animateCamera(CameraUpdateFactory
							.zoomTo(15));

			// Chips for the preselected types start with the primary background and white text.
			if (IdsArrayList.contains(healthLocatorTypeModel.Id)) {
				try {
					int backgroundColor = cxt.getResources().getColor(
							R.color.colorPrimary);
					final int tintColor = cxt.getResources().getColor(
							R.color.white);
					tagLayout.getBackground().setColorFilter(backgroundColor,
							PorterDuff.Mode.SRC_ATOP);
					text_name.setTextColor(cxt.getResources().getColor(
							R.color.white));
				} catch (Exception pE) {
					pE.printStackTrace();
				}
			}

			// A tap reads the type id back from the hidden text view, trimmed, and toggles it in
			// categoryIds. Removing a type greys its chip and the "All" chip. Adding it highlights
			// the chip, and the "All" chip too once the selection count equals the number of
			// types. Removing the last selected type leaves categoryIds empty, and
			// getFilteredHealthLocators then returns every locator.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (googleMap != null) {
							googleMap.clear();
							lastUserCircle = null;
						}

						if (categoryIds.size() > 0
								&& categoryIds.contains(text_id.getText()
										.toString().trim())) {
							int backgroundColor = cxt.getResources().getColor(
									R.color.material_grey_300);
							final int tintColor = cxt.getResources().getColor(
									R.color.material_grey_500);
							tagLayout.getBackground().setColorFilter(backgroundColor,
									PorterDuff.Mode.SRC_ATOP);
							text_name.setTextColor(cxt.getResources().getColor(
									R.color.black_87));
							categoryIds.remove(text_id.getText().toString()
									.trim());

							ArrayList<HealthLocatorModel> gottenlist = getFilteredHealthLocators();

							all_tagLayout.getBackground().setColorFilter(
									backgroundColor, PorterDuff.Mode.SRC_ATOP);
							tag_image_all.getDrawable().setColorFilter(
									tintColor, PorterDuff.Mode.SRC_ATOP);
							text_name_all.setTextColor(cxt.getResources()
									.getColor(R.color.black_87));

							for (int j = 0; j < gottenlist.size(); j++) {
								HealthLocatorModel healthLocatorModel = gottenlist
										.get(j);

								drawMarker(
										new LatLng(
												Double.parseDouble(healthLocatorModel.Latitude),
												Double.parseDouble(healthLocatorModel.Longitude)),
										healthLocatorModel, j);
							}

						} else {
							int backgroundColor = cxt.getResources().getColor(
									R.color.colorPrimary);
							final int tintColor = cxt.getResources().getColor(
									R.color.white);
							tagLayout.getBackground().setColorFilter(backgroundColor,
									PorterDuff.Mode.SRC_ATOP);
							text_name.setTextColor(cxt.getResources().getColor(
									R.color.white));
							// After the add, the map is cleared and markers redrawn for the new
							// selection.
							categoryIds.add(text_id.getText().toString().trim());

							ArrayList<HealthLocatorModel> gottenlist = getFilteredHealthLocators();
							/* check if all are selected */
							if (categoryIds.size() == healthLocatorTypeModels
									.size()) {
								all_tagLayout.getBackground().setColorFilter(
										backgroundColor, PorterDuff.Mode.SRC_ATOP);
								tag_image_all.getDrawable().setColorFilter(
										tintColor, PorterDuff.Mode.SRC_ATOP);
								text_name_all.setTextColor(cxt.getResources()
										.getColor(R.color.white));
							}
							for (int j = 0; j < gottenlist.size(); j++) {
								HealthLocatorModel healthLocatorModel = gottenlist
										.get(j);

								drawMarker(
										new LatLng(
												Double.parseDouble(healthLocatorModel.Latitude),
												Double.parseDouble(healthLocatorModel.Longitude)),
										healthLocatorModel, j);
							}
						}
					} catch (Exception pE) {
						pE.printStackTrace();
					}
				}
			});

			// With isReset true the new chips are dropped, so the row already in reportLayout
			// stays the only one.
			if (!isReset) {
				reportLayout.addView(v);
			}

		}

	}

	/**
	 * Collects each locator that has any parent category id equal, ignoring case, to a selected
	 * id, and adds each locator at most once. Results are grouped in the order of categoryIds and
	 * then in list order. For example, with categoryIds ["2","5"], locator A with parents ["5"]
	 * and B with ["2","5"], the result is [B, A]. An empty filter returns a copy of the full list.
	 */
	private ArrayList<HealthLocatorModel> getFilteredHealthLocators() {
		ArrayList<HealthLocatorModel> filteredHealthLocators = new ArrayList<>();
		if (categoryIds.size() > 0) {
			for (int i = 0; i < categoryIds.size(); i++) {
				for (int j = 0; j < healthLocatorModels.size(); j++) {
					HealthLocatorModel healthLocatorModel = healthLocatorModels.get(j);
					List<String> healthLocatorParentCategoyIds = healthLocatorModel.ParentCategoyIds;
					/* handle multiple parent category ids */
					for (int k = 0; k < healthLocatorParentCategoyIds.size(); k++) {
						if (healthLocatorParentCategoyIds.get(k).equalsIgnoreCase(categoryIds.get(i))) {
							// The contains check keeps out a locator that an earlier selected id
							// already added.
							if (!filteredHealthLocators.contains(healthLocatorModel)) {
								filteredHealthLocators.add(healthLocatorModel);
								// Stops scanning this locator's parents after it is added; when it
								// was already present, the scan continues.
								break;
							}
						}
					}
				}
			}
		} else {
			filteredHealthLocators.addAll(healthLocatorModels);
		}
		return filteredHealthLocators;
	}
}
