/*
 * Shows the driver's past cargoes in a pull-to-refresh list. Each load runs a
 * GetPastCargoesController with the shared callback; onFinish parses the answer with TransitParser
 * into the travels field, and the adapter reads that list through adapterCallback. Shared flags
 * (isUpdating, isGettingMoreItems, canLoadMore) gate reloads and page fetches; update() resets
 * them before onResume starts a request. UI changes are posted to a main-thread handler because
 * the callbacks may not run on it.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetPastCargoesController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Models.Transit;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.spotbar.api.R;

import java.util.LinkedList;

import org.json.JSONException;

public class PastCargoesFragment extends Fragment {

    private final static int GET_COUNT = 10;
    /**
     * Bound to the main looper, so every runnable posted here touches views and the adapter on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    TextView noContentPrompt = null;
    private TextView TvStateCargoes = null;

    TransitsAdapter adapter = null;
    LinkedList<Transit> travels = null;

    private int offset = 0;
    /**
     * These two flags block overlapping reloads and page fetches; onFinish clears both whether the
     * request succeeds or fails.
     */
    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;

    private RequestQueue requestQueue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_past_cargoes, container, false);
        noContentPrompt = (layout.findViewById(R.id.noContentPromptCargoes_past));
        TvStateCargoes = (layout.findViewById(R.id.Tv_state_cargoes));
        rv_history = layout.findViewById(R.id.rv_past_cargoes);
        refreshLayout = layout.findViewById(R.id.refreshLayoutCargoes);
        // The prompt stays hidden until a successful answer yields an empty or missing list.
        noContentPrompt.setVisibility(View.GONE);
        rv_history.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TransitsAdapter(getContext(), adapterCallback);
        rv_history.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.blue),
                ContextCompat.getColor(getContext(), R.color.pink));
        // A swipe starts a request directly without calling update(), so flags, offset and the
        // load-more row keep their current state.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPastCargoes(getContext(), getCargoesCallbackListener).start(null);
            }
        });

        return layout;
    }

    /**
     * Resets paging state and shows the spinner but sends no request itself; callers start the
     * controller afterwards, as onResume does. A second call while isUpdating is set returns at
     * once.
     */
    public void update() {
        if (isUpdating)
            return;

        // setRefreshing is posted rather than called so it takes effect after the layout is
        // attached and measured.
        if (!refreshLayout.isRefreshing())
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        isUpdating = true;
        isGettingMoreItems = false;
        canLoadMore = false;
        offset = 0;
        // Cancels anything queued on the old queue before a new one replaces it.
        cancel();
        handler.post(() -> {
            adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();
        });

        requestQueue = RequestQueue.createNormalQueue();

    }

    private void cancel() {
        if (requestQueue != null)
            requestQueue.cancelAll();
    }

    /**
     * Runs only when no reload or page fetch is in flight and canLoadMore is set; otherwise it
     * returns without a request, so repeated loader-row binds start one fetch at a time.
     */
    public void getMore() {

        if (isUpdating || isGettingMoreItems || !canLoadMore)
            return;

        isGettingMoreItems = true;

        handler.post(() -> {
            rv_history.isComputingLayout();
            adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();
        });

        getPastCargoes(getContext(), getCargoesCallbackListener).start(null);

    }


    /**
     * Builds an unstarted controller; the caller must call start() for the request to run.
     */
    public Controller getPastCargoes(Context context, ControllerCallback callback) {
        Controller controller = new GetPastCargoesController(context);
        controller.setCallbackListener(callback);
        return controller;
    }

    ControllerCallback<GetPastCargoesController.Response> getCargoesCallbackListener = new ControllerCallback<GetPastCargoesController.Response>() {

        // Kept from onStart so that cancelling the wait dialog can cancel the running request.
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            showPleaseWaitDialog(getActivity(), true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            controller.cancel();
        }

        @Override
        public void onFinish(Controller controller, GetPastCargoesController.Response response) {
            // The 400 ms delay keeps the spinner visible briefly even when the answer arrives
            // almost at once.
            handler.postDelayed(() -> refreshLayout.setRefreshing(false), 400);
            dismissPleaseWaitDialog();
            super.onFinish(controller, response);
            // The user may have left My cargoes before the answer came.
            if (getActivity() == null)
                return;
            if (response.getApiResponse().wasSuccessful()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String responseData = response.getApiResponse().getData().toString();
                        TransitParser mTransitParser = new TransitParser();
                        try {
                            // On a JSONException travels is not reassigned, so the previously
                            // shown list stays in place.
                            travels = mTransitParser.parseResponse(responseData, "PAST");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        handler.post(() -> adapter.notifyDataSetChanged());
                    }
                });
                // Cleared in both branches so update() and getMore() can start again after any
                // outcome.
                isUpdating = isGettingMoreItems = false;
            } else {
                isUpdating = isGettingMoreItems = false;
            }
            // An empty result on success shows the no-content prompt; a failure other than
            // cancellation instead fetches the status message.
            if (travels == null || travels.size() == 0) {
                handler.post(() -> {
                    if (response.getApiResponse().wasSuccessful())
                        noContentPrompt.setVisibility(View.VISIBLE);
                    else if (response.getApiResponse().getStatus() != ApiStatusCode.Cancelled) {
                        response.getApiResponse().getStatus().getMessage(getContext());
                    }

                });
            } else
                handler.post(() -> noContentPrompt.setVisibility(View.GONE));

            handleResponseErrors(getContext(), response.getApiResponse());

            // Success leaves the loader row spinning, failure turns it into a retry button;
            // without canLoadMore the row is removed.
            handler.post(() -> {
                if (canLoadMore) {
                    adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ?
                            TransitsAdapter.LoadMoreStatus.Enable : TransitsAdapter.LoadMoreStatus.Retry);
                } else {
                    adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Disabled);
                }
            });


            super.onFinish(controller, response);

        }
    };

    /**
     * Exposes travels to the adapter; a null list counts as zero rows, so nothing is bound before
     * the first answer.
     */
    TransitsAdapter.Callback adapterCallback = new TransitsAdapter.Callback() {

        @Override
        public int getTravelCount() {
            return travels != null ? travels.size() : 0;
        }

        @Override
        public Transit getTravel(int position) {
            if (travels == null)
                return null;
            return travels.get(position);
        }

        @Override
        public void loadMore() {
            getMore();
        }

        @Override
        public boolean onTravelSelected(Transit transit) {
            // Returning false leaves selection unhandled here.
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // update() must run first so the flags are reset and the spinner shown before the request
        // starts.
        update();
        getPastCargoes(getContext(), getCargoesCallbackListener).start(null);
    }
}
