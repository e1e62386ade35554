/*
 * Lets a driver pick images from the gallery, shows each one in a new row, and uploads them as
 * Base64 files with a trip status change. Clicking the add control inserts a row and opens the
 * picker. onActivityResult loads the image into that row, encodes the file and appends a SendFiles
 * entry. The send button debounces taps, checks for files and a network connection, then starts a
 * ChangeTravelStatus controller whose callback TravelStatusResponse finishes the screen on
 * success. The protected fields are read in onCreate, so a subclass's values must be in place
 * before super.onCreate runs.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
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

public class SendEvacuationDocumentActivity extends AppCompatActivity {



    /**
     * Parsed paths of picked images. The upload sends only the SendFiles entries in sendFiles.
     */
    List<Uri> files = new ArrayList<>();
    /**
     * Image rows are inserted just before this layout's last child, which keeps that child at the
     * end.
     */
    private LinearLayout parentLinearLayout;
    private Button sendDocsBtn,BtnFollowUp;
    private TextView addImage;
    /**
     * Always the ImageView of the most recently added row; onActivityResult loads each picked
     * image into it.
     */
    private ImageView selectedImage;
    private Toolbar toolbar;
    private ImageButton back;
    private String travelID = null;
    /**
     * Counts picker launches. The add-image click handler stops at maxImages.
     */
    private int pickCount = 0;
    /**
     * 14 here. It is sent with the upload; followUpStatus is passed to FollowUpActivity, where 14
     * selects step 6.
     */
    protected int status = 14;
    /**
     * What the loading documents and road bill screens, which extend this one, set to their own.
     */
    protected int layout = R.layout.activity_send_evacuation_document;
    /**
     * Id of the send button looked up in whichever layout is in use.
     */
    protected int sendButton = R.id.Btn_SendDisChargeDocs;
    protected String title = "مدارک تسویه";
    /**
     * Compared with pickCount, not with sendFiles. Example: with 2, one cancelled pick plus one
     * real pick use up both slots, and the third click only shows the limit toast.
     */
    protected int maxImages = 2;
    protected int followUpStatus = 14;
    /**
     * Time of the last send click that got through the 1500 ms check.
     */
    private long mLastClickTime = 0;
    /**
     * Extension of the last picked file with its dot, e.g. "/a/b/photo.jpg" gives ".jpg".
     */
    private String formatFile = null;
    private String inputData;
    SendFiles pickedFile;
    /**
     * One entry per successfully read gallery image, in pick order; this list is what
     * changeTravelStatus uploads.
     */
    ArrayList<SendFiles> sendFiles = new ArrayList<SendFiles>();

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

        // getExtras() must be non-null; travelID is null if the extra is absent and is passed on
        // unchecked to the controller.
        travelID = getIntent().getExtras().getString("travelID");

        sendDocsBtn = (Button) findViewById(sendButton);
        BtnFollowUp = (Button) findViewById(R.id.Btn_followUp);
        parentLinearLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
        addImage = (TextView) findViewById(R.id.iv_add_image);

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickCount < maxImages) {
                    // addImage must run before the picker opens so that selectedImage already
                    // points at the new row when the result arrives.
                    addImage();
                    selectImage(SendEvacuationDocumentActivity.this);
                } else {
                    Toast.makeText(SendEvacuationDocumentActivity.this, "سقف تعداد مجاز، " + maxImages + " تصویر است.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        BtnFollowUp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendEvacuationDocumentActivity.this, FollowUpActivity.class);
                // The default value 14 makes FollowUpActivity highlight its step 6.
                intent.putExtra("status",followUpStatus);
                startActivity(intent);
            }
        });


        sendDocsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }
                // Updated only when a click passes the check. Example: taps at 10000, 11000 and
                // 11600 ms send at 10000 and 11600 and ignore 11000.
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only entries in sendFiles are sent, one per image picked through request code 1.
                if (sendFiles.size() > 0) {

                    if (NetworkUtil.isConnected()) {
                        // The controller is built first, then started with a null argument; its
                        // results arrive through TravelStatusResponse.
                        changeTravelStatus(SendEvacuationDocumentActivity.this, travelID, sendFiles, status, TravelStatusResponse).start(null);
                    } else
                        Toast.makeText(SendEvacuationDocumentActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(SendEvacuationDocumentActivity.this, "لطفا فایل مورد نظر را انتخاب کنید!", Toast.LENGTH_SHORT).show();

                }

            }

        });

    }

    /**
     * onStart shows a wait dialog and keeps the controller. onFinish first shows any notification
     * the server returned, then either finishes the screen on success or passes the API response
     * to handleResponseErrors.
     */
    final ControllerCallback TravelStatusResponse = new ControllerCallback() {

        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            showPleaseWaitDialog(SendEvacuationDocumentActivity.this, true);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller controller, Response response) {
            super.onFinish(controller, response);

            // Assumes getApiResponse() is non-null; the notification part is optional.
            CNotification cNotification = response.getApiResponse().getNotificationClass();
            if (cNotification != null) {
                String notificationTitle = cNotification.getNotificationTitle();
                String notificationBody = cNotification.getNotificationBody();
                // Any exception while showing the dialog is swallowed so the success or error
                // handling below still runs.
                try {
                    showCNotificationDialog(SendEvacuationDocumentActivity.this, notificationTitle, notificationBody);
                } catch (Exception e) {
                }
            }
            if (response.getApiResponse().wasSuccessful()) {

                // Posts the finish and the success toast to the UI thread, which works whichever
                // thread calls onFinish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        Toast.makeText(SendEvacuationDocumentActivity.this, R.string.success, Toast.LENGTH_LONG).show();

                    }
                });

            } else {

                handleResponseErrors(SendEvacuationDocumentActivity.this, response.getApiResponse());

            }

        }


    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Inflates one image row and inserts it at index childCount - 1; for example, with two
     * children it goes in at index 1, before the last one.
     */
    public void addImage() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image, null);
        parentLinearLayout.addView(view, parentLinearLayout.getChildCount() - 1);

        parentLinearLayout.isFocusable();
        selectedImage = (ImageView) view.findViewById(R.id.number_edit_text);


    }


    /**
     * Opens the gallery with request code 1, the branch that builds upload entries. pickCount
     * rises at launch, not on a result, so cancelled picks still count toward maxImages.
     */
    private void selectImage(final Context context) {


        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
        pickCount++;


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick adds nothing to files or sendFiles and leaves the new row's image empty.
        if (resultCode != RESULT_CANCELED) {

            String realPath;

            // Code 0 expects a bitmap in the "data" extra and only records a path in files. Code 1
            // handles a gallery pick and is the only branch that adds to sendFiles.
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        // The bitmap is written into MediaStore by getImageUri so it has a content
                        // URI for Picasso and FileUtil.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        this.selectedImage.setImageBitmap(bitmap);
                        Picasso.with(this).load(getImageUri(this, bitmap)).into(this.selectedImage);
                        realPath = FileUtil.getPath(this, getImageUri(this, bitmap));
                        this.files.add(Uri.parse(realPath));
                        Log.e("image", realPath);

                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {

                        Uri imageUri = data.getData();

                        Picasso.with(this).load(imageUri).into(this.selectedImage);
                        realPath = FileUtil.getPath(this, imageUri);


                        // Everything after the last '.' in the resolved path.
                        formatFile = "." + realPath.substring(realPath.lastIndexOf('.') + 1);
                        this.files.add(Uri.parse(realPath));


                        Log.e("image", realPath);
                        InputStream iStream = null;
                        try {
                            // If the stream cannot be opened, the path already added to files
                            // stays but no upload entry is created.
                            iStream = getContentResolver().openInputStream(imageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            break;
                        }

                        try {
                            // Reads the whole file into memory; Base64.DEFAULT wraps the output
                            // with line breaks.
                            inputData = Base64.encodeToString(getBytes(iStream), Base64.DEFAULT);
                            iStream.close();
                            try {

                                // A new SendFiles object is made on each pick, so list entries
                                // never share an instance even though the pickedFile field is
                                // reused.
                                pickedFile = new SendFiles();
                                pickedFile.setFile(inputData);
                                pickedFile.setFileFormat(formatFile);
                                this.sendFiles.add(pickedFile);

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
     * Copies the stream in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive
     * as 1024, 1024 and 452. The stream is left open, so the caller closes it.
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


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into MediaStore under the title "intuenty" and returns the content
        // URI it gives back.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "intuenty", null);
        Log.d("image uri", path);
        return Uri.parse(path);
    }


    /**
     * Scales to exactly 500x500 whatever the aspect ratio, compresses as JPEG at quality 100, and
     * returns the bytes as Base64 text.
     */
    public String getStringImage(Bitmap bmp) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bmp_r = Bitmap.createScaledBitmap(bmp, 500, 500, true);
        bmp_r.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Builds an app-indexing view action, marked completed, for a Thing named "SendImage Page".
     */
    public Action getIndexApiAction() {

        Thing object = new Thing.Builder()

                .setName("SendImage Page")

                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))

                .build();

        return new Action.Builder(Action.TYPE_VIEW)


                .setObject(object)

                .setActionStatus(Action.STATUS_TYPE_COMPLETED)

                .build();

    }


    /**
     * Only builds the controller and attaches the callback; the caller must call start on it.
     */
    public Controller changeTravelStatus(Context context, String travelId, ArrayList<SendFiles> sendFiles, int travelStatus, ControllerCallback controllerCallback) {

        ChangeTravelStatus controller = new ChangeTravelStatus(context, travelId, sendFiles, travelStatus);
        controller.setCallbackListener(controllerCallback);
        return controller;

    }


}
