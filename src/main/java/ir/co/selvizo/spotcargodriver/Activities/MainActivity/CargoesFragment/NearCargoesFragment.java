/*
 * Shows the nearby-cargo screen by inflating the fragment_near_cargoes layout and returning it as
 * the fragment's view. It declares the same kind of paging state as TotalCargoesFragment: a page
 * size of 10, a skip counter and busy flags. It also has fields for a location, a location manager
 * and a request queue.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import android.annotation.SuppressLint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Models.TravelTime;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.customview.NoContentPrompt;
import ir.co.selvizo.spotcargodriver.Models.Location;
import ir.spotbar.api.R;

import java.util.LinkedList;

public class NearCargoesFragment extends Fragment {
    /**
     * A handler bound to the main looper, for posting UI work from other threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView rv_history = null;
    private SwipeRefreshLayout refreshLayout = null;
    private NoContentPrompt noContentPrompt = null;
    private LinkedList<TravelTime> travels = null;

    /**
     * Page size of 10, the same as TotalCargoesFragment.GET_COUNT.
     */
    private static final int GET_COUNT = 10;
    private int offset = 0;

    private boolean isUpdating = false;
    private boolean isGettingMoreItems = false;
    private boolean canLoadMore = false;

    private RequestQueue requestQueue = null;

    private android.location.Location lastKnownLocation = null;
    private LocationManager mLocationManager = null;
    private Location location;

    private TravelTimesParser travelTimesParser;

    private int skip = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Suppresses Android lint's missing-permission check for this method.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_near_cargoes, container, false);

        return view;
    }
}
