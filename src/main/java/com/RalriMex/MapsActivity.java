/*
 * Keeps one point (latitude and longitude) and a set of address fields in step: the starting point
 * comes from the last known fix, the stored coordinates or, when editing, the saved address, and a
 * map tap replaces it and refills the fields through the Geocoder. fullAddress holds the text
 * shown as the selected location and falls back to the coordinates. Saving checks the fields,
 * builds an AddAdressEntity and posts it; only a non-blank reply id leads to storing it in the
 * local database, the user details and preferences before moveNext picks the next screen. The map
 * arrives later in onMapReady, which draws the point set earlier.
 */
package com.RalriMex;

import Operations.AddAdress;
import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Picks a delivery location and its address. The point starts at the device's last known fix (or
 * the stored Latitude/Longitude) and moves with a tap on the map; the address fields are filled
 * from the Geocoder and can be typed. Save posts the address through AddAdress, stores it locally,
 * makes it the current address and continues the caller's flow: back to MySavedAddresses when
 * opened from there, OrderConfirmation for an order that already has its pharmacy, ChoosePharmacy
 * otherwise. Every extra the caller sent is passed on.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static String MyPREFERENCES = null;
    /**
     * Created with new and used here only for its helper methods: token, stored address, pin code
     * and local address storage.
     */
    MedicineMainActivity mainActivity;
    /**
     * Login details from the local database; saveAddress copies the customer id, salt, device id,
     * country and contact data from it.
     */
    UserKeyDetails userKeyDetails;
    SharedPreferences app_preference;
    /**
     * Null until onMapReady; showMarker does nothing before then.
     */
    GoogleMap mMap;

    TextView titleTextV, selectedLocationTV, useCurrentLocationTV;
    EditText et_address, et_landmark, et_city, et_pincode, et_other;
    Spinner addCategorySpinner;
    Button saveButton;

    /**
     * 0,0 until a location source sets them; the label prints them when no address text is known.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Text for the selected-location label; null or blank makes the label show the coordinates
     * instead.
     */
    String fullAddress;

    /**
     * Flags read from the launching intent in onCreate; they decide the title, the add or edit
     * call and where moveNext goes.
     */
    boolean isOrderConformation;
    boolean isAddressEditClicked;
    boolean googleSearchCsreen;
    boolean ShowPharmacyList;
    String addressId;
    String previousScreen;
    String vendorJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions during setup are only printed; the screen keeps whatever was set up before
        // the failure.
        try {
            setContentView(R.layout.activity_maps);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            selectedLocationTV = findViewById(R.id.tv_selected_location);
            useCurrentLocationTV = findViewById(R.id.tv_use_current_location);
            et_address = findViewById(R.id.et_address);
            et_landmark = findViewById(R.id.et_landmark);
            et_city = findViewById(R.id.et_city);
            et_pincode = findViewById(R.id.et_pincode);
            et_other = findViewById(R.id.et_other_category);
            addCategorySpinner = findViewById(R.id.spinner_address_category);
            saveButton = findViewById(R.id.btn_save_address);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(MapsActivity.this);
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

            Intent intent = getIntent();
            isOrderConformation = intent.getBooleanExtra("IsOrderConformation", false);
            isAddressEditClicked = intent.getBooleanExtra("isAddressEditClicked", false);
            addressId = intent.getStringExtra("addressId");
            googleSearchCsreen = intent.getBooleanExtra("googleSearchCsreen", false);
            ShowPharmacyList = intent.getBooleanExtra("ShowPharmacyList", false);
            vendorJson = intent.getStringExtra("vendorJson");
            // The extra's key is itself a string resource, so the caller and this screen must use
            // that same resource.
            previousScreen = intent.getStringExtra(getResources().getString(R.string.previousScreen));

            // "Other" lets the user type the category.
            List<String> categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.addressSpinner)));
            ArrayAdapter<String> addressadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
            addressadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            addCategorySpinner.setAdapter(addressadapter);
            addCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Compared with the literal "Other", so the string array must contain exactly
                    // that entry for the extra field to appear.
                    if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                        et_other.setVisibility(View.VISIBLE);
                    } else {
                        et_other.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Edit mode starts from the stored address and its point; otherwise the device
            // location is used.
            if (isAddressEditClicked) {
                titleTextV.setText(getResources().getString(R.string.maps_edit_title));
                showSavedAddress(addressId, categories);
            } else {
                setCurrentLocation();
            }

            useCurrentLocationTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentLocation();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAddress();
                }
            });

            // onMapReady runs later, after the starting point has already been set above.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Draws the point chosen in onCreate, since the map was not ready then.
        showMarker();
        // A tap moves the point and refills the fields from the Geocoder.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                showMarker();
                // true means an empty Geocoder result leaves the fields as they are and the label
                // shows the coordinates.
                fillAddressFromLocation(true);
            }
        });
    }

    private void showMarker() {
        try {
            if (mMap != null) {
                LatLng point = new LatLng(latitude, longitude);
                // Clearing first keeps a single marker on the map.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(point));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last known fix, GPS first, then network; without one (or without the permission) the
     * location stored by the other screens is used.
     */
    private void setCurrentLocation() {
        try {
            Location location = null;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Either fine or coarse permission is enough to read the cached fix; no new location
            // request is made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                // Stored values that are missing, blank or not numbers become 0.0 through
                // parseCoordinate.
                latitude = parseCoordinate(app_preference.getString("Latitude", null));
                longitude = parseCoordinate(app_preference.getString("Longitude", null));
            }
            showMarker();
            fillAddressFromLocation(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0.0 for null, blank or unparsable text, e.g. "12.97" gives 12.97 and "abc" gives
     * 0.0.
     */
    private double parseCoordinate(String value) {
        try {
            if (!StringUtils.isBlank(value)) {
                return Double.parseDouble(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Reverse-geocodes the point into the fields. When the Geocoder has nothing and the point is
     * the starting one, the address stored for the device location (the New* keys) prefills them.
     */
    private void fillAddressFromLocation(boolean isMapTap) {
        // Reset first so a failed lookup never leaves the previous point's text in the label.
        fullAddress = null;
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            // Lookup failures are printed and treated as an empty result.
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String line = address.getAddressLine(0);
                // When the first line is null the second is used, which may also be null.
                if (line == null)
                    line = address.getAddressLine(1);
                String postalCode = address.getPostalCode();
                // Without a postal code, the address lines are searched for one.
                if (postalCode == null) {
                    // At most ten lines are checked, stopping at the first null line or the first
                    // line in which containsPinCode finds a non-blank pin code.
                    for (int i = 0; i < 10; i++) {
                        String curAddress = address.getAddressLine(i);
                        if (curAddress == null)
                            break;
                        String pin = mainActivity.containsPinCode(curAddress);
                        if (!StringUtils.isBlank(pin)) {
                            postalCode = pin;
                            break;
                        }
                    }
                }
                et_address.setText(line);
                et_landmark.setText(address.getSubLocality());
                et_city.setText(address.getLocality());
                et_pincode.setText(postalCode);
                fullAddress = line;
            } else if (!isMapTap) {
                et_address.setText(app_preference.getString("NewLocalName", ""));
                et_landmark.setText(app_preference.getString("NewLandMark", ""));
                et_city.setText(app_preference.getString("NewCityName", ""));
                et_pincode.setText(app_preference.getString("NewPincode", ""));
                fullAddress = app_preference.getString("FullAddress", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the label reflects the current fullAddress or the
        // coordinates.
        showSelectedLocation();
    }

    private void showSelectedLocation() {
        if (!StringUtils.isBlank(fullAddress)) {
            selectedLocationTV.setText(fullAddress);
        } else {
            // Locale.US keeps a dot as decimal separator, e.g. "12.971600, 77.594600".
            selectedLocationTV.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        }
    }

    /**
     * Edit: the stored address fills the fields and gives the point.
     */
    private void showSavedAddress(String id, List<String> categories) {
        try {
            // A missing address leaves the fields empty and the point at 0,0.
            AddAdressEntity addressEntity = mainActivity.getAddress(this, id);
            if (addressEntity != null) {
                et_address.setText(addressEntity.Address1);
                et_landmark.setText(addressEntity.Address2);
                et_city.setText(addressEntity.City);
                et_pincode.setText(addressEntity.ZipPostalCode);
                if (!StringUtils.isBlank(addressEntity.AddressCategory)) {
                    // A category not in the spinner list is treated as a custom one: Other is
                    // selected and the text goes into the extra field.
                    int position = categories.indexOf(addressEntity.AddressCategory);
                    if (position >= 0) {
                        addCategorySpinner.setSelection(position);
                    } else {
                        addCategorySpinner.setSelection(categories.indexOf("Other"));
                        et_other.setVisibility(View.VISIBLE);
                        et_other.setText(addressEntity.AddressCategory);
                    }
                }
                latitude = parseCoordinate(addressEntity.Latitude);
                longitude = parseCoordinate(addressEntity.Longitude);
                // The saved first line serves as the label text.
                fullAddress = addressEntity.Address1;
            }
            showMarker();
            showSelectedLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAddress() {
        try {
            // With Other chosen the typed text is used, so an empty extra field fails the category
            // check below.
            String category;
            if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                category = et_other.getText().toString().trim();
            } else {
                category = addCategorySpinner.getSelectedItem().toString().trim();
            }

            // Checks run in order and stop at the first empty field, marking it with an error; the
            // landmark may be empty.
            if (et_address.getText().toString().trim().length() == 0) {
                et_address.setError(getText(R.string.enteraddress));
                return;
            }
            if (et_city.getText().toString().trim().length() == 0) {
                et_city.setError(getText(R.string.entercity));
                return;
            }
            if (et_pincode.getText().toString().trim().length() == 0) {
                et_pincode.setError(getText(R.string.pincode));
                return;
            }
            if (category.length() == 0) {
                et_other.setError(getText(R.string.maps_other_category_hint));
                return;
            }

            // Checked after the field checks, so field errors show even when offline.
            if (!MedicineMainActivity.isInternetConnected(this)) {
                Toast.makeText(MapsActivity.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
                return;
            }

            AddAdressEntity addAdressEntity = new AddAdressEntity();
            addAdressEntity.PhoneNumber = userKeyDetails.getPhoneNumber();
            addAdressEntity.Email = userKeyDetails.getemailadress();
            addAdressEntity.Address1 = et_address.getText().toString().trim();
            addAdressEntity.Address2 = et_landmark.getText().toString().trim();
            // The landmark text fills both Address2 and Landmark, and the city fills both City and
            // LocationName.
            addAdressEntity.Landmark = et_landmark.getText().toString().trim();
            addAdressEntity.City = et_city.getText().toString().trim();
            addAdressEntity.LocationName = et_city.getText().toString().trim();
            addAdressEntity.LoginType = app_preference.getString("LoginType", "email");
            // An edit sends the existing id with EditAddress; a new address has no id until the
            // server returns one.
            if (isAddressEditClicked) {
                addAdressEntity.APIFor = "EditAddress";
                addAdressEntity.AddressId = addressId;
            } else {
                addAdressEntity.APIFor = "AddAddress";
            }
            addAdressEntity.CustomerId = userKeyDetails.getUserid();
            addAdressEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            addAdressEntity.DeviceUniqueId = userKeyDetails.getDeviceuniqueid();
            addAdressEntity.Country = userKeyDetails.getCountry();
            addAdressEntity.ZipPostalCode = et_pincode.getText().toString().trim();
            addAdressEntity.AddressCategory = category;
            // These strings are also what the success path stores under Latitude and Longitude in
            // preferences.
            addAdressEntity.Latitude = String.valueOf(latitude);
            addAdressEntity.Longitude = String.valueOf(longitude);

            // The reply body is the address id; it is read when the request ends, off the UI thread.
            new AddAdress(MapsActivity.this, addAdressEntity) {
                @Override
                protected void onPostExecute(String savedId) {
                    super.onPostExecute(savedId);
                    try {
                        // A blank reply means the save failed; nothing is stored and the screen
                        // stays open.
                        if (StringUtils.isBlank(savedId)) {
                            Toast.makeText(MapsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The server's id replaces any id on the entity, including the one sent
                        // for an edit.
                        addAdressEntity.AddressId = savedId.trim();
                        mainActivity.saveAdditionalAddress(MapsActivity.this, addAdressEntity, isAddressEditClicked);
                        // The database, user details and preferences are written only after the
                        // server accepted the address.
                        addToken(addAdressEntity);

                        SharedPreferences.Editor editor = app_preference.edit();
                        editor.putString("CurrentAddId", addAdressEntity.AddressId);
                        editor.putString("LocalName", addAdressEntity.Address1);
                        editor.putString("Pincode", addAdressEntity.ZipPostalCode);
                        editor.putString("Latitude", addAdressEntity.Latitude);
                        editor.putString("Longitude", addAdressEntity.Longitude);
                        // commit writes synchronously, so the values are in place before the next
                        // screen starts.
                        editor.commit();

                        moveNext(addAdressEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new address becomes the user's profile address, as the other address screens do.
     */
    private void addToken(AddAdressEntity addAdressEntity) {
        // The stored user details are rebuilt from the current login data and the new address,
        // keeping the nickname and profile picture.
        BookMEDSDBHelper db = new BookMEDSDBHelper(MapsActivity.this);
        UserKeyDetails details = new UserKeyDetails();
        details.setUserid(userKeyDetails.getUserid());
        details.setprofileadress(addAdressEntity.Address1);
        details.setPhoneNumber(addAdressEntity.PhoneNumber);
        details.setLandmark(addAdressEntity.Address2);
        details.setprofilecity(addAdressEntity.City);
        details.setCountry(addAdressEntity.Country);
        details.setLatitude(addAdressEntity.Latitude);
        details.setLongitude(addAdressEntity.Longitude);
        details.setPinCode(addAdressEntity.ZipPostalCode);
        details.setNickname(userKeyDetails.getNickname());
        details.setprofilePicture(userKeyDetails.getprofilePicture());
        db.addUpdateUserDetails(details);
    }

    private void moveNext(AddAdressEntity addAdressEntity) {
        Intent nextIntent;
        // The first matching case wins, so googleSearchCsreen takes priority over the order flags.
        if (googleSearchCsreen || (isAddressEditClicked && !isOrderConformation)) {
            // Opened from the saved-address list: back to a fresh list.
            nextIntent = new Intent(MapsActivity.this, MySavedAddresses.class);
            // putExtras copies every extra of this screen's intent, so the flags read in onCreate
            // travel on as well.
            nextIntent.putExtras(getIntent());
            nextIntent.putExtra("googlePlaceSearchCsreen", true);
            nextIntent.putExtra(getResources().getString(R.string.previousScreen), previousScreen);
        } else if (isOrderConformation || (ShowPharmacyList && vendorJson != null)) {
            // The pharmacy is already chosen.
            nextIntent = new Intent(MapsActivity.this, OrderConfirmation.class);
            nextIntent.putExtras(getIntent());
        } else {
            nextIntent = new Intent(MapsActivity.this, ChoosePharmacy.class);
            nextIntent.putExtras(getIntent());
            // Sent as doubles here, while preferences hold the same coordinates as strings.
            nextIntent.putExtra("Latitude", latitude);
            nextIntent.putExtra("Longitude", longitude);
            nextIntent.putExtra("googlePinCode", addAdressEntity.ZipPostalCode);
            nextIntent.putExtra("selectedNewLocation", true);
            nextIntent.putExtra("sentLocation", addAdressEntity.Address1);
        }
        // finish removes this screen, so back from the next screen does not return to the map.
        startActivity(nextIntent, ActivityOptions.makeCustomAnimation(MapsActivity.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
