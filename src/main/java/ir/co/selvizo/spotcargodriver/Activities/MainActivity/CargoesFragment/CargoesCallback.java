/*
 * Receives the result of each cargo page request made by TotalCargoesFragment and writes it back
 * into that fragment's package-private fields. A full reload from update() arrives with isUpdating
 * set and replaces the list. A next-page request from getMore() appends to it instead. After a
 * successful call, both paths advance skip and clear the busy flags. List and adapter changes are
 * posted to the fragment's main-thread handler. The footer state is chosen from canLoadMore and
 * from whether the call succeeded.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetCargoesController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.spotbar.api.R;

import java.util.LinkedList;

import org.json.JSONException;

class CargoesCallback extends ControllerCallback<GetCargoesController.Response> {

    final TotalCargoesFragment fragment;

    CargoesCallback(TotalCargoesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onRetry() {
        fragment.skip = 0;
        fragment.update();
    }

    @Override
    public void onStart(Controller c) {
        super.onStart(c);
        // Hides any empty-state prompt left from the last result while the new request runs.
        fragment.noContentPrompt.hide();
    }

    @Override
    public void onFinish(Controller c, GetCargoesController.Response response) {
        // Stops the pull-to-refresh spinner after a 400 ms delay, whether the call succeeded or
        // not.
        fragment.handler.postDelayed(() -> fragment.refreshLayout.setRefreshing(false), 400);

        CNotification notification = response.getApiResponse().getNotificationClass();
        if (notification != null) {
            String title = notification.getNotificationTitle();
            String message = notification.getNotificationBody();
            // A server-sent notification is shown on success and on failure alike, and any
            // exception while showing it is swallowed.
            try {
                showCNotificationDialog(fragment.getActivity(), title, message);
            } catch (Exception e) {
            }
        }

        if (response.getApiResponse().wasSuccessful()) {
            String jsonResponse = response.getApiResponse().getData().toString();

            int travelsItemsCountBefore;
            int travelsItemsCountAfter;
            fragment.carriagesParser = new CarriagesParser();

            // A first-page response starts from an empty list, so rows from before a reload are
            // not kept.
            if (fragment.skip == 0)
                fragment.travels = new LinkedList<>();

            if (fragment.isUpdating) {
                try {
                    fragment.travels = fragment.carriagesParser.parseResponse(jsonResponse, "ALL");
                    // A full page of GET_COUNT means more may follow. For example, 10 items keep
                    // the footer, while 7 end the paging.
                    fragment.canLoadMore = (fragment.travels.size() == TotalCargoesFragment.GET_COUNT);
                } catch (JSONException e) {
                    // On a parse error the list stays as it was, and canLoadMore keeps the value
                    // it had before the request.
                    e.printStackTrace();
                }
            } else {
                try {
                    // Appending path: only the number of newly added items decides canLoadMore.
                    // For example, 20 before and 30 after gives 10, which keeps paging.
                    travelsItemsCountBefore = fragment.travels.size();
                    fragment.travels.addAll(fragment.carriagesParser.parseResponse(jsonResponse, "ALL"));
                    travelsItemsCountAfter = fragment.travels.size();
                    fragment.canLoadMore = (travelsItemsCountAfter - travelsItemsCountBefore) == TotalCargoesFragment.GET_COUNT;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // skip grows by one per successful page, whichever path was taken.
            fragment.skip = fragment.skip + 1;
            fragment.isUpdating = false;
            fragment.isGettingMoreItems = false;
            fragment.handler.post(() -> fragment.adapter.notifyDataSetChanged());
        } else {
            // canLoadMore is not touched on failure. After a failed getMore it is still true, so
            // the footer below turns to Retry. After a failed update it was set false, so the
            // footer is disabled.
            fragment.isUpdating = false;
            fragment.isGettingMoreItems = false;

        }

        // Shows the empty-state prompt. Tapping it reloads from the first page.
        if (fragment.travels == null || fragment.travels.size() == 0) {
            fragment.handler.post(() -> {
                String message = "";
                if (response.getApiResponse().wasSuccessful()) {
                    if (fragment.getActivity() != null)
                        message = fragment.getString(R.string.NothingFound);
                } else {
                    // A cancelled request, such as one dropped by the fragment's cancel(), leaves
                    // the prompt without text.
                    if (response.getApiResponse().getStatus() == ApiStatusCode.Cancelled)
                        message = "";
                    else
                        message = response.getApiResponse().getStatus().getMessage(fragment.getActivity());
                }
                fragment.noContentPrompt.show(message, () -> {
                    fragment.skip = 0;
                    fragment.update();
                });
            });
        }

        handleResponseErrors(fragment.getActivity(), response.getApiResponse());

        fragment.handler.post(() -> {
            if (fragment.canLoadMore)
                fragment.adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ? CarriagesAdapter.LoadMoreStatus.Enable : CarriagesAdapter.LoadMoreStatus.Retry);
            else
                fragment.adapter.setLoadMoreStatus(CarriagesAdapter.LoadMoreStatus.Disabled);
        });

        super.onFinish(c, response);
    }
}
