/*
 * Shows the driver's income summary and a paged list of payments. When the view is built it
 * fetches the income totals once and fills four text views, switching digits to Persian when the
 * stored language is "fa". Payments load through update and getMore, which share one request queue
 * and one callback. That callback either replaces or extends the payments list, advances the page
 * index skip and sets the adapter's load-more footer. PaymentsAdapter reads that list through
 * adapterCallback and asks for more pages through it; onResume, swipe-to-refresh and the empty
 * prompt's retry all restart from page 0.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.GetIncome;
import ir.taltelin.spotbaselib.Controllers.Travel.GetPaymentsController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.IncomeModel;
import ir.taltelin.spotbaselib.Models.PaymentsModel;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.customview.NoContentPrompt;
import ir.spotbar.api.R;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONException;

public class IncomeFragment extends Fragment {

    /**
     * Page size asked of the server; a page that comes back with exactly this many items is taken
     * to mean more pages may follow.
     */
    private static final int GET_COUNT = 10;

    private Toolbar toolbar;
    private SharedPreferences preferences;

    private IncomeModel incomeDriver = null;

    private TextView travelsCount_TV = null;
    private TextView travelsCountInMonth_TV = null;
    private TextView travelsDebtor = null;
    private TextView travelsCreditor = null;

    /**
     * Main-looper handler through which network callbacks post adapter and view changes to the UI
     * thread, run in the order they were posted.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private RecyclerView rv_history = null;
    SwipeRefreshLayout refreshLayout = null;
    NoContentPrompt noContentPrompt = null;

    private TextView TvStateCargoes = null;

    PaymentsAdapter adapter = null;

    LinkedList<PaymentsModel> payments = null;
    private int offset = 0;
    /**
     * isUpdating blocks a second update and any getMore while a reload runs; isGettingMoreItems
     * blocks overlapping getMore calls; canLoadMore records whether the last page was full. The
     * payments callback clears the first two on both success and failure.
     */
    boolean isUpdating = false;
    boolean isGettingMoreItems = false;
    boolean canLoadMore = false;

    /**
     * A fresh queue is made by each update, and getMore starts its requests on the same queue, so
     * cancel() at the next update also drops a pending next-page request.
     */
    private RequestQueue requestQueue = null;

    /**
     * Page index sent with each payment request. It goes up by one per successful response, not by
     * item count. Refresh, the empty prompt's retry and onResume set it back to 0.
     */
    int skip = 0;

    private String data = null;
    private String language = null;

    private IncomeParser incomeParser = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income, container, false);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = getActivity().findViewById(R.id.PublicTitle_toolbar);
        title.setText(R.string.income);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Empty when no language was stored, which sends the income display to its last branch,
        // with plain digits.
        language = preferences.getString("myLanguage", "");

        travelsCount_TV = (TextView) view.findViewById(R.id.travelsCount);
        travelsCountInMonth_TV = (TextView) view.findViewById(R.id.travelsCountInMonth);
        travelsDebtor = (TextView) view.findViewById(R.id.travelsDebtor);
        travelsCreditor = (TextView) view.findViewById(R.id.travelsCreditor);

        noContentPrompt = (NoContentPrompt) view.findViewById(R.id.noContentPrompt);
        TvStateCargoes = (TextView) view.findViewById(R.id.Tv_state_cargoes);
        rv_history = (RecyclerView) view.findViewById(R.id.rec_income);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayoutPayments);
        noContentPrompt.setVisibility(View.GONE);
        rv_history.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_history.setAdapter(adapter = new PaymentsAdapter(getContext(), adapterCallback));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.blue),
                ContextCompat.getColor(getContext(), R.color.pink));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                skip = 0;
                update();
            }
        });
        // Income totals are fetched once per view creation, with no request queue, while payments
        // reload on every onResume.
        getIncome(getContext(), getIncomeResponse).start(null);
        return view;
    }

    /**
     * Builds the income controller and attaches the callback; the caller must call start for the
     * request to go out.
     */
    public Controller getIncome(Context context, ControllerCallback callbackListener) {
        Controller controller = new GetIncome(context);
        controller.setCallbackListener(callbackListener);
        return controller;
    }

    /**
     * Handles the income request: shows a wait dialog on start and dismisses it on finish. On
     * success it parses the data and fills the four summary views on the UI thread.
     */
    ControllerCallback getIncomeResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);

            this.controller = controller;

            showPleaseWaitDialog(getContext(), true);
        }

        @Override
        public void onFinish(Controller controller, Response response) {
            dismissPleaseWaitDialog();


            super.onFinish(controller, response);
            // The user may have left the income tab before the answer came.
            if (getActivity() == null)
                return;
            if (response.getApiResponse().wasSuccessful()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = response.getApiResponse().getData().toString();
                        incomeParser = new IncomeParser();
                        // If parsing fails, the views keep whatever they showed before.
                        try {
                            incomeDriver = incomeParser.parseResponse(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        String totalCount = incomeDriver.getTravelsCount();
                        String totalCountInMonth = incomeDriver.getTravelsCountInMonth();
                        // Both values come from the same account sum, and its sign picks which
                        // view shows it. For example "-1500" puts -1500 in travelsCreditor and 0
                        // in travelsDebtor, "2000" does the reverse, and "0" shows 0 in both.
                        double amountOfMine = Double.parseDouble(incomeDriver.getAccountSum());
                        double amountOfDebtor = Double.parseDouble(incomeDriver.getAccountSum());


                        // A BigDecimal built from a whole-valued double prints without a fraction,
                        // so -1500.0 shows as -1500 before the digits are converted to Persian.
                        if (language.equals("fa")) {
                            travelsCount_TV.setText(StringManager.convertEnglishNumbersToPersian(totalCount));
                            travelsCountInMonth_TV.setText(StringManager.convertEnglishNumbersToPersian(totalCountInMonth));

                            if (amountOfMine < 0) {

                                travelsCreditor.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(new BigDecimal(amountOfMine))));
                                travelsDebtor.setText(StringManager.convertEnglishNumbersToPersian("0"));

                            } else if (amountOfMine > 0) {
                                travelsCreditor.setText(StringManager.convertEnglishNumbersToPersian("0"));
                                travelsDebtor.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(new BigDecimal(amountOfDebtor))));
                            } else if (amountOfMine == 0) {
                                travelsCreditor.setText(StringManager.convertEnglishNumbersToPersian("0"));
                                travelsDebtor.setText(StringManager.convertEnglishNumbersToPersian("0"));
                            }
                        } else if (language.equals("en")) {

                            travelsCount_TV.setText(totalCount);
                            travelsCountInMonth_TV.setText(totalCountInMonth);

                            if (amountOfMine < 0) {
                                travelsCreditor.setText(String.valueOf(new BigDecimal(amountOfMine)));
                                travelsDebtor.setText("0");
                            } else if (amountOfMine > 0) {
                                travelsCreditor.setText("0");
                                travelsDebtor.setText(String.valueOf(new BigDecimal(amountOfDebtor)));
                            } else if (amountOfMine == 0) {
                                travelsCreditor.setText("0");
                                travelsDebtor.setText("0");
                            }
                        } else {

                            // For any other language, including the empty default, String.valueOf
                            // on the double keeps the fraction, so -1500.0 shows as -1500.0.
                            travelsCount_TV.setText(totalCount);
                            travelsCountInMonth_TV.setText(totalCountInMonth);

                            if (amountOfMine < 0) {
                                travelsCreditor.setText(String.valueOf(amountOfMine));
                                travelsDebtor.setText("0");
                            } else if (amountOfMine > 0) {
                                travelsCreditor.setText("0");
                                travelsDebtor.setText(String.valueOf(amountOfDebtor));
                            } else if (amountOfMine == 0) {
                                travelsCreditor.setText("0");
                                travelsDebtor.setText("0");
                            }
                        }
                    }
                });

            } else {
                handleResponseErrors(getActivity(), response.getApiResponse());
                // On failure all four summary views show the server error text instead of numbers.
                travelsCount_TV.setText(getString(R.string.ErrorGettingFromServer));
                travelsCountInMonth_TV.setText(getString(R.string.ErrorGettingFromServer));
                travelsCreditor.setText(getString(R.string.ErrorGettingFromServer));
                travelsDebtor.setText(getString(R.string.ErrorGettingFromServer));
            }
        }
    };

    /**
     * Reloads the payments from the page in skip, which callers set to 0 first. It does nothing
     * while a reload is already running. Otherwise it resets the paging flags, cancels the old
     * queue, hides the load-more footer and starts the first request on a new queue.
     */
    public void update() {
        if (isUpdating)
            return;

        // Swipe-to-refresh already shows the spinner; other callers get it switched on here.
        if (!refreshLayout.isRefreshing())
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));

        isUpdating = true;
        isGettingMoreItems = false;
        canLoadMore = false;
        offset = 0;

        // Cancels the requests of the previous update's queue, which getMore also uses.
        cancel();

        // Disabled removes the footer row, since getItemCount then counts only payments.
        handler.post(() -> {
            adapter.setLoadMoreStatus(PaymentsAdapter.LoadMoreStatus.Disabled);
            adapter.notifyDataSetChanged();
        });

        requestQueue = RequestQueue.createNormalQueue();
        getPayments(getContext(), skip, GET_COUNT, getPaymentsCallbackListener).start(requestQueue);
    }

    private void cancel() {
        if (requestQueue != null) {
            requestQueue.cancelAll();
        }

    }


    /**
     * skip is the page index and getCount the page size; the returned controller still has to be
     * started.
     */
    public Controller getPayments(Context context, int skip, int getCount, ControllerCallback callbackListener) {
        Controller controller = new GetPaymentsController(context, skip, getCount);
        controller.setCallbackListener(callbackListener);
        return controller;
    }

    /**
     * Shared by update and getMore. isUpdating, still true while a reload's response is handled,
     * tells the two apart: a reload replaces the list, a next page is appended.
     */
    ControllerCallback<GetPaymentsController.Response> getPaymentsCallbackListener = new ControllerCallback<GetPaymentsController.Response>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            noContentPrompt.hide();
        }

        @Override
        public void onFinish(Controller controller, GetPaymentsController.Response response) {
            // The spinner stops 400 ms later whether the request worked or not.
            handler.postDelayed(() -> refreshLayout.setRefreshing(false), 400);

            if (response.getApiResponse().wasSuccessful()) {
                String apiResponseJsonData = response.getApiResponse().getData().toString();
                PaymentsParser paymentsParser = new PaymentsParser();
                // A response for page 0 always starts a new list, so a failed parse leaves it
                // empty rather than showing the old items.
                if (skip == 0)
                    payments = new LinkedList<>();

                if (isUpdating) {
                    try {
                        payments = paymentsParser.parseResponse(apiResponseJsonData);
                        // A first page of 10 items leaves canLoadMore true; 7 items sets it false
                        // and the footer goes away.
                        canLoadMore = payments.size() == GET_COUNT;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        int oldPaymentsCount = payments.size();
                        payments.addAll(paymentsParser.parseResponse(apiResponseJsonData));
                        // Only the newly added items count. With 10 already held, a page of 10
                        // gives 20 - 10 = 10 and allows another page; a page of 3 does not.
                        canLoadMore = payments.size() - oldPaymentsCount == GET_COUNT;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // After pages 0 and 1 have loaded it holds 2, the page getMore asks for next; a
                // failed request leaves it unchanged, so the same page is asked for again.
                skip = skip + 1;
                isGettingMoreItems = isUpdating = false;
                handler.post(() -> adapter.notifyDataSetChanged());
            } else {
                isGettingMoreItems = isUpdating = false;
            }

            // An empty or missing list brings up the no-content prompt. It shows the default
            // accounting text after a successful empty answer, the status message after a failure,
            // and an empty text when the request was cancelled.
            if (payments == null || payments.size() == 0)
                handler.post(() -> {
                    String noContentMessage = "";
                    if (response.getApiResponse().wasSuccessful()) {
                        if (getActivity() != null)
                            noContentMessage = getString(R.string.defaultAccounting);
                    } else if (response.getApiResponse().getStatus() != ApiStatusCode.Cancelled)
                        noContentMessage = response.getApiResponse().getStatus().getMessage(getActivity());
                    // The prompt's retry starts again from page 0.
                    noContentPrompt.show(noContentMessage, () -> {
                        skip = 0;
                        update();
                    });
                });
            handleResponseErrors(getActivity(), response.getApiResponse());
            // After a full page the footer is set to Enable if the request succeeded, or to a
            // retry button if it failed; otherwise the footer is removed.
            handler.post(() -> {
                if (canLoadMore)
                    adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ?
                            PaymentsAdapter.LoadMoreStatus.Enable : PaymentsAdapter.LoadMoreStatus.Retry);
                else
                    adapter.setLoadMoreStatus(PaymentsAdapter.LoadMoreStatus.Disabled);
            });


            super.onFinish(controller, response);
        }

    };

    /**
     * Fetches the next page after the ones held, using the page index in skip. It returns at once
     * during a reload, while another page is loading, or when the last page was short. It needs a
     * queue made by an earlier update.
     */
    public void getMore() {
        if (isUpdating || isGettingMoreItems || !canLoadMore)
            return;
        isGettingMoreItems = true;
        handler.post(() -> {
            rv_history.isComputingLayout();
            // Enable shows the footer's progress indicator while the page loads.
            adapter.setLoadMoreStatus(PaymentsAdapter.LoadMoreStatus.Enable);
            adapter.notifyDataSetChanged();
        });
        getPayments(getContext(), skip, GET_COUNT, getPaymentsCallbackListener).start(requestQueue);
    }

    /**
     * Lets the adapter read the payments list, where a null list counts as zero items. loadMore
     * routes footer requests to getMore, whose guards stop repeated calls from the footer's
     * binding.
     */
    PaymentsAdapter.Callback adapterCallback = new PaymentsAdapter.Callback() {
        @Override
        public int getPaidCount() {
            return payments != null ? payments.size() : 0;
        }

        @Override
        public PaymentsModel getPayments(int index) {
            if (payments == null)
                return null;
            return payments.get(index);
        }

        @Override
        public void loadMore() {
            getMore();
        }

        @Override
        public boolean onPaymentsSelected(PaymentsModel payment) {
            return false;
        }

    };

    /**
     * Every return to the fragment reloads the payments from page 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        skip = 0;
        update();
    }
}
