/*
 * A compound view that shows a titled travel point whose address text is resolved off the main
 * thread from a Location. setGeoPoint stores the point and starts a background thread that
 * searches the local address database for a saved address at that spot. If none is found it falls
 * back to the point's own name, then to an out-of-range or not-selected message, and finally to a
 * Map.ir reverse lookup in an AsyncTask. setAddressText posts the TextView update to the main
 * looper, which lets all of these paths call it. A tap reaches the Callback only when editing is
 * enabled or the add button is visible.
 */
package ir.taltelin.spotbaselib.Views.TravelPointItem;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.Adress.AddressController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.Navigation.Models.Region;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Models.Address;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPointInput extends RelativeLayout {

    public interface Callback {
        public void onEdit(TravelPointInput view);
    }

    /**
     * address is null when only the point's own name was used, and region is always passed as
     * null.
     */
    public interface OnAddressLoaded {
        public void onAddressLoaded(TravelPointInput view, Address address, Region region, Location location);
    }

    private Callback callbackListener = null;
    /**
     * Read from the application context when the fields are initialised, which happens before the
     * constructors call init.
     */
    private DisplayMetrics displayMetrics = ApplicationDelegate.getContext().getResources().getDisplayMetrics();
    private String titleText = null;
    /**
     * Holds the last value given to setAddressText as soon as it is called, before the view itself
     * updates on the main thread.
     */
    CharSequence addressText = null;
    private Location geoPoint = null;
    private int titleColor = -14671840;
    private boolean isEditable = false;
    private ImageButton btn_edit = null;
    private ImageButton btn_add = null;

    /**
     * Written from the lookup thread: true when a saved address matched, false when the fallback
     * messages or the network lookup are used.
     */
    private boolean isAddressSaved = false;
    private Controller getPlaceInfoFromGoogleApiController = null;

    private TextView txtTitle = null;
    private TextView txtAddress = null;

    /**
     * Converts dp to pixels, truncating toward zero, so at a density of 2.0 this is 16 pixels.
     */
    int _8dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
    int _16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
    int _24dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);

    public TravelPointInput(Context context) {
        super(context);
        init(null);
    }

    public TravelPointInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TravelPointInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public TravelPointInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_travel_point_input, this, true);

        // The whole view takes clicks, and onEdit decides whether to pass them to the listener.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdit();
            }
        });

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        // A TextView must be selected for a marquee ellipsize to scroll.
        txtAddress.setSelected(true);
        btn_edit = (ImageButton) findViewById(R.id.btn_edit);
        btn_add = (ImageButton) findViewById(R.id.btn_add);

        // Attributes are read by raw name from the app namespace, and title may be either a string
        // resource reference or a literal string.
        if (attrs != null) {
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "title", -1);
            if (resId != -1)
                titleText = getContext().getString(resId);
            else
                titleText = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "title");
            // This also runs when no title attribute is set, in which case the title text is set
            // to null.
            setTitleText(titleText);

            resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "titleColor", -1);
            if (resId != -1)
                setTitleTextColorResource(resId);
            else
                titleColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "titleColor", titleColor);
            setTitleColor(titleColor);

            // isEditable is still false here, so btn_edit is hidden, but only for views built with
            // attributes.
            setEditEnabled(isEditable);
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        txtTitle.setTextColor(titleColor);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleTextColorResource(@ColorRes int titleColorResId) {
        setTitleColor(ContextCompat.getColor(getContext(), titleColorResId));
    }

    /**
     * The tap is ignored unless a listener is set and either editing is enabled or the add button
     * is showing.
     */
    private void onEdit() {
        if (callbackListener != null && (isEditable || btn_add.getVisibility() == View.VISIBLE))
            callbackListener.onEdit(this);
    }

    /**
     * Same as the two-argument form, with no callback for the lookup result.
     */
    public void setGeoPoint(Location geoPoint) {
        setGeoPoint(geoPoint, null);
    }

    public void setGeoPoint(final Location geoPoint, final OnAddressLoaded onAddressLoaded) {
        // A null point clears the stored location and shows Not_Selected without any lookup.
        if (geoPoint == null) {
            this.geoPoint = null;
            setAddressText(getContext().getString(R.string.Not_Selected));
            return;
        }
        // Ignore points that are practically the same as the current one
        if (this.geoPoint != null && Math.abs(this.geoPoint.getLatitude() - geoPoint.getLatitude()) < 0.0001 && Math.abs(this.geoPoint.getLongitude() - geoPoint.getLongitude()) < 0.0001) {
            // 0.0001 degrees of latitude is about 11 m. Returning early here also means
            // onAddressLoaded is not called for a near-duplicate point.
            return;
        }
        this.geoPoint = geoPoint;
        if (getPlaceInfoFromGoogleApiController != null) {
            getPlaceInfoFromGoogleApiController.cancel();
        }

        // The thread reads this.geoPoint when it runs rather than the argument, so a later
        // setGeoPoint call can change which point it uses.
        Thread addressLookup = new Thread(new Runnable() {
            @Override
            public void run() {
                AddressController addressController = new AddressController(ApplicationDelegate.getContext());
                ArrayList<Address> addresses = addressController.getAddressDbController().getAddressesMatchLocation(TravelPointInput.this.geoPoint);
                // Only the first matching address counts, and only if its name is not empty.
                if (addresses != null && addresses.size() > 0 && addresses.get(0).getName() != null && !addresses.get(0).getName().equals("")) {
                    try {
                        isAddressSaved = true;
                        final Address address = addresses.get(0);

                        CharSequence strAddress;
                        if (address.getLocation().getName() != null && !address.getLocation().getName().equals("")) {
                            // The saved address name is shown in black, followed by the location
                            // name in dark grey.
                            strAddress = Html.fromHtml("<font color=\"#000000\">" + address.getName() + ": </font> <font color=\"#303030\">" + address.getLocation().getName() + "</font>");
                            // This sets the name on the stored Location, which is the caller's own
                            // object, so the name-based branch below can use it later.
                            TravelPointInput.this.geoPoint.setName(address.getLocation().getName());
                        } else {
                            strAddress = Html.fromHtml("<font color=\"#000000\">" + address.getName() + "</font>");
                        }
                        final CharSequence addressText = strAddress;
                        // The text and the callback are posted to the main looper so the listener
                        // runs on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setAddressText(addressText);
                                if (onAddressLoaded != null) {
                                    onAddressLoaded.onAddressLoaded(TravelPointInput.this, address, null, TravelPointInput.this.geoPoint);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Falls back to the point's own name. The callback is delivered on the main
                    // thread, as in the branch above.
                    if (TravelPointInput.this.geoPoint != null && TravelPointInput.this.geoPoint.getName() != null && !TravelPointInput.this.geoPoint.getName().equals("")) {
                        // setAddressText can be called from this background thread because it
                        // posts the TextView update itself.
                        setAddressText(TravelPointInput.this.geoPoint.getName());
                        if (onAddressLoaded != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    onAddressLoaded.onAddressLoaded(TravelPointInput.this, null, null, TravelPointInput.this.geoPoint);
                                }
                            });
                        }
                    } else {
                        isAddressSaved = false;
                        // A point outside SettingsManager's service range gets a message instead
                        // of a network lookup.
                        if (TravelPointInput.this.geoPoint == null || !SettingsManager.isPositionInRange(TravelPointInput.this.geoPoint)) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The check is repeated because the point may be cleared by
                                    // setGeoPoint(null) before this posted task runs.
                                    if (TravelPointInput.this.geoPoint != null) {
                                        setAddressText(getContext().getString(R.string.OutOfServiceRange));
                                    } else {
                                        setAddressText(getContext().getString(R.string.Not_Selected));
                                    }
                                }
                            });
                        } else {
                            // Passes latitude and longitude as strings for the query. On this path
                            // onAddressLoaded is never called and only the text is updated.
                            new GetMapirAdress().execute(String.valueOf(TravelPointInput.this.geoPoint.getLatitude()), String.valueOf(TravelPointInput.this.geoPoint.getLongitude()));
                        }
                    }
                }
            }
        });
        addressLookup.start();
    }

    public Location getLocation() {
        return geoPoint;
    }

    public void setAddressText(CharSequence addressText) {
        this.addressText = addressText;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                txtAddress.setText((addressText));
            }
        });
    }

    public CharSequence getAddressText() {
        return addressText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        txtTitle.setText(titleText);
    }

    public void setTitle(@StringRes int titleRes) {
        setTitleText(getContext().getString(titleRes));
    }

    public void setCallbackListener(Callback callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setEditEnabled(boolean isEditable) {
        // Hiding the edit button and clearing isEditable also stops taps from reaching the
        // listener, unless the add button is visible.
        this.isEditable = isEditable;
        btn_edit.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    public void setAddButtonVisibility(boolean setAddButtonVisibility) {
        // A visible add button lets taps through to the callback even when editing is disabled.
        btn_add.setVisibility(setAddButtonVisibility ? View.VISIBLE : View.GONE);
    }

    public boolean isAddressSaved() {
        return isAddressSaved;
    }

    public static Location getMylocation() {
        return null;
    }

    private class GetMapirAdress extends AsyncTask<String, String, String> {
        public final static String ADDRESS_LABEL = "address_compact";
        public final static String REQUEST_METHOD = "GET";
        /**
         * The connect and read timeouts are in milliseconds, 15 seconds each.
         */
        public final static int CONNECTION_TIMEOUT = 15000;
        public final static int READ_TIMEOUT = 15000;

        String result;
        String inputLine;
        private String stringUrl;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params: latitude, longitude
            stringUrl = "https://Map.ir/reverse/fast-reverse?lat=" + params[0] + "&lon=" + params[1];
            // address stays empty on any failure, so onPostExecute then shows blank text.
            String address = "";
            try {
                // create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                // create a connection
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                // set connection method to get
                connection.setRequestMethod(REQUEST_METHOD);
                // set timeouts
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                // connect to server
                connection.connect();
                // create a reader to read the response from server
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                // read response to a string
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                // close the reader
                reader.close();
                // close streamReader
                streamReader.close();
                // set our result to response
                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result reaches the JSON step below, whose catch also covers
                // NullPointerException.
                result = null;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);
                // Only the address_compact string is taken from the response.
                address = jsonResult.getString(ADDRESS_LABEL);

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            // onPostExecute runs on the main thread and replaces whatever text is currently shown,
            // including an empty result.
            setAddressText(address);
        }
    }
}
