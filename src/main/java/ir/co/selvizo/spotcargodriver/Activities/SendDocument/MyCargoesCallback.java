/*
 * Receives the lifecycle events of the transit-document controller on behalf of
 * DocumentsTransitsActivity and writes the results straight into that activity's fields. onStart
 * keeps the controller and shows a please-wait dialog; if the user cancels that dialog, the stored
 * controller is cancelled. onFinish hides the dialog and refresh spinner, clears the activity's
 * paging flags, parses the response data into travels, switches the empty prompt, reports errors
 * and sets the adapter's footer state. All view changes are posted to the activity's main-thread
 * handler.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import android.view.View;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetTransitsDocumentController;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;

import org.json.JSONException;

class MyCargoesCallback extends ControllerCallback<GetTransitsDocumentController.Response> {

    final DocumentsTransitsActivity activity;
    /**
     * Set in onStart so that onPleaseWaitCanceled can cancel the running request; it is null
     * before the first start.
     */
    Controller controller = null;

    MyCargoesCallback(DocumentsTransitsActivity activity) {
        this.activity = activity;
    }

    /*
    Network Utils ProgressDialogs implementation
    */
    @Override
    public void onStart(Controller controller) {
        super.onStart(controller);
        this.controller = controller;
        showPleaseWaitDialog(activity, true);
    }

    @Override
    protected void onPleaseWaitCanceled() {
        super.onPleaseWaitCanceled();
        controller.cancel();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(Controller controller, GetTransitsDocumentController.Response response) {
        dismissPleaseWaitDialog();
        super.onFinish(controller, response);

        // The spinner is hidden 400 ms later rather than at once, whatever the outcome.
        activity.handler.postDelayed(() -> {
            activity.refreshLayout.setRefreshing(false);
        }, 400);

        if ( response.getApiResponse().wasSuccessful() ) {
            activity.isGettingMoreItems = activity.isUpdating = false;
            // A successful response with no data counts as an empty list and shows the prompt.
            if ( response.getApiResponse().getData() == null )
            {

                activity.handler.post(() -> {
                    if ( response.getApiResponse().wasSuccessful() )
                        activity.noContentPrompt.setVisibility(View.VISIBLE);
                    else if ( response.getApiResponse().getStatus() != ApiStatusCode.Cancelled )
                        response.getApiResponse().getStatus().getMessage( ApplicationDelegate.getContext() );
                });
            }
            else {

                String result = response.getApiResponse().getData().toString();

                TransitDocumentParser parser = new TransitDocumentParser();
                try {
                    // If parsing throws, travels keeps its previous value and the adapter redraws
                    // the old rows.
                    activity.travels = parser.parseResponse ( result ,"CURRENT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                activity.handler.post(() -> {
                    activity.adapter.notifyDataSetChanged();
                });
            }

        } else
            activity.isGettingMoreItems = activity.isUpdating = false;

        // Runs after either branch. For example, a failed request while travels still holds three
        // items leaves the prompt hidden and the old rows shown.
        if ( activity.travels == null || activity.travels.size() == 0 ) {
            activity.handler.post(() -> {
                if ( response.getApiResponse().wasSuccessful() )
                    activity.noContentPrompt.setVisibility(View.VISIBLE);
                else if ( response.getApiResponse().getStatus() != ApiStatusCode.Cancelled )
                    response.getApiResponse().getStatus().getMessage( ApplicationDelegate.getContext() );
            });
        } else
            activity.handler.post(() -> activity.noContentPrompt.setVisibility(View.GONE));

        handleResponseErrors ( ApplicationDelegate.getContext(), response.getApiResponse() );

        // Footer state is set only on the main thread: Enable after success, Retry after failure,
        // and Disabled whenever canLoadMore is false.
        activity.handler.post(() -> {
            if ( activity.canLoadMore )
                activity.adapter.setLoadMoreStatus(response.getApiResponse().wasSuccessful() ? TransitsDocumentAdapter.LoadMoreStatus.Enable : TransitsDocumentAdapter.LoadMoreStatus.Retry);
            else
                activity.adapter.setLoadMoreStatus(TransitsDocumentAdapter.LoadMoreStatus.Disabled);
        });

        super.onFinish(controller, response);

    }
}
