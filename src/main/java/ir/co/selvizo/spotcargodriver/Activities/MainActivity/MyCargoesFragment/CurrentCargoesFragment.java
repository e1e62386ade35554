/*
 * Shows the driver's current cargoes in a swipe-to-refresh list. On each resume, update() resets
 * the load flags, the request queue and the footer state, and then a GetMyCargoesController is
 * started. Its callback parses the data with TransitParser using "CURRENT", stores the result in
 * travels and posts UI changes to a main-looper handler. The adapter reads travels back through
 * adapterCallback. The isUpdating and isGettingMoreItems flags block overlapping loads until
 * onFinish clears them.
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
import ir.taltelin.spotbaselib.Controllers.Travel.GetMyCargoesController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Models.Transit;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.spotbar.api.R;

import org.json.JSONException;

import java.util.LinkedList;

public class CurrentCargoesFragment extends Fragment {

    private static final int GET_COUNT = 10;

    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread whichever thread
     * delivers the controller callback.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    TextView noContentPrompt = null;
    TransitsAdapter adapter = null;
    /**
     * Read by the adapter callback; null and empty are both treated as no items.
     */
    LinkedList<Transit> travels = null;
    private int skip = 0;

    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;

    /**
     * Replaced on each update() after cancelAll() has been called on the previous queue.
     */
    private RequestQueue requestQueue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_cargoes, container, false);
        noContentPrompt = (TextView) view.findViewById(R.id.noContentPromptCargoes_current);
        rv_history = (RecyclerView) view.findViewById(R.id.rv_current_cargoes);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayoutCargoes);

        noContentPrompt.setVisibility(View.GONE);

        rv_history.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TransitsAdapter(getContext(), adapterCallback);
        rv_history.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.blue), ContextCompat.getColor(getContext(), R.color.pink));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe starts a new request without calling update(), so the flags and the
                // footer are not reset first.
                getCurrentCargoes(getContext(), getMyCargoesCallbackListener).start(null);
            }
        });

        return view;
    }

    /**
     * Shared by swipe, resume and load-more requests; it keeps the started controller so that
     * cancelling the wait dialog can cancel that request.
     */
    ControllerCallback<GetMyCargoesController.Response> getMyCargoesCallbackListener = new ControllerCallback<GetMyCargoesController.Response>() {

        Controller controller = null;

        @Override
        public void onStart(Controller startedController) {
            super.onStart(startedController);
            controller = startedController;
            showPleaseWaitDialog(getActivity(), true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            controller.cancel();
        }

        @Override
        public void onFinish(Controller finishedController, final GetMyCargoesController.Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(finishedController, response);
            // Stops the refresh spinner after a 400 ms delay instead of at once.
            handler.postDelayed(() -> refreshLayout.setRefreshing(false), 400);
            // Both branches clear the flags, so a failed request does not block later update() or
            // getMore() calls.
            if (!response.getApiResponse().wasSuccessful()) {
                isGettingMoreItems = isUpdating = false;
            }
            else {
                isGettingMoreItems = isUpdating = false;
                // This branch runs only for a successful response, so null data shows the empty
                // prompt.
                if (response.getApiResponse().getData() == null) {
                    handler.post(() -> {
                        if(response.getApiResponse().wasSuccessful()) {
                            noContentPrompt.setVisibility(View.VISIBLE);
                        }
                        else {
                            if(response.getApiResponse().getStatus() == ApiStatusCode.Cancelled) {
                                return;
                            }
                            response.getApiResponse().getStatus().getMessage(getContext());
                        }
                    });
                } else {
                    String JSONResponse = response.getApiResponse().getData().toString();
                    TransitParser transitParser = new TransitParser();
                    try {
                        // If parsing throws, the exception is only printed and travels keeps its
                        // previous contents.
                        travels = transitParser.parseResponse(JSONResponse,"CURRENT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    handler.post(() -> adapter.notifyDataSetChanged());

                }
            }

            // Example: a failed response while travels still holds earlier items takes the else
            // path and hides the prompt. With no items, a cancelled request stays silent and other
            // failures go to the status message.
            if (travels == null || travels.size() == 0) {
                handler.post(() -> {
                    if(response.getApiResponse().wasSuccessful()) {
                        noContentPrompt.setVisibility(View.VISIBLE);
                    }
                    else {
                        if(response.getApiResponse().getStatus() == ApiStatusCode.Cancelled) {
                            return;
                        }
                        response.getApiResponse().getStatus().getMessage(getContext());
                    }
                });
            } else
                handler.post(() -> noContentPrompt.setVisibility(View.GONE));

            handleResponseErrors(getContext(), response.getApiResponse());
            // The footer shows Enable after success and Retry after failure when more can be
            // loaded, and Disabled otherwise.
            handler.post(() -> {
                if (canLoadMore)
                    adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ? TransitsAdapter.LoadMoreStatus.Enable : TransitsAdapter.LoadMoreStatus.Retry);
                else
                    adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Disabled);
            });
            super.onFinish(finishedController, response);
        }

    };

    /**
     * Lets the adapter read travels directly, so a new list only appears after
     * notifyDataSetChanged is posted.
     */
    TransitsAdapter.Callback adapterCallback = new TransitsAdapter.Callback() {
        @Override
        public int getTravelCount() {
            return travels != null ? travels.size() : 0;
        }

        @Override
        public Transit getTravel(int i) {
            // LinkedList.get walks the list from one end and throws for an out-of-range index.
            return travels == null ? null : travels.get(i);
        }

        @Override
        public void loadMore() {
            getMore();
        }

        @Override
        public boolean onTravelSelected(Transit travel) {
            return false;
        }

    };

    /**
     * Does not start a request itself; onResume starts one right after calling it. It returns at
     * once while a previous update is still in progress.
     */
    public void update() {
        if (isUpdating)
            return;

        // Posted to the layout so the spinner is shown even if the view has not finished laying
        // out.
        if (!refreshLayout.isRefreshing())
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        isGettingMoreItems = false;
        isUpdating = true;

        cancel();

        handler.post(() -> {
            adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();
        });

        requestQueue = RequestQueue.createNormalQueue();
        canLoadMore = false;
    }

    public void getMore() {
        // Load-more is ignored during a full update, during another load-more, or when canLoadMore
        // is false.
        if (isUpdating || isGettingMoreItems || !canLoadMore) {
            return;
        }

        isGettingMoreItems = true;

        handler.post(() -> {
            if(rv_history.isComputingLayout()) {

            }
            adapter.setLoadMoreStatus(TransitsAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();
        });

        getCurrentCargoes(getContext(), getMyCargoesCallbackListener).start(null);
    }

    private void cancel() {
        if (requestQueue != null)
            requestQueue.cancelAll();
    }

    /**
     * Builds a new controller for every request but does not start it; callers must call start.
     */
    public Controller getCurrentCargoes(Context context, ControllerCallback<GetMyCargoesController.Response> callback){
        Controller controller = new GetMyCargoesController(context);
        controller.setCallbackListener(callback);
        return controller;
    }

    @Override
    public void onResume() {
        super.onResume();
        // update() runs first so the old queue is cancelled and the flags are set before the new
        // request starts.
        update();
        getCurrentCargoes(getContext(), getMyCargoesCallbackListener).start(null);
    }
}
