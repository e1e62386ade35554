/*
 * Binds one Carriage to a row of R.layout.row_carriage_all and opens DetailsCarriagesActivity when
 * the row's inner layout is tapped. setTravelTime fills the views according to the "myLanguage"
 * preference and copies into fields the values the details screen needs. bundleData then puts
 * those fields into the intent built by the click handler and starts the activity. The click
 * handler reruns setTravelTime on the held carriage first, so the extras come from the item
 * currently bound.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.DateTimeOffset;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.Carriage;
import ir.taltelin.spotbaselib.Views.TravelPointItem.TravelPointInput;
import ir.co.selvizo.spotcargodriver.Activities.Details.DetailsCarriagesActivity;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.spotbar.api.R;

class CarriageItemHolder extends RecyclerView.ViewHolder {
    private SharedPreferences preferences;
    private CarriageItemHolder.Callback callbackListener = null;
    private Carriage travel = null;
    private TravelPointInput origin_input = null;
    private TravelPointInput destination_input = null;
    private TextView txt_ContractorName = null;
    private TextView txt_Point = null;
    private TextView txt_travelDate = null;
    private TextView txt_cargoType = null;
    private TextView Tv_origin_input = null;
    private TextView Tv_destination_input = null;
    private TextView Tv_state_cargoes = null;
    private CardView cv = null;
    private ImageView Iv_backGreen = null;
    private LinearLayout linearLayout = null;
    private Context context = null;
    private String originInput = null;
    private String destinationInput = null;
    private String remittanceCode = "";
    private String CargoType = null;
    private String Status = null;
    private String address = null;
    private int StatusID = 0;
    private int weight = 0;
    /**
     * Built in the click handler and read by bundleData; it is replaced on every accepted click.
     */
    private Intent intent = null;
    private String originLat = null;
    private String originLng = null;
    private String desLat = null;
    private String desLng = null;
    private String carriageContractor = null;
    private String key = null;
    private String description = null;
    private String startDate = null;
    private String endDate = null;
    private int point = 0;
    private LinearLayout lay_second_destination = null;
    private TravelPointInput travelPoint_second_destination = null;
    /**
     * Last accepted tap on the inner layout, in elapsedRealtime milliseconds; taps less than 1000
     * ms after it are dropped. For example, after 8000 a tap at 8700 is ignored and one at 9100 is
     * handled.
     */
    private long mLastClickTime = 0;
    private String startDate_fa;
    private String startDate_en;
    private String endDate_fa;
    private String endDate_en;
    private String pricePerUnitDriver = null;
    private String priceBeforeTransit = null;
    private String extraPrice = null;
    private String dateTimeOffset = null;
    private String id = null;
    interface Callback{  // interfeys baraye vaght ke ruy ek kala click mishe,.
        /**
         * Gets the carriage held at click time, which is null if the row is tapped before
         * setTravelTime has run.
         */
        void onClick(Carriage carriage);
    }

    /**
     * Two listeners are set: the whole item forwards to callbackListener when one is given, and
     * the inner linear layout launches the details screen.
     */
    CarriageItemHolder(Context context, ViewGroup parent , CarriageItemHolder.Callback callbackListener){
        super(LayoutInflater.from(context).inflate(R.layout.row_carriage_all,parent,false));
        this.callbackListener = callbackListener;
        this.context = context;
        if(null != callbackListener)
            itemView.setOnClickListener(v -> callbackListener.onClick(travel));
        cv = itemView.findViewById(R.id.mainLayout);
        linearLayout = itemView.findViewById(R.id.mainLinear);
        txt_cargoType = itemView.findViewById(R.id.txt_cargo_type);
        txt_travelDate = itemView.findViewById(R.id.txt_date);
        Tv_origin_input = itemView.findViewById(R.id.Tv_input_origin_title);
        Tv_destination_input = itemView.findViewById(R.id.Tv_destination_input_title);
        Iv_backGreen = itemView.findViewById(R.id.backGreen);
        txt_ContractorName = itemView.findViewById(R.id.txt_contractorName);
        txt_Point = itemView.findViewById(R.id.txt_point);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks within one second of the previous one
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Requires an earlier setTravelTime call, since travel starts null; rebinding the
                // same carriage refreshes the cached fields that bundleData reads.
                setTravelTime(travel);
                // baraye ALL cargoes
                switch(StatusID){
                    // Statuses 0 and 1 build the same intent; any other StatusID starts nothing.
                    case 0:
                        intent = new Intent(itemView.getContext(), DetailsCarriagesActivity.class);
                        bundleData();
                        break;
                    case 1:
                        intent = new Intent(itemView.getContext(), DetailsCarriagesActivity.class);
                        bundleData();
                        break;
                }
            }
        });
    }
    /**
     * Precondition: intent must already be built by the click handler. The extras are the fields
     * cached by setTravelTime; Status is always the literal "0", wayBillTitle carries the carriage
     * contractor, and startDate carries the raw dateTimeOffset string, not the formatted date.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
     */
    @SuppressLint("ResourceAsColor")
    public void bundleData(){
        intent.putExtra("originInput", originInput);
        intent.putExtra("originLat", originLat);
        intent.putExtra("originLng", originLng);
        intent.putExtra("desLat", desLat);
        intent.putExtra("desLng", desLng);
        intent.putExtra("destinationInput",destinationInput);
        intent.putExtra("remittanceCode", remittanceCode);
        intent.putExtra("cargoType", CargoType);
        intent.putExtra("Status", "0");
        intent.putExtra("wayBillTitle", carriageContractor);
        intent.putExtra("startDate", startDate);
        intent.putExtra("description", description);
        intent.putExtra("pricePerUnitDriver", pricePerUnitDriver);
        intent.putExtra("priceBeforeTransit", priceBeforeTransit);
        intent.putExtra("extraPrice", extraPrice);
        intent.putExtra("dateTimeOffset", dateTimeOffset);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Binds the carriage and reads the language preference on every call. Origin, contractor name
     * and point are shown with Persian digits in every language, while the destination is shown as
     * given.
     */
    @SuppressLint("ResourceAsColor")
    void setTravelTime(Carriage travel) {
        this.travel = travel;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString("myLanguage", "");
        Tv_origin_input.setText(StringManager.convertEnglishNumbersToPersian(travel.getOrigin()));
        Tv_destination_input.setText(travel.getDestination());
        txt_ContractorName.setText(StringManager.convertEnglishNumbersToPersian(travel.getCarriageContractor()));
        txt_Point.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(travel.getPoint())));
        // Point colors: 1 or 2 red, 3 or 4 orange, 5 green; any other value leaves the current
        // text color unchanged.
        switch (travel.getPoint()) {
            case 1:
                txt_Point.setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.red));
                break;
            case 2:
                txt_Point.setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.red));
                break;
            case 3:
                txt_Point.setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.orange));
                break;
            case 4:
                txt_Point.setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.orange));
                break;
            case 5:
                txt_Point.setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.green));
                break;
        }
        // Only "en" uses ic_back_back_green; "fa" and the empty or unknown default use
        // ic_back_green.
        if (language.equals("fa")) {
            Iv_backGreen.setImageResource(R.drawable.ic_back_green);
        }else if(language.equals("en")){
            Iv_backGreen.setImageResource(R.drawable.ic_back_back_green);
        }else{Iv_backGreen.setImageResource(R.drawable.ic_back_green);}


    // A null product is shown as "0", in Persian digits for "fa"; unknown languages follow the
    // "en" path.
    if (language.equals("fa")) {
        if(travel.getProduct()!=null){
            txt_cargoType.setText(StringManager.convertEnglishNumbersToPersian(travel.getProduct()));
        }else{
            txt_cargoType.setText(StringManager.convertEnglishNumbersToPersian(Long.toString(0L)));}
    }else if(language.equals("en")){
        if(travel.getProduct()!=null){
            txt_cargoType.setText(travel.getProduct());
        }else{
            txt_cargoType.setText(Long.toString(0L));}
    }else{
        if(travel.getProduct()!=null){
            txt_cargoType.setText(travel.getProduct());
        }else{
           txt_cargoType.setText(Long.toString(0L));}
        }
        // String key From Carriage Model Get it.
        carriageContractor = travel.getCarriageContractor();
        pricePerUnitDriver = travel.getPricePerUnitDriver();
        priceBeforeTransit = travel.getPriceBeforeTransit();
        extraPrice = travel.getExtraPrice();
        dateTimeOffset = travel.getDateTimeOffset();
        id = travel.getId();
        key = travel.getKey();
        // These are read back from the views, so origin and cargo type hold the displayed text,
        // including any Persian digits.
        originInput = Tv_origin_input.getText().toString();
        destinationInput = Tv_destination_input.getText().toString();
        CargoType = txt_cargoType.getText().toString();

        startDate =travel.getDateTimeOffset();
        // Persian dates go through DateParser, the rest through DateTimeOffset
        if (language.equals("fa")) {
            // startDate_fa is set only on this path and shown only on the "fa" path below, so each
            // language displays the string computed for it.
            DateParser dateParser = new DateParser(startDate);
            startDate_fa = dateParser.dateAndTimeParser().dateConvert();

        }else if(language.equals("en")){
            // For "en" and unknown languages, the date reads year, then the value of toMonth, then
            // day, separated by spaces.
            DateTimeOffset dateTimeOffset = new DateTimeOffset(startDate);
            startDate_en = dateTimeOffset.getYear()+" "+dateTimeOffset.toMonth()+" "+dateTimeOffset.getDay();

        }else{
            DateTimeOffset dateTimeOffset = new DateTimeOffset(startDate);
            startDate_en = dateTimeOffset.getYear()+" "+dateTimeOffset.toMonth()+" "+dateTimeOffset.getDay();
        }
        if (language.equals("fa")) {
            txt_travelDate.setText(startDate_fa);
        }else if(language.equals("en")){
            txt_travelDate.setText(startDate_en);
        }else{
            txt_travelDate.setText(startDate_en);
        }
        // Coordinates are passed on unchanged to the details screen through bundleData.
        originLat = travel.getOriginLatitude();
        originLng = travel.getOriginLongitude();
        desLat = travel.getDestinationLatitude();
        desLng = travel.getDestinationLongitude();
        description = travel.getDescription();
    }
}
