package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelStatus;
import ir.taltelin.spotbaselib.Controllers.Travel.SendFiles;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.co.selvizo.spotcargodriver.Activities.Utils.FileUtil;
import ir.spotbar.api.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading documents (transit status 5, awaiting loading, or 8, loading documents not approved):
 * lets the driver pick up to five gallery images, Base64-encodes them and sends them with the
 * status from the "Status" extra for the travel in the "travelID" extra.
 */
public class SendLoadingDocumentActivity extends AppCompatActivity {



    /**
     * Parsed paths of picked images. The upload sends only the SendFiles entries in array.
     */
    List<Uri> files = new ArrayList<>();
    private LinearLayout parentLinearLayout;
    private Button SendLoadingDocs,BtnFollowUp;
    private TextView addImage;
    private ImageView selectedImage;
    private Toolbar toolbar;
    private ImageButton back;
    private String travelID = null;
    /**
     * Counts picker launches. The add-image click handler stops at maxImages.
     */
    private int i = 0;
    /**
     * What the road bill screen, which extends this one, sets to its own.
     */
    protected int layout = R.layout.activity_send_loading_document;
    protected int sendButton = R.id.Btn_SendLoadingDocs;
    protected String title = "مدارک بارگیری";
    protected int maxImages = 5;
    /**
     * 5 or 8, from the "Status" extra. Both send to the same documents call.
     */
    private int status;
    /**
     * FollowUpActivity explains the loading documents as step 3 for status 5.
     */
    protected int followUpStatus = 5;
    private long mLastClickTime = 0;
    private String formatFile = null;
    private String inputData;
    SendFiles temp;
    ArrayList<SendFiles> array = new ArrayList<SendFiles>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.PublicTitle_toolbar)).setText(title);

        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(view -> finish());

        travelID = getIntent().getExtras().getString("travelID");
        status = Integer.parseInt(getIntent().getExtras().getString("Status"));

        SendLoadingDocs = (Button) findViewById(sendButton);
        BtnFollowUp = (Button) findViewById(R.id.Btn_followUp);
        parentLinearLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
        addImage = (TextView) findViewById(R.id.iv_add_image);

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // addImage must run before selectImage. It points selectedImage at the new row's
                // ImageView, and onActivityResult loads the picked image into that view.
                if (i < maxImages) {
                    addImage();
                    selectImage(SendLoadingDocumentActivity.this);
                } else {
                    Toast.makeText(SendLoadingDocumentActivity.this, "سقف تعداد مجاز، " + maxImages + " تصویر است.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        BtnFollowUp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendLoadingDocumentActivity.this, FollowUpActivity.class);
                intent.putExtra("status",followUpStatus);
                startActivity(intent);
            }
        });


        SendLoadingDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only entries in array are sent, one per image picked through request code 1.
                if (array.size() > 0) {

                    if (NetworkUtil.isConnected()) {
                        changeTravelStatus(SendLoadingDocumentActivity.this, travelID, array, status, TravelStatusResponse).start(null);
                    } else
                        Toast.makeText(SendLoadingDocumentActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(SendLoadingDocumentActivity.this, "لطفا فایل مورد نظر را انتخاب کنید!", Toast.LENGTH_SHORT).show();

                }

            }

        });

    }

    /**
     * Callback for ChangeTravelStatus. onStart shows the wait dialog. onFinish shows any server
     * notification, then either closes the screen on success or passes the response to the error
     * handler.
     */
    final ControllerCallback TravelStatusResponse = new ControllerCallback() {

        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            showPleaseWaitDialog(SendLoadingDocumentActivity.this, true);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller controller, Response response) {
            super.onFinish(controller, response);

            CNotification cNotification = response.getApiResponse().getNotificationClass();
            if (cNotification != null) {
                String notificationTitle = cNotification.getNotificationTitle();
                String notificationBody = cNotification.getNotificationBody();
                try {
                    showCNotificationDialog(SendLoadingDocumentActivity.this, notificationTitle, notificationBody);
                } catch (Exception e) {
                }
            }
            if (response.getApiResponse().wasSuccessful()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        Toast.makeText(SendLoadingDocumentActivity.this, R.string.success, Toast.LENGTH_LONG).show();

                    }
                });

            } else {

                handleResponseErrors(SendLoadingDocumentActivity.this, response.getApiResponse());

            }

        }


    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void addImage() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image, null);
        // The new row goes just before the last child, so the layout's last child stays at the
        // bottom.
        parentLinearLayout.addView(view, parentLinearLayout.getChildCount() - 1);

        parentLinearLayout.isFocusable();
        selectedImage = (ImageView) view.findViewById(R.id.number_edit_text);


    }


    private void selectImage(final Context context) {


        // Request code 1 is handled in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
        i++;


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick adds nothing to files or array and leaves the new row's image empty.
        if (resultCode != RESULT_CANCELED) {

            String realPath;

            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK && data != null) {

                        Uri selectedImage = data.getData();

                        Picasso.with(this).load(selectedImage).into(this.selectedImage);
                        realPath = FileUtil.getPath(this, selectedImage);


                        // Extension with a leading dot, for example "/sdcard/a/photo.jpg" gives
                        // ".jpg".
                        formatFile = "." + realPath.substring(realPath.lastIndexOf('.') + 1);
                        this.files.add(Uri.parse(realPath));


                        Log.e("image", realPath);
                        InputStream iStream = null;
                        try {
                            iStream = getContentResolver().openInputStream(selectedImage);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        try {
                            inputData = Base64.encodeToString(getBytes(iStream), Base64.DEFAULT);
                            try {

                                // One SendFiles entry per successful pick, holding the encoded
                                // data and the extension.
                                temp = new SendFiles();
                                temp.setFile(inputData);
                                temp.setFileFormat(formatFile);
                                this.array.add(temp);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }
                    break;

            }
        }

    }


    /**
     * Reads the stream to its end in 1024-byte chunks and returns all of the bytes.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }


    /**
     * Builds and wires the controller but does not start it. The caller must call start, as the
     * send button does with start(null).
     */
    public Controller changeTravelStatus(Context context, String travelId, ArrayList<SendFiles> array, int travelStatus, ControllerCallback controllerCallback) {

        ChangeTravelStatus controller = new ChangeTravelStatus(context, travelId, array, travelStatus);
        controller.setCallbackListener(controllerCallback);
        return controller;

    }


}
