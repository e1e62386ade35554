/*
 * Shows a swipe-to-refresh list of transits that still need documents sent, loaded through a
 * GetTransitsDocumentController each time the screen resumes or is pulled down. Each controller
 * reports to the shared MyCargoesCallback, which writes the parsed list into travels, clears the
 * paging flags and refreshes the adapter and empty prompt on the main thread. The adapter owns no
 * data and reads rows through adapterCallback, which points at travels. update() must run before a
 * load so that isUpdating blocks getMore until the callback's onFinish clears it.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetTransitsDocumentController;
import ir.taltelin.spotbaselib.Models.Transit;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.spotbar.api.R;

import java.util.LinkedList;

public class DocumentsTransitsActivity extends AppCompatActivity {

    private static final int GET_COUNT = 10;
    private Toolbar toolbar;
    private ImageButton back;

    //declare a handler bound to the main thread
    Handler handler = new Handler(Looper.getMainLooper());

    //declare and prepare the recyclerview and refreshLayout
    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    TextView noContentPrompt = null;
    TransitsDocumentAdapter adapter = null;
    /**
     * Replaced as a whole by MyCargoesCallback after each successful parse; stays null until the
     * first parse, and adapterCallback treats null as zero rows.
     */
    LinkedList<Transit> travels = null;

    private int skip = 0;
    /**
     * These three flags are read by getMore and written by update() and by
     * MyCargoesCallback.onFinish, which clears isUpdating and isGettingMoreItems on both success
     * and failure.
     */
    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;
    private RequestQueue requestQueue = null;

    /**
     * One callback instance is reused for every controller this activity starts, so all responses
     * land in the same fields.
     */
    ControllerCallback getMyCargoesCallbackListener = new MyCargoesCallback(this);


    /**
     * Gives the adapter read access to travels and routes its load-more requests into getMore,
     * where the guards apply.
     */
    TransitsDocumentAdapter.Callback adapterCallback = new TransitsDocumentAdapter.Callback() {
        @Override
        public int getTravelCount() {
            return travels != null ? travels.size() : 0;
        }

        @Override
        public Transit getTravel(int position) {

            if (travels == null)
                return null;
            // The adapter asks only for positions below getTravelCount, because any extra last row
            // is the footer, so this index stays in range.
            return travels.get(position);
        }

        @Override
        public boolean onTravelSelected(Transit selectedTravel) {
            return false;
        }

        @Override
        public void loadMore() {
            getMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documents_transits);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView txtTitle = findViewById(R.id.PublicTitle_toolbar);
        txtTitle.setText("مدارک نیازمند ارسال");

        back = findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noContentPrompt = findViewById(R.id.noContentPromptTransit_doc);
        rv_history = findViewById(R.id.rv_transit_doc);
        refreshLayout = findViewById(R.id.refreshLayoutCargoes);

        // Hidden until MyCargoesCallback finds the list empty after a response.
        noContentPrompt.setVisibility(View.GONE);

        rv_history.setLayoutManager (new LinearLayoutManager ( ApplicationDelegate.getContext()));
        rv_history.setAdapter(adapter = new TransitsDocumentAdapter(this, adapterCallback));

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.blue), ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.pink));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                //on swipe to reload
                getCurrentCargoes(DocumentsTransitsActivity.this, getMyCargoesCallbackListener).start(null);
            }
        });


    }

    /**
     * Resets the screen for a fresh load: it shows the refresh spinner, marks an update in
     * progress, turns off paging and hides the load-more footer; a second call before onFinish
     * clears isUpdating returns at once.
     */
    public void update () {
        if ( isUpdating )
            return;

        if ( refreshLayout.isRefreshing() == false )
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        isUpdating           = true;
        isGettingMoreItems   = false;
        canLoadMore          = false;

        // Pending requests on the old queue are cancelled before the field is replaced, so that
        // queue is not left running.
        cancel();
        handler.post(() -> {
            adapter.setLoadMoreStatus(TransitsDocumentAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();
        });

        requestQueue = RequestQueue.createNormalQueue();

    }

    private void cancel () {
        if ( requestQueue != null )
            requestQueue.cancelAll();
    }

    /**
     * Does nothing while a full update or another page load is running, or when canLoadMore is
     * false. For example, after onResume isUpdating stays true until onFinish, so footer taps are
     * ignored until then.
     */
    public void getMore () {
        if ( isUpdating || isGettingMoreItems || ! canLoadMore )
            return;

        isGettingMoreItems = true;
        // Once the footer shows in Enable state, binding it calls loadMore again;
        // isGettingMoreItems, set just above, turns that repeat call into a no-op.
        handler.post(() -> {
            rv_history.isComputingLayout();
            adapter.setLoadMoreStatus(TransitsDocumentAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();
        });

        getCurrentCargoes(ApplicationDelegate.getContext(), getMyCargoesCallbackListener).start(null);
    }


    /**
     * Each call builds a new, unstarted controller wired to the given callback; the caller must
     * call start on it.
     */
    @SuppressWarnings("unchecked")
    public Controller getCurrentCargoes(Context context, ControllerCallback callback) {
        Controller controller = new GetTransitsDocumentController(context);
        controller.setCallbackListener(callback);
        return controller;
    }


    @Override
    public void onResume() {

        super.onResume();
        // update() runs first so that isUpdating is already true when the request starts and the
        // new queue is in place.
        update();
        getCurrentCargoes(ApplicationDelegate.getContext(), getMyCargoesCallbackListener).start(null);
    }
}
