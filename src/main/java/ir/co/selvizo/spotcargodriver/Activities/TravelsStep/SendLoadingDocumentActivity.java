/*
 * Configures the shared document-sending screen by setting the parent's fields in its constructor,
 * which runs before onCreate. It reads the status only after the parent's onCreate has returned.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import android.os.Bundle;

import ir.spotbar.api.R;

/**
 * Loading documents (transit status 5, awaiting loading, or 8, loading documents not approved):
 * the document screen with its own layout and title, up to five gallery images, sent with the
 * status from the "Status" extra, and the follow-up step for status 5.
 */
public class SendLoadingDocumentActivity extends SendEvacuationDocumentActivity {

    public SendLoadingDocumentActivity() {
        layout = R.layout.activity_send_loading_document;
        sendButton = R.id.Btn_SendLoadingDocs;
        title = "مدارک بارگیری";
        maxImages = 5;
        followUpStatus = 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so the parent's onCreate sees the field's earlier value.
        // A missing extras bundle or a non-integer "Status" makes this line throw.
        status = Integer.parseInt(getIntent().getExtras().getString("Status"));
    }
}
