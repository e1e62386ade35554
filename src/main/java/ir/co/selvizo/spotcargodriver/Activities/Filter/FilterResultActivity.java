/*
 * Shows a paged list of cargoes that match the origin, destination and date filters passed in the
 * launching intent. update() fetches the first page and getMore() fetches the next page. Both use
 * one controller callback, which either replaces or appends the parsed carriages and then
 * refreshes the adapter. The flags isUpdating, isGettingMoreItems and canLoadMore gate the two
 * entry points and stop paging once a page comes back short. UI changes are posted through a
 * main-looper Handler.
 */
package ir.co.selvizo.spotcargodriver.Activities.Filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetCargoesController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Models.Carriage;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.customview.NoContentPrompt;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment.CarriagesAdapter;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment.CarriagesParser;
import ir.co.selvizo.spotcargodriver.Models.Location;
import ir.spotbar.api.R;

import java.util.LinkedList;

import org.json.JSONException;

public class FilterResultActivity extends BaseActivity {


    /**
     * Page size sent as take on every request. A reply holding exactly this many items is what
     * marks that more may follow, so changing it changes when paging stops.
     */
    private static final int GET_COUNT = 5;

    private Toolbar toolbar;
    private ImageButton back;

    /**
     * Bound to the main looper so that adapter and prompt changes made from the controller
     * callback run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    CarriagesParser carriagesParser;

    /**
     * Stays null until the first successful reply; the adapter callback treats null as an empty
     * list.
     */
    LinkedList<Carriage> travels = null;

    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    NoContentPrompt noContentPrompt = null;
    CarriagesAdapter adapter = null;
    private Location location;
    private Integer x = 0;
    private Double min1 = null;
    private Double max1 = null;

    private String orgID = null;
    private String desID = null;
    private String selectedDate = null;

    /**
     * Page counter passed to the controller as its skip value. It rises by one per successful
     * reply, and every caller that starts over resets it to 0.
     */
    int skip = 0;
    /**
     * isUpdating marks a first-page load in flight and isGettingMoreItems marks a next-page load;
     * canLoadMore is set from the size of the last page.
     */
    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;

