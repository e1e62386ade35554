/*
 * Binds one payment record to a row of R.layout.row_income inside a RecyclerView. The constructor
 * inflates the row, looks up its views once and, when a callback is given, forwards item clicks
 * with the currently held model. setPayments then fills the views from a PaymentsModel according
 * to the "myLanguage" preference and wires the card to open AccountDetailActivity for that
 * payment's transit id. The click paths read the model field at click time, so they refer to
 * whatever the latest setPayments call bound.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Managers.Tools.DateTime.JDF;
import ir.taltelin.spotbaselib.Managers.Tools.DateTimeOffset;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.PaymentsModel;
import ir.spotbar.api.R;

class PaymentsItemHolder  extends RecyclerView.ViewHolder {
    private  boolean isPaid;
    private SharedPreferences preferences;
    private PaymentsItemHolder.Callback callbackListener = null;
    private PaymentsModel payments = null;
    private String key;
    private String loadingDateTime;
    private String paidDateTime;
    private String price;
    private TextView txt_key = null;
    private TextView txt_loadingDateTime = null;
    private TextView txt_price = null;
    private TextView txt_paidDateTime = null;
    private TextView txt_isPaid = null;
    /**
     * Time of the last accepted card click, in SystemClock.elapsedRealtime milliseconds; 0 means
     * none yet, so the first click passes unless it comes within a second of boot.
     */
    private long mLastClickTime = 0;
    private CardView cv = null;
    private LinearLayout linearLayout = null;
    private Context context = null;
    private ImageView Iv_backGreen = null;

    interface Callback {  // interfeys baraye vaght ke ruy ek kala click mishe,.
        /**
         * Receives the model held at click time, which is null if the row is tapped before
         * setPayments has run.
         */
        void onClick(PaymentsModel paysheetitem);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; all view
     * lookups happen here so setPayments can run again and again on a recycled row without
     * searching the layout.
     */
    PaymentsItemHolder(Context context, ViewGroup parent, Callback callbackListener){
        super(LayoutInflater.from(context).inflate(R.layout.row_income,parent,false));
        this.callbackListener = callbackListener;
        this.context = context;
        if(null != callbackListener)
            itemView.setOnClickListener(v -> callbackListener.onClick(payments));
        cv = itemView.findViewById(R.id.cv_row_income);
        linearLayout = itemView.findViewById(R.id.lin_main_income);
        txt_key = itemView.findViewById(R.id.txt_key);
        txt_loadingDateTime = itemView.findViewById(R.id.txt_loadingDateTime);
        txt_paidDateTime = itemView.findViewById(R.id.txt_paidDateTime);
        txt_price = itemView.findViewById(R.id.txt_price);
        txt_isPaid = itemView.findViewById(R.id.txt_isPaid);
        Iv_backGreen = itemView.findViewById(R.id.AccBackGreen);
    }
    /**
     * Reads the language preference on every bind, so a changed setting shows up the next time a
     * row is bound. An empty or unknown value takes the same text paths as "en"; only "fa"
     * converts Latin digits to Persian ones in key, price and dates.
     */
    @SuppressLint("ResourceAsColor")
    void setPayments(PaymentsModel payments){

        /*------------------------------------*/
        this.payments = payments;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString("myLanguage", "");

        /*------------------------------------*/
        if (language.equals("fa")) {
            key=payments.getKey();
            key = StringManager.convertEnglishNumbersToPersian(key);
            txt_key.setText(key);}
        else if(language.equals("en")) {
            key=payments.getKey();
            txt_key.setText(key);
        }else{
            key=payments.getKey();
            txt_key.setText(key);}

        /*------------------------------------*/

        if (language.equals("fa")) {
            // Only "fa" uses ic_back_green; "en" and every other value, including the empty
            // default, use ic_back_back_green.
            Iv_backGreen.setImageResource(R.drawable.ic_back_green);
        }else if(language.equals("en")){
            Iv_backGreen.setImageResource(R.drawable.ic_back_back_green);
        }else{Iv_backGreen.setImageResource(R.drawable.ic_back_back_green);}

        // The listener is replaced on each bind, but mLastClickTime is a field, so the one-second
        // guard also spans rebinding.
        cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Example: an accepted click at 5000 ms; a tap at 5600 is dropped (600 < 1000),
                // one at 6100 passes and becomes the new reference.
                mLastClickTime = SystemClock.elapsedRealtime();
                // Passes the transit id under the extra "wayBill"; payments is read when the click
                // happens, so it is the model of the latest bind.
                Intent intent = new Intent(context, AccountDetailActivity.class);
                intent.putExtra("wayBill", payments.getTransitId());
                context.startActivity(intent);
            }
        });

        /*------------------------------------*/
        if (language.equals("fa")) {
            price=payments.getPrice();
            price = StringManager.convertEnglishNumbersToPersian(price);
            txt_price.setText(price);}
        else if(language.equals("en")) {
            price=payments.getPrice();
            txt_price.setText(price);
        }else{
            price=payments.getPrice();
            txt_price.setText(price);}
        /*------------------------------------*/
        //baresi for showing English numbers and Persian numbers , English moonth and Persian month.
        if (language.equals("fa")) {
            loadingDateTime=payments.getLoadingDateTime();
            loadingDateTime = StringManager.convertEnglishNumbersToPersian(loadingDateTime);
            txt_loadingDateTime.setText(loadingDateTime);}
        else if(language.equals("en")) {
            loadingDateTime=payments.getLoadingDateTime();
            txt_loadingDateTime.setText(loadingDateTime);
        }
        else{
            loadingDateTime=payments.getLoadingDateTime();
            txt_loadingDateTime.setText(loadingDateTime);
        }
        /*------------------------------------*/
        String loadingDateTime=payments.getLoadingDateTime();
        DateTimeOffset dateTimeOffset = new DateTimeOffset(loadingDateTime);
        JDF jdf = new JDF(dateTimeOffset.getYear(),dateTimeOffset.getMonth(),dateTimeOffset.getDay());
        if(language.equals("fa")) {
            loadingDateTime = jdf.getIranianYear()+"/"+jdf.getIranianMonth()+"/"+jdf.getIranianDay();
            loadingDateTime = StringManager.convertEnglishNumbersToPersian(loadingDateTime);
            txt_loadingDateTime.setText(loadingDateTime);
        }
        else if (language.equals("en")){
            loadingDateTime = dateTimeOffset.getYear()+"/"+dateTimeOffset.getMonth()+"/"+dateTimeOffset.getDay();
            txt_loadingDateTime.setText(loadingDateTime);
        }
        else{
            loadingDateTime = dateTimeOffset.getYear()+"/"+dateTimeOffset.getMonth()+"/"+dateTimeOffset.getDay();
            txt_loadingDateTime.setText(loadingDateTime);
        }

        //-----------------------------------------
        String paidDateTime=payments.getPaidDateTime();
        DateTimeOffset dateTimeOffset2 = new DateTimeOffset(paidDateTime);
        JDF jdf2 = new JDF(dateTimeOffset2.getYear(),dateTimeOffset2.getMonth(),dateTimeOffset2.getDay());
        if(language.equals("fa")) {
            paidDateTime = jdf2.getIranianYear()+"/"+jdf2.getIranianMonth()+"/"+jdf2.getIranianDay();
            paidDateTime = StringManager.convertEnglishNumbersToPersian(paidDateTime);
            txt_paidDateTime.setText(paidDateTime);
        }
        else if (language.equals("en")){
            paidDateTime = dateTimeOffset2.getYear()+"/"+dateTimeOffset2.getMonth()+"/"+dateTimeOffset2.getDay();
            txt_paidDateTime.setText(paidDateTime);
        }
        else{
            paidDateTime = dateTimeOffset2.getYear()+"/"+dateTimeOffset2.getMonth()+"/"+dateTimeOffset2.getDay();
            txt_paidDateTime.setText(paidDateTime);
        }

        //-----------------------------------------
        if (payments.isPaid() == true) {
            txt_isPaid.setText(R.string.Paid);
            txt_isPaid.setTextColor(Color.parseColor("#3F51B5"));
        } else {
            txt_isPaid.setText(R.string.SendToFinancialUnit);
            txt_isPaid.setTextColor(Color.parseColor("#ff3d85"));
        }
        //-----------------------------------------

    }
}
