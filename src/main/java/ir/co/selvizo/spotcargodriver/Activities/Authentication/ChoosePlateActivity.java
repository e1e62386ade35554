/*
 * Lists the driver's vehicle plates and lets the driver pick one before entering the main screen.
 * A GetAccount controller is built by getPlates and started with getPlatesCallbackListener, both
 * in onCreate and again in onPostResume. The callback shows a wait dialog. On success it parses
 * the response data with PlatesParser into plates and binds a new LicPlatesAdapter to rv_plate.
 * The next button requires the adapter to report a selection, then copies the stored "PlateId" and
 * "plateTitle" preference values into "vehicleId" and "vehicleTitle" before opening MainActivity
 * and finishing.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Users.GetAccount;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.LicPlatesAdapter;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.PlatesModel;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.PlatesParser;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.spotbar.api.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ChoosePlateActivity extends RegisterBaseActivity implements LicPlatesAdapter.ClickListener {

    RecyclerView rv_plate = null;
    TextView plateCreate;
    Button nextBtn;
    private SharedPreferences preferences;

    private static final int GET_COUNT = 10;
    private SwipeRefreshLayout swipeView = null;
    private LicPlatesAdapter adapter = null;
    private ArrayList<PlatesModel> plates = null;

    private Handler handler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout refreshLayout = null;
    private TextView TvStateCargoes = null;
    private int offset = 0;
    private boolean isUpdating = false;
    private boolean isGettingMoreItems = false;
    private boolean canLoadMore = false;
    private RequestQueue requestQueue = null;

    private String plateId = "";
    private String plateTitle= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_plate);

        this.rv_plate = this.findViewById(R.id.rv_plates);
        plateCreate = findViewById(R.id.Tv_plate_determination);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        rv_plate = findViewById(R.id.rv_plates);
        // Android calls onPostResume after onCreate, so on first launch this load and the one in
        // onPostResume both start.
        getPlates(ChoosePlateActivity.this, getPlatesCallbackListener).start(null);

        swipeView = findViewById(R.id.swipeRefresh);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared at once because progress is shown by the wait
                // dialog instead. A swipe reloads only when the list is null or empty, so a filled
                // list is not refreshed this way.
                swipeView.setRefreshing(false);
                if (plates == null || plates.size() <= 0) {
                    if (NetworkUtil.isConnected())
                        getPlates(ChoosePlateActivity.this, getPlatesCallbackListener).start(null);
                    else
                        Toast.makeText(ChoosePlateActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        plateCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this screen closes, onPostResume runs again here and fetches the plates
                // anew.
                Intent intent = new Intent(ChoosePlateActivity.this, VehicleRegistrationActivity.class);
                startActivity(intent);
            }
        });

        nextBtn = findViewById(R.id.btnNext);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These are read from preferences at click time, not from the adapter; the
                // adapter's selection only decides whether saving and navigation happen.
                plateId = preferences.getString("PlateId", "");
                plateTitle = preferences.getString("plateTitle","");

                if (adapter != null && adapter.getSelected() != null) {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChoosePlateActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("vehicleId",plateId);
                    editor.putString("vehicleTitle",plateTitle);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // MainActivity started next already sees the new values.
                    editor.apply();

                    Intent intent = new Intent(ChoosePlateActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(ChoosePlateActivity.this, "لطفا یک پلاک را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Left empty; the choice is read later through adapter.getSelected().
     */
    @Override
    public void itemSelectClicked(View v, int position) {

    }

    ControllerCallback getPlatesCallbackListener = new ControllerCallback<GetAccount.Response>() {
        // Kept from onStart so that cancelling the wait dialog can cancel the running request.
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            showPleaseWaitDialog(ChoosePlateActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            // Relies on onStart having stored the controller first; otherwise this field is still
            // null.
            controller.cancel();

        }

        public void onFinish(Controller controller, GetAccount.Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(controller, response);
            // Only a successful response replaces the list; on failure the current list and
            // adapter stay as they are.
            if (response.getApiResponse().wasSuccessful()) {
                // Views may only be touched on the main thread, so list updates are posted there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        String platesJson = response.getApiResponse().getData().toString();
                        PlatesParser platesParser = new PlatesParser();
                        try {
                            // If parsing throws, plates and the current list stay as they were.
                            plates = platesParser.parseResponse(platesJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Each successful load builds a new adapter, so any selection made in the
                        // previous one is dropped, for example after returning from vehicle
                        // registration.
                        adapter = new LicPlatesAdapter(plates,ChoosePlateActivity.this);
                        final LinearLayoutManager llm = new LinearLayoutManager(ChoosePlateActivity.this, RecyclerView.VERTICAL, false);
                        rv_plate.setLayoutManager(llm);
                        rv_plate.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                });
            }

            super.onFinish(controller, response);
        }

    };

    /**
     * Only builds and wires the controller; callers must call start themselves.
     */
    public Controller getPlates(Context context, ControllerCallback responseCallbackHandler) {
        Controller controller = new GetAccount(context);
        controller.setCallbackListener(responseCallbackHandler);
        return controller;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs every time the activity returns to the foreground, so the plate list is fetched
        // again each time.
        getPlates(ChoosePlateActivity.this, getPlatesCallbackListener).start(null);

    }
}
