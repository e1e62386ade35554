/*
 * Binds one transit to a row of the document list and, when the row's state button is tapped,
 * opens the screen that matches the transit's status. setTravelTime fills the row's text views
 * from the Transit and caches the shown values, ids, status and coordinates in fields.
 * LayoutOnclick calls it again, picks an activity class from StatusID, and bundleData copies the
 * cached fields into that intent and starts it. The "myLanguage" preference decides whether digits
 * are shown in Persian and which date format is used. A tap on the rest of the row goes to the
 * Callback with the bound transit instead.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Managers.Tools.DateTimeOffset;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.Transit;
import ir.taltelin.spotbaselib.Views.TravelPointItem.TravelPointInput;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.ArriveToDestinationActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.ArriveToOriginActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendEvacuationDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendLoadingDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendRoadBillDocumentActivity;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.spotbar.api.R;

class TransitsDocumentItemHolder extends RecyclerView.ViewHolder {
    private SharedPreferences preferences;
    private LinearLayout stateBtnLin = null;
    private TravelPointInput travelPoint_second_destination = null;
    private LinearLayout lay_second_destination = null;
    private TransitsDocumentItemHolder.Callback callbackListener = null;
    private Transit travel = null;
    private TravelPointInput origin_input = null;
    private TravelPointInput destination_input = null;
    private TextView txt_travelFares = null, txt_travelDate = null, txt_cargoType = null, Tv_origin_input = null, Tv_destination_input = null, Tv_state_cargoes = null;
    private Button Btn_state = null;
    private CardView cv = null;
    private LinearLayout linearLayout = null;
    private Context context = null;
    /**
     * These cached strings are filled by setTravelTime and read by bundleData, so an intent always
     * carries the values of the last bind.
     */
    private String originInput = null;
    private String destinationInput = null;
    private String CargoType = null;
    private String Status = null;
    private String travelID = null;
    private String address = null;
    private int colorTXT = Color.parseColor("#006bff");
    private int btnShape = R.drawable.shape_button_bluee;
    /**
     * "-1" matches no case in the LayoutOnclick switch, so nothing can open before a status has
     * been copied in.
     */
    private String StatusID = "-1";
    private int weight = 0;
    private Intent intent = null;
    private String extraPrice = null;
    private String priceBeforeTransit = null;
    private String originLat = null;
    private String originLng = null;
    private String desLat = null;
    private String desLng = null;
    private String carriageContractor = null;
    private String key = null;
    private String totalPrices = null;
    private String description = null;
    private String label = null;
    private String dateTimeOffset = null;

    private String travelFares = "";
    /**
     * Starts at 0, so the first tap passes the 2000 ms check unless it comes within 2000 ms of
     * boot, since elapsedRealtime counts from boot.
     */
    private long  mLastClickTime = 0;

    /**
     * Receives the bound transit when the whole row is tapped; the state button is handled by
     * LayoutOnclick instead.
     */
    interface Callback {
        void onClick(Transit travel);
    }

    TransitsDocumentItemHolder(Context context, ViewGroup parent, final Callback callbackListener) {
        // Inflated with attach set to false because the RecyclerView attaches the row itself.
        super(LayoutInflater.from(context).inflate(R.layout.row_travel_document_item, parent, false));
        this.callbackListener = callbackListener;
        this.context = context;
        // The listener is set only when a callback is given, and the lambda reads the travel field
        // at tap time, so it passes the last bound transit, or null before the first bind.
        if (callbackListener != null)
            itemView.setOnClickListener(view -> callbackListener.onClick(travel));
        cv = itemView.findViewById(R.id.mainLayout);
        stateBtnLin = itemView.findViewById(R.id.stateLin);
        txt_cargoType = itemView.findViewById(R.id.txt_cargo_type);
        txt_travelDate = itemView.findViewById(R.id.txt_date);
        Tv_origin_input = itemView.findViewById(R.id.Tv_input_origin_title);
        Tv_destination_input = itemView.findViewById(R.id.Tv_destination_input_title);
        Tv_state_cargoes = itemView.findViewById(R.id.Tv_state_cargoes);
        Btn_state = itemView.findViewById(R.id.Btn_state);

        // The state button is the only path into LayoutOnclick and from there to bundleData.
        Btn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutOnclick();
            }
        });


    }

    /**
     * Opens the screen for the bound transit's status. Statuses 5 and 8 open loading documents, 9
     * and 11 open the road bill, 4 opens arrival at origin, 13 opens arrival at destination, and
     * 14 and 16 open evacuation documents. Any other status starts nothing.
     */
    public void LayoutOnclick() {

        // ignore repeated clicks within 2000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        // The window restarts only on accepted taps: taps at 10000 and 11500 ms give a gap of
        // 1500, which is under 2000, so the second is dropped and mLastClickTime stays 10000.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Rebinds the current transit first so StatusID and every cached field match it before a
        // screen is chosen.
        setTravelTime(travel);
        // For example, a status of "9" sets intent to SendRoadBillDocumentActivity and starts it;
        // an unlisted value such as "6" leaves intent as it was and starts nothing.
        switch (StatusID) {

            case "5":
            case "8":
                intent = new Intent(itemView.getContext(), SendLoadingDocumentActivity.class);
                bundleData();
                break;
            case "9":
            case "11":
                intent = new Intent(itemView.getContext(), SendRoadBillDocumentActivity.class);
                bundleData();
                break;
            case "4":
                intent = new Intent(itemView.getContext(), ArriveToOriginActivity.class);
                bundleData();
                break;
            case "13":
                intent = new Intent(itemView.getContext(), ArriveToDestinationActivity.class);
                bundleData();
                break;
            case "14":
            case "16":
                intent = new Intent(itemView.getContext(), SendEvacuationDocumentActivity.class);
                bundleData();
                break;


        }
    }

    /**
     * Needs intent to have been set by LayoutOnclick just before; each cached field is sent under
     * a fixed key that the opened screens read back.
     */
    public void bundleData() {
        intent.putExtra("originInput", originInput);
        intent.putExtra("originLat", originLat);
        intent.putExtra("originLng", originLng);
        intent.putExtra("desLat", desLat);
        intent.putExtra("desLng", desLng);
        intent.putExtra("destinationInput", destinationInput);
        intent.putExtra("travelFares", travelFares);
        intent.putExtra("cargoType", CargoType);
        intent.putExtra("Status", Status);
        // This second put replaces the "Status" value from the line above, but after setTravelTime
        // StatusID equals Status, so the value sent is the same.
        intent.putExtra("Status", StatusID);
        intent.putExtra("travelID", travelID);
        intent.putExtra("extraPrice", extraPrice);
        intent.putExtra("priceBeforeTransit", priceBeforeTransit);
        // The carriage contractor value travels under the key "wayBillTitle", not under its field
        // name.
        intent.putExtra("wayBillTitle", carriageContractor);
        intent.putExtra("key", key);
        intent.putExtra("totalPrices", totalPrices);
        intent.putExtra("description", description);
        intent.putExtra("dateTimeOffset", dateTimeOffset);
        // NEW_TASK lets startActivity work when the context given to the constructor is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("ResourceAsColor")
    void setTravelTime(Transit travel) {

        this.travel = travel;
        // Preferences are read on every bind; a missing "myLanguage" yields an empty string, which
        // takes the last branch and gets the same result as "en".
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString("myLanguage", "");


        // The origin gets Persian digits in every language, while the destination is shown
        // unchanged.
        Tv_origin_input.setText(StringManager.convertEnglishNumbersToPersian(travel.getOrigin()));
        Tv_destination_input.setText(travel.getDestination());

        // Only the Persian branch converts the product's digits and recolors the text; a null
        // product shows "0" in each branch, in Persian digits here.
        if (language.equals("fa")) {

            if (travel.getProduct() != null) {
                String productText = StringManager.convertEnglishNumbersToPersian(travel.getProduct());
                txt_cargoType.setText(productText);
                txt_cargoType.setTextColor(colorTXT);
            } else {
                String productText = StringManager.convertEnglishNumbersToPersian(Long.toString(0));
                txt_cargoType.setText(productText);
                txt_cargoType.setTextColor(colorTXT);
            }
        } else if (language.equals("en")) {
            if (travel.getProduct() != null) {
                String productText = travel.getProduct();
                txt_cargoType.setText(productText);
            } else {
                String productText = Long.toString(0);
                txt_cargoType.setText(productText);
            }
        } else {
            if (travel.getProduct() != null) {
                String productText = travel.getProduct();
                txt_cargoType.setText(productText);
            } else {
                String productText = Long.toString(0);
                txt_cargoType.setText(productText);
            }
        }

        // Cached values are read back from the views, so originInput and CargoType carry any
        // digits already converted to Persian.
        originInput = Tv_origin_input.getText().toString();
        // Adds 20 px between lines, with a multiplier of 1 leaving normal spacing unchanged.
        Tv_origin_input.setLineSpacing(20, 1);
        destinationInput = Tv_destination_input.getText().toString();
        Tv_destination_input.setLineSpacing(20, 1);
        CargoType = txt_cargoType.getText().toString();


        description = travel.getDescription();


        if (language.equals("fa")) {

            // For Persian, DateParser formats the date and the key gets Persian digits; the other
            // branches show year, month and day joined by spaces and keep the key as given.
            DateParser dateParser = new DateParser(travel.getDateTimeOffset());
            String datetime = (dateParser.dateAndTimeParser().dateConvert());
            txt_travelDate.setText(datetime);
            dateTimeOffset = datetime;
            key = StringManager.convertEnglishNumbersToPersian(travel.getKey());
        } else if (language.equals("en")) {
            DateTimeOffset offset = new DateTimeOffset(travel.getDateTimeOffset());
            String datetime = (offset.getYear() + " " + offset.toMonth() + " " + offset.getDay());
            txt_travelDate.setText(datetime);
            dateTimeOffset = datetime;
            key = travel.getKey();
        } else {
            DateTimeOffset offset = new DateTimeOffset(travel.getDateTimeOffset());
            String datetime = (offset.getYear() + " " + offset.toMonth() + " " + offset.getDay());
            txt_travelDate.setText(datetime);
            dateTimeOffset = datetime;
            key = travel.getKey();

        }

        travelID = travel.getId();
        Status = travel.getStatus();
        originLat = travel.getOriginLatitude();
        originLng = travel.getOriginLongitude();
        desLat = travel.getDestinationLatitude();
        desLng = travel.getDestinationLongitude();
        // StatusID is the copy the switch in LayoutOnclick reads.
        StatusID = Status;

        // Every status gets the same fixed label and blue button shape.
        Btn_state.setText("ارسال مدارک");
        Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);


    }
}
