/*
 * Binds one Transit to a row_travel_item card in a RecyclerView list and, when the row's inner
 * layout or state button is tapped, opens the travel-step screen for that transit's status.
 * setTravelTime fills the views, copies the transit's values into string fields (formatting
 * numbers and dates by the "myLanguage" preference), and sets statusID from the status.
 * LayoutOnclick drops taps that come too soon after the last one, re-runs setTravelTime on the
 * stored transit, and picks an Activity by statusID. It then hands the intent to bundleData, which
 * adds the copied values as extras and starts it. A tap on the row itself sends the stored transit
 * to the Callback, if one was given.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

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

/**
 * RecyclerView reuses one instance for different transits, so a per-row value must be rewritten in
 * setTravelTime before LayoutOnclick or bundleData reads it.
 */
class TransitsItemHolder extends RecyclerView.ViewHolder {
    private LinearLayout stateBtnLin = null ;
    private TravelPointInput travelPoint_second_destination = null ;
    private LinearLayout lay_second_destination = null ;
    /**
     * Null when the adapter passes none; the row itself then gets no click listener.
     */
    private Callback callbackListener = null ;
    /**
     * The last transit given to setTravelTime; null until the first bind, and read again by
     * LayoutOnclick and the row click.
     */
    private Transit travel = null ;
    private TravelPointInput origin_input = null ;
    private TravelPointInput destination_input = null ;
    private TextView txt_travelFares = null ;
    private TextView txt_travelDate = null ;
    private TextView txt_cargoType = null ;
    private TextView Tv_origin_input = null ;
    private TextView Tv_destination_input = null ;
    private TextView Tv_state_cargoes = null ;
    private Button Btn_state = null ;
    private CardView cv = null ;
    private LinearLayout linearLayout = null ;
    private Context context = null ;
    private String originInput = null ;
    private String destinationInput = null ;
    private String cargoType = null ;
    private String status = null ;
    private String travelID = null ;
    private String address = null ;
    /**
     * The state text colour, reassigned only by the status switch in setTravelTime, so it carries
     * over between binds when the status matches no case.
     */
    private int colorTXT = Color.parseColor("#006bff") ;
    private int btnShape =  R.drawable.shape_button_bluee ;
    /**
     * Copied from status at the end of setTravelTime; the "-1" default matches none of
     * LayoutOnclick's cases.
     */
    private String statusID = "-1" ;
    private int weight = 0 ;
    private TextView txt_extraPrice = null ;
    private TextView txt_pricesBeforeTransit = null ;
    /**
     * Built fresh by each LayoutOnclick case and then consumed by bundleData.
     */
    private Intent intent = null ;
    private String extraPrice = null ;
    private String priceBeforeTransit = null ;
    private String originLat = null ;
    private String originLng = null ;
    private String desLat = null ;
    private String desLng = null ;
    private String carriageContractor = null ;
    private String key = null ;
    private String totalPrices = null ;
    private String description = null ;
    private SharedPreferences preferences ;
    /**
     * Holds the formatted date text sent as the dateTimeOffset extra, not the raw value from the
     * transit.
     */
    private String dateTimeOffset = null ;

    /**
     * Set in the constructor to the Completed string, then replaced by the status switch on each
     * matching bind.
     */
    private String label = null ;
    private String travelFares = "" ;           // قیمت سفر

    private long mLastClickTime = 0;  // time of the last handled click


    /**
     * Lets the owner react to a tap on the row; it receives the transit bound at tap time, which
     * is null before any bind.
     */
    interface Callback {
        void onClick(Transit travel);
    }


