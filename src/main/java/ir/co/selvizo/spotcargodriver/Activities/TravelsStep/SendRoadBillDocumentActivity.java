/*
 * Changes only the constructor values, and inherits onCreate, including how the Status extra is
 * read.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import ir.spotbar.api.R;

/**
 * Road bill of lading (transit status 9, awaiting the road bill, or 11, road bill not approved):
 * the loading documents screen with its own layout and title, up to two gallery images, sent with
 * the status from the "Status" extra, and the follow-up step for status 9.
 */
public class SendRoadBillDocumentActivity extends SendLoadingDocumentActivity {

    /**
     * Runs after the parent constructor, so these values replace the loading-document ones.
     */
    public SendRoadBillDocumentActivity() {
        layout = R.layout.activity_send_road_bill_document;
        sendButton = R.id.Btn_SendRoadBillDocs;
        title = "بارنامه راهداری";
        maxImages = 2;
        followUpStatus = 9;
    }
}