    /**
     * Created anew by each update() and reused by getMore(), so the cancel() in the next update
     * also drops a pending next-page request.
     */
    private RequestQueue requestQueue = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_result);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.PublicTitle_toolbar)).setText(R.string.filterResult);
        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three filter values are read once here and passed unchanged to every request.
        Bundle extras = getIntent().getExtras();
        orgID = extras.getString("filter_orgID");
        desID = extras.getString("filter_desID");
        selectedDate = extras.getString("filter_selectedDate");

        rv_history = findViewById(R.id.rv_filter_cargoes);
        noContentPrompt = findViewById(R.id.noContentPrompt);
        refreshLayout = findViewById(R.id.refreshLayoutCargoes);

        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(adapter = new CarriagesAdapter(this, adapterCallback));

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(ApplicationDelegate.getContext(),
                R.color.colorPrimary), ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.colorAccent));
        // A pull-to-refresh starts over from the first page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                skip = 0;
                update();
            }
        });

        // First load; skip is still 0 here.
        update();

    }





    /**
     * Feeds the adapter from travels and routes its load-more trigger to getMore(), whose guards
     * ignore repeated triggers.
     */
    CarriagesAdapter.Callback adapterCallback = new CarriagesAdapter.Callback() {


        @Override
        public int getTravelCount() {
            return travels != null ? travels.size() : 0;
        }

        @Override
        public Carriage getTravel(int i) {
            if (travels == null) return null;
            return travels.get(i);
        }


        @Override
        public boolean onTravelSelected(Carriage selected) {
            return false;
        }

        @Override
        public void loadMore() {
            getMore();
        }
    };



    /**
     * Only builds and wires the controller; callers start it on a queue.
     */
    public Controller getFilteredCargoes(Context context, int skip, int take, String orgID ,String desID, String selectedDate ,
                                         ControllerCallback callback) {

        Controller controller = new GetCargoesController(context, skip, take ,orgID, desID ,selectedDate);
        controller.setCallbackListener(callback);

        return controller;
    }


    ControllerCallback getFilterCargoesCallbackListener
            = new ControllerCallback<GetCargoesController.Response>() {

        // Retry restarts from the first page rather than asking again for the page that failed.
        @Override
        protected void onRetry() {
            skip = 0;
            update();
        }

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            noContentPrompt.hide();
        }

        @Override
        public void onFinish(Controller controller, GetCargoesController.Response response) {

            // The spinner is stopped after a short delay whether the reply succeeded or not.
            handler.postDelayed(() -> refreshLayout.setRefreshing(false), 400);

            if (response.getApiResponse().wasSuccessful()) {

                String data = response.getApiResponse().getData().toString();

                carriagesParser = new CarriagesParser();

               // A reply for skip 0 starts from an empty list, so rows from an earlier run are
               // dropped.
               if (skip == 0) travels = new LinkedList<>();

                // A refresh replaces the list with the parsed page. canLoadMore is true only for a
                // full page: 5 items gives true, 3 gives false. On a parse error the empty list
                // made above remains when skip was 0.
                if (isUpdating) {

                    try {
                        travels = carriagesParser.parseResponse(data, "ALL");
                        canLoadMore = (travels.size() == GET_COUNT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Next-page replies append, and canLoadMore compares only the new count: 10
                    // rows growing to 15 keeps paging on, while growing to 12 stops it.
                    try {
                        int wasSize = travels.size();
                        travels.addAll(carriagesParser
                                .parseResponse(data, "ALL"));
                        canLoadMore = (travels.size() - wasSize == GET_COUNT);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Advanced only on success, so a failed next page is asked for again with the same
                // skip.
                skip++;

                // Both flags are cleared on success and on failure so the next update() or
                // getMore() is not blocked.
                isGettingMoreItems =
                        isUpdating = false;

                handler.post(() -> adapter.notifyDataSetChanged());

            } else {
                isGettingMoreItems =
                        isUpdating = false;

            }

            // With nothing to show, the prompt text is the not-found message on success, the
            // status message on failure, or empty when the request was cancelled. Tapping the
            // prompt restarts from the first page.
            if (travels == null || travels.size() == 0)
                handler.post(() -> {
                    String msg = "";

                    if (response.getApiResponse().wasSuccessful())
                        msg = getString(R.string.NothingFound);

                    else if (response.getApiResponse().getStatus() != ApiStatusCode.Cancelled)
                        msg = response.getApiResponse().getStatus().getMessage(FilterResultActivity.this);

                    noContentPrompt.show(msg, () -> {
                        skip = 0;
                        update();
                    });
                });

            handleResponseErrors(FilterResultActivity.this, response.getApiResponse());

            handler.post(() -> {

                // canLoadMore keeps its last value on failure. A failed update() has just cleared
                // it, giving Disabled, while a failed getMore() leaves it true and shows Retry.
                if (canLoadMore) adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ?
                        CarriagesAdapter.LoadMoreStatus.Enable : CarriagesAdapter.LoadMoreStatus.Retry);
                else
                    adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Disabled);

            });

            super.onFinish(controller, response);

        }
    };


    private void cancel() {
        if (requestQueue != null) requestQueue.cancelAll();
    }

    public void update() {

        // Ignores repeat calls while a first-page load is running.
        if (isUpdating) return;
        // Skipped when a pull gesture is already showing the spinner.
        if (!refreshLayout.isRefreshing()) this.refreshLayout.post(() -> refreshLayout.setRefreshing(true));


        isUpdating = true;
        isGettingMoreItems = false;
        // Paging stays off until the new first page shows whether more items exist.
        canLoadMore = false;

        // Drops any request still on the old queue, including a running next-page load, before a
        // fresh queue is made.
        cancel();

        handler.post(() -> {

            adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();

        });

        requestQueue = RequestQueue.createNormalQueue();
        Controller controller = getFilteredCargoes(this, skip, GET_COUNT, orgID, desID, selectedDate, getFilterCargoesCallbackListener);
        controller.start(requestQueue);

    }


    public void getMore() {

        // Runs only when no load is in flight and the last page was full.
        if (isUpdating || isGettingMoreItems || !canLoadMore) return;
        isGettingMoreItems = true;

        handler.post(() -> {

            rv_history.isComputingLayout();

            // Switches the adapter's load-more status to Enable while the next page is fetched.
            adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();

        });

        Controller controller = getFilteredCargoes(this, skip, GET_COUNT, orgID, desID, selectedDate, getFilterCargoesCallbackListener);
        // Uses the queue made by the last update(), so that update's cancel() can reach this
        // request.
        controller.start(requestQueue);

    }

}