    /**
     * Inflates the row with attachToRoot false, because RecyclerView attaches the view itself. It
     * looks up every child view once and wires both the inner layout and the state button to
     * LayoutOnclick.
     */
    TransitsItemHolder(Context context, ViewGroup parent, Callback callbackListener) {
        super(LayoutInflater.from(context).inflate(R.layout.row_travel_item, parent, false));
        this.callbackListener = callbackListener ;
        this.context = context ;
        // The lambda reads the travel field when the tap happens, not when the listener is set, so
        // it follows later rebinds.
        if (callbackListener != null)
            itemView.setOnClickListener(view -> callbackListener.onClick(travel));

        cv = (CardView) itemView.findViewById(R.id.mainLayout) ;
        linearLayout = (LinearLayout) itemView.findViewById(R.id.mainLinear) ;
        stateBtnLin = (LinearLayout) itemView.findViewById(R.id.stateLin) ;
        txt_cargoType = (TextView) itemView.findViewById(R.id.txt_cargo_type) ;
        txt_travelDate = (TextView) itemView.findViewById(R.id.txt_date) ;
        txt_pricesBeforeTransit = (TextView) itemView.findViewById(R.id.txt_pricesBeforeTransit) ;
        txt_extraPrice = (TextView) itemView.findViewById(R.id.txt_extraPrice) ;
        Tv_origin_input = (TextView) itemView.findViewById(R.id.Tv_input_origin_title) ;
        Tv_destination_input = (TextView) itemView.findViewById(R.id.Tv_destination_input_title) ;
        Tv_state_cargoes = (TextView) itemView.findViewById(R.id.Tv_state_cargoes) ;
        Btn_state = (Button) itemView.findViewById(R.id.Btn_state) ;

        // The fallback state text, used until setTravelTime's status switch replaces it.
        label = context.getResources().getString(R.string.Completed) ;

        // open the travel step screen that matches the current status ID
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutOnclick();

            }
        });

        // The button shares the layout's handler, so both go through the same 2-second guard and
        // the same mLastClickTime.
        Btn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutOnclick();
            }
        });
    }

    /**
     * Handles taps on the layout and the button. After the time guard it rebinds the stored
     * transit, so statusID and every extra match it, then builds the intent for the matching step
     * screen and lets bundleData start it.
     */
    public void LayoutOnclick() {
        // mis-clicking prevention, using threshold of 2 seconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        // Only accepted taps move the window. Example: taps at 10000, 11500 and 12100 ms of
        // elapsed time; the second comes 1500 ms after the first and is dropped, and the third
        // comes 2100 ms after it and is handled.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Re-runs the full bind, including reading the language preference and redrawing the
        // texts, so the switch below sees the statusID of the current transit. Precondition:
        // setTravelTime has already been called once with a transit.
        setTravelTime(travel) ;
        // Only statuses 4, 5, 8, 9, 11, 13, 14 and 16 open a step screen. Any other status,
        // including the "-1" default, makes the tap a no-op.
        switch (statusID) {
            // Statuses 5 and 8 share the loading-document screen, 9 and 11 share the road-bill
            // screen, and 14 and 16 share the evacuation screen.
            case "5":
            case "8":
                intent = new Intent(itemView.getContext(), SendLoadingDocumentActivity.class) ;
                bundleData() ;
                break ;
            case "9":
            case "11":
                intent = new Intent(itemView.getContext(), SendRoadBillDocumentActivity.class) ;
                bundleData() ;
                break ;
            case "14":
            case "16":
                intent = new Intent(itemView.getContext(), SendEvacuationDocumentActivity.class) ;
                bundleData() ;
                break ;
            case "4":
                intent = new Intent(itemView.getContext(), ArriveToOriginActivity.class) ;
                bundleData() ;
                break ;
            case "13":
                intent = new Intent(itemView.getContext(), ArriveToDestinationActivity.class) ;
                bundleData() ;
                break ;
        }
    }

    /**
     * Copies the values captured by the latest setTravelTime into the intent and starts it. The
     * intent must already name its target activity, as every LayoutOnclick case sets it just
     * before this call.
     */
    public void bundleData() {
        intent.putExtra("originInput", originInput) ;
        intent.putExtra("originLat", originLat) ;
        intent.putExtra("originLng", originLng) ;
        intent.putExtra("desLat", desLat) ;
        intent.putExtra("desLng", desLng) ;
        intent.putExtra("destinationInput", destinationInput) ;
        intent.putExtra("travelFares", travelFares) ;
        intent.putExtra("cargoType", cargoType) ;
        intent.putExtra("Status", status) ;
        // Uses the same key as the line above, so this later value is the one the extra holds;
        // after setTravelTime, statusID equals status in any case.
        intent.putExtra("Status", statusID) ;
        intent.putExtra("travelID", travelID) ;
        intent.putExtra("extraPrice", extraPrice) ;
        intent.putExtra("priceBeforeTransit", priceBeforeTransit) ;
        // carriageContractor is sent under the wayBillTitle key, so receivers read it by that
        // name.
        intent.putExtra("wayBillTitle", carriageContractor) ;
        intent.putExtra("key", key) ;
        intent.putExtra("totalPrices", totalPrices) ;
        intent.putExtra("description", description) ;
        intent.putExtra("dateTimeOffset", dateTimeOffset) ;

        // Android requires this flag when startActivity is called on a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        context.startActivity(intent) ;
    }


    /**
     * Binds a transit: stores it, reads the myLanguage preference (an empty string when unset),
     * fills the texts, and copies the values that bundleData sends. It then sets the state label,
     * colour and button from the status. Language "fa" passes most numbers through
     * StringManager.convertEnglishNumbersToPersian, while "en" and any other value keep the raw
     * strings.
     */
    @SuppressLint("ResourceAsColor")
    void setTravelTime(Transit travel) {
        this.travel = travel ;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String myLanguage = preferences.getString("myLanguage", "");

        // The origin text and travelFares go through the Persian-digit converter in every
        // language, while the destination is shown as given.
        Tv_origin_input.setText(StringManager.convertEnglishNumbersToPersian(travel.getOrigin()));
        Tv_destination_input.setText(travel.getDestination());
        travelFares = StringManager.convertEnglishNumbersToPersian(travel.getPricePerUnitDriver());

        // A null product shows "0" (also passed through the converter under "fa"); the en and
        // fallback branches are identical.
        if (myLanguage.equals("fa")) {
            if (travel.getProduct() != null){
                txt_cargoType.setText(StringManager.convertEnglishNumbersToPersian(travel.getProduct()));
            }
            else {
                txt_cargoType.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(0)));
            }
        }
        else if (myLanguage.equals("en")){
            if (travel.getProduct() != null) {
                txt_cargoType.setText(travel.getProduct());
            }
            else {
                txt_cargoType.setText(String.valueOf(0));
            }

        }
        else {
            if (travel.getProduct() != null) {
                txt_cargoType.setText(travel.getProduct());
            }
            else {
                txt_cargoType.setText(String.valueOf(0));
            }
        }

        // These values are read back from the TextViews, so the extras carry the shown, possibly
        // converted, text rather than the raw transit values.
        originInput = Tv_origin_input.getText().toString() ;
        // Adds 20 px of extra line spacing with a multiplier of 1, for both place titles.
        Tv_origin_input.setLineSpacing(20, 1);
        destinationInput = Tv_destination_input.getText().toString() ;
        Tv_destination_input.setLineSpacing(20, 1);
        cargoType = txt_cargoType.getText().toString() ;

        description = travel.getDescription() ;
        carriageContractor = travel.getCarriageContractor() ;

        //**********convert date format**********//
        if (myLanguage.equals("fa")){
            // The constructed DateParser is not kept; the shown date comes from the static
            // dateAndTimeParser().dateConvert() call that follows it.
            new DateParser(travel.getDateTimeOffset()) ;
            String updatedDate
                    = DateParser.dateAndTimeParser().dateConvert() ;
            txt_travelDate.setText(updatedDate);
            dateTimeOffset = updatedDate ;

            // Only under "fa" is the key converted; the other branches store it raw.
            key = StringManager.convertEnglishNumbersToPersian(travel.getKey());

        }
        else if (myLanguage.equals("en")){
            // This local variable shadows the dateTimeOffset field, which is why the field is
            // written through this.
            DateTimeOffset dateTimeOffset = new DateTimeOffset(travel.getDateTimeOffset());
            // The year, toMonth() and day are joined by single spaces; the same string is shown
            // and kept for the extra.
            String updatedDate = dateTimeOffset.getYear() + " " + dateTimeOffset.toMonth() + " " + dateTimeOffset.getDay();
            txt_travelDate.setText(updatedDate);
            this.dateTimeOffset = updatedDate ;
            key = travel.getKey();

        }
        else {
            DateTimeOffset dateTimeOffset = new DateTimeOffset(travel.getDateTimeOffset());
            String updatedDate = dateTimeOffset.getYear() + " " + dateTimeOffset.toMonth() + " " + dateTimeOffset.getDay();
            txt_travelDate.setText(updatedDate);
            this.dateTimeOffset  = updatedDate ;
            key = travel.getKey();
        }

        // The ID, status and coordinates are copied raw, without conversion, in every language.
        travelID = travel.getId() ;
        status = travel.getStatus() ;
        originLat = travel.getOriginLatitude() ;
        originLng = travel.getOriginLongitude() ;
        desLat = travel.getDestinationLatitude() ;
        desLng = travel.getDestinationLongitude() ;


        // The prices follow the same language rule as the key; the en and fallback branches match.
        if (myLanguage.equals("fa")){
            extraPrice = StringManager.convertEnglishNumbersToPersian(travel.getExtraPrice()) ;
            priceBeforeTransit = StringManager.convertEnglishNumbersToPersian(travel.getPriceBeforeTransit()) ;

        }
        else if (myLanguage.equals("en")){
            extraPrice = travel.getExtraPrice() ;
            priceBeforeTransit = travel.getPriceBeforeTransit() ;
        }
        else {
            extraPrice = travel.getExtraPrice() ;
            priceBeforeTransit = travel.getPriceBeforeTransit() ;
        }

        // The price views show the same language-formatted strings that bundleData later sends.
        txt_pricesBeforeTransit.setText(priceBeforeTransit);
        txt_extraPrice.setText(extraPrice);
        // LayoutOnclick switches on statusID, so it must follow status after every bind.
        statusID = status ;


        // status must be non-null, because switching on a null String throws NullPointerException.
        // Each case sets the label, colorTXT and the button's text and background. A status
        // outside 1 to 18 matches nothing, so the label, colour and button keep the values from
        // the previous bind.
        switch (status)
        {
            // A gray background marks statuses whose taps open no screen (1, 3, 6, 7, 10, 12, 15,
            // 17, 18); blue marks status 2 and the statuses LayoutOnclick handles.
            case "1" :
                label = context.getResources().getString(R.string.AwaitingIntroductionReview) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#7c3aed") ;
                btnShape = R.drawable.shape_button_pink ;
                Btn_state.setText(context.getResources().getString(R.string.waitForApproveState));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            // Status 2 gets a blue button but opens no screen, because LayoutOnclick has no case
            // for it.
            case "2" :
                label = context.getResources().getString(R.string.Non_approvalForIntroduction) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#ea580c");
                Btn_state.setText(context.getResources().getString(R.string.nonAllocated));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "3" :
                label = context.getResources().getString(R.string.AwaitingIntroductionToOrigin) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            case "4" :
                label = context.getResources().getString(R.string.InThePathOfOrigin) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.travelClick));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "5" :
                label = context.getResources().getString(R.string.AwaitingLoad) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.travelClick));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "6" :
                label = context.getResources().getString(R.string.CancelLoad) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#991b1b") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            case "7" :
                label = context.getResources().getString(R.string.AwaitingReviewOfLoadDocuments) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            // Statuses 8, 11 and 16 show the sendRetry text and reopen the same upload screens as
            // statuses 5, 9 and 14.
            case "8" :
                label = context.getResources().getString(R.string.FailureToApproveLoadDocuments) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#ea580c") ;
                Btn_state.setText(context.getResources().getString(R.string.sendRetry));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "9" :
                label = context.getResources().getString(R.string.WaitingForTheRoadBillOfLading) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb");
                Btn_state.setText(context.getResources().getString(R.string.travelClick));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "10" :
                label = context.getResources().getString(R.string.WaitingForTheRoadBillToBeReviewed) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            case "11" :
                label = context.getResources().getString(R.string.Non_approvalOfRoadBillOfLading) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#ea580c") ;
                Btn_state.setText(context.getResources().getString(R.string.sendRetry));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "12" :
                label = context.getResources().getString(R.string.WaitingForTheRightService) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            case "13" :
                label = context.getResources().getString(R.string.OnTheWayToTheDestination) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.travelClick));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "14" :
                label = context.getResources().getString(R.string.WaitingForEvacuation) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.travelClick));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);
                break;

            case "15" :
                label = context.getResources().getString(R.string.AwaitingReviewOfEvacuationDocuments) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            case "16" :
                label = context.getResources().getString(R.string.FailureToApproveEvacuationDocuments) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#ea580c") ;
                Btn_state.setText(context.getResources().getString(R.string.sendRetry));
                Btn_state.setBackgroundResource(R.drawable.shape_button_bluee);

                break;

            case "17" :
                label = context.getResources().getString(R.string.WaitingForFreightSettlement) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#2563eb") ;
                Btn_state.setText(context.getResources().getString(R.string.waiting));
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

            // The last status reuses its own label as the button text instead of a separate
            // string.
            case "18" :
                label = context.getResources().getString(R.string.CompleteTheShippingProcess) ;
                Tv_state_cargoes.setVisibility(View.VISIBLE);
                colorTXT = Color.parseColor("#15803d") ;
                Btn_state.setText(label);
                Btn_state.setBackgroundResource(R.drawable.shape_button_gray);
                break;

        }
        // These calls run after the switch, so an unmatched status still repaints with the
        // retained label and colour.
        Tv_state_cargoes.setText(label);
        Tv_state_cargoes.setTextColor(colorTXT);

    }
}
