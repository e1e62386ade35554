/*
 * Shows the full cargo list as a paged RecyclerView with pull-to-refresh and a load-more footer.
 * onResume and a swipe call update(), which cancels any queued request, hides the footer and asks
 * for the page at skip. The adapter's footer calls getMore() through adapterCallback to get the
 * next page. Both requests go through one RequestQueue and report to a CargoesCallback. That
 * callback writes into the package-private fields here, so isUpdating, isGettingMoreItems,
 * canLoadMore, skip and travels are state shared by the two classes.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetCargoesController;
import ir.taltelin.spotbaselib.Models.Carriage;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.customview.NoContentPrompt;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.spotbar.api.R;

import java.util.LinkedList;
import java.util.Locale;

public class TotalCargoesFragment extends Fragment{

    /**
     * Page size, also used by CargoesCallback, where a page of exactly this many items allows
     * another request.
     */
    static final int GET_COUNT = 10;
    private TextView txt_alarm;
    Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    NoContentPrompt noContentPrompt = null;
    CarriagesAdapter adapter = null;
    LinkedList<Carriage> travels = null;
    /**
     * True from update() until its response arrives. It blocks both update() and getMore(), and it
     * makes the callback replace the list instead of appending to it.
     */
    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;
    private RequestQueue requestQueue = null;
    /**
     * Passed as the offset of each request. It is reset to 0 for a reload and raised by one in the
     * callback after each successful page.
     */
    int skip = 0;
    private Button Btn_doc = null;
    CarriagesParser carriagesParser;
    private Toolbar toolbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_total_cargoes, container, false);
        // The toolbar title views are looked up in the host activity, so its layout must contain
        // them. The title is set each time the view is created.
        toolbar = getActivity().findViewById(R.id.toolbar);
       TextView title = getActivity().findViewById(R.id.PublicTitle_toolbar);
        title.setText(R.string.totalCargoes);
        noContentPrompt = (NoContentPrompt) view.findViewById(R.id.noContentPrompt);
        rv_history = (RecyclerView) view.findViewById(R.id.rv_total_cargoes);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayoutCargoes);
        txt_alarm =view.findViewById(R.id.alarm);


        rv_history.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads travels through adapterCallback, so replacing the list needs only a
        // notify, not a new adapter.
        rv_history.setAdapter(adapter = new CarriagesAdapter(getContext(),adapterCallback));

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary), ContextCompat.getColor(getContext(), R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // A swipe reloads from the first page only while background location tracking is
                // enabled; otherwise the spinner it started is stopped.
                if (SettingsManager.IsBackgroundLocationTrackerEnabled()) {
                    skip = 0;
                    update();
                } else
                    refreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    ControllerCallback getCargoesCallbackListener = new CargoesCallback(this);

    CarriagesAdapter.Callback adapterCallback = new CarriagesAdapter.Callback() {
        @Override
        public int getTravelCount() {
            // A null list, as before the first response, counts as empty.
            return (travels != null ? travels.size() : 0);
        }

        @Override
        public Carriage getTravel(int index)
        {
            if (travels == null)
                return null;

            return travels.get(index);
        }

        @Override
        public boolean onTravelSelected(Carriage t)
        {
            return false;
        }

        @Override
        public void loadMore() {
            getMore();
        }
    };

    public void update() {
        if (isUpdating)
            return;

        if (!refreshLayout.isRefreshing()) {
            // Posted so the spinner also shows when update() starts from onResume rather than from
            // a swipe.
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
        }

        isUpdating = true;
        isGettingMoreItems = false;
        canLoadMore = false;

        // Cancels a pending getMore on the old queue before the reload starts.
        cancel();

        handler.post(() -> {
            adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();
        });
        requestQueue = RequestQueue.createNormalQueue();
        // Uses getContext(), which is null while the fragment is not attached.
        getAllCargoes(getContext(),skip, GET_COUNT , getCargoesCallbackListener).start(requestQueue);
    }

    private void cancel() {
        if (requestQueue == null)
            return;

        requestQueue.cancelAll();
    }

    public void getMore() {
        // Runs only when no reload or page load is in flight and the last page was full. This also
        // absorbs the repeated calls the adapter makes while the footer is re-bound.
        if (isUpdating || isGettingMoreItems || !canLoadMore)
            return;

        isGettingMoreItems = true;

        handler.post(() -> {
            rv_history.isComputingLayout();
            adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();
        });
        // Reuses the queue created by update(), so a later update() can cancel this request too.
        getAllCargoes(getActivity(), skip , GET_COUNT , getCargoesCallbackListener).start(requestQueue);
    }

    /**
     * Only builds the controller and attaches the callback; the caller must start it on a queue.
     */
    public Controller getAllCargoes(Context context, int offset, int count, ControllerCallback callback) {
        Controller controller = new GetCargoesController(context , offset , count);

        controller.setCallbackListener(callback);

        return controller;
    }

    /**
     * Forces right-to-left layout by taking the direction of the Persian locale and writing it
     * into the resources configuration.
     */
    protected void makeRtl() {
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale("fa");
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page.
        skip = 0;
        update();
        rv_history.setVisibility(View.VISIBLE);
    }

}
