/*
 * Shows one card per carriage date, each with a day number and a month label, and keeps one card
 * highlighted as the selected one. Each bind reads the saved language and chooses how to format
 * the model's date string. A card click stores its position in row_index, rebinds every row so
 * only that card keeps the highlight, and then tells the optional ClickListener. Until a click,
 * row_index is 0, so with a non-empty list the first card shows as selected.
 */
package ir.co.selvizo.spotcargodriver.Activities.Details;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Managers.Tools.DateTimeOffset;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.CarriageDatesModel;
import ir.co.selvizo.spotcargodriver.Models.DateModel;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.spotbar.api.R;

import java.util.Collections;
import java.util.List;

public class RecyclerDetails extends RecyclerView.Adapter<RecyclerDetails.ViewHolder>{

    private List<CarriageDatesModel> itemList = Collections.emptyList();

    private SharedPreferences preferences;
    private Context context;
    /**
     * Compared with each bound position. Because it holds one value, at most one card is
     * highlighted at a time, and a value past the end of the list highlights none.
     */
    private int row_index;

    public RecyclerDetails(List<CarriageDatesModel> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_date_details, parent, false);
        return new ViewHolder(view);

    }



    /**
     * Stays null until setClickListener is called. Clicks still move the highlight without it.
     */
    private ClickListener clicklistener = null;

    public void setClickListener(ClickListener clickListener) {
        this.clicklistener = clickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The language is read again on every bind, so a changed "myLanguage" value shows on rows
        // as they are next bound. "fa" formats through DateParser and gives the day Persian
        // digits, and "en" uses toMonth. Any other value, including the empty default, falls to
        // dateConvert.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = preferences.getString("myLanguage", "");
        if (lang.equals("fa")) {
            DateParser dateParsing = new DateParser(itemList.get(position).getDateTimeOffset());
            DateModel dateModel = dateParsing.dateAndTimeParser();
            String month = dateModel.toString();
            String day = String.valueOf(dateModel.getDay());
            holder.txt_travelDay.setText(StringManager.convertEnglishNumbersToPersian(day));
            holder.txt_travelMonth.setText(month);
        } else if (lang.equals("en")) {
            String date = itemList.get(position).getDateTimeOffset();
            DateTimeOffset dateTimeOffset = new DateTimeOffset(date);
            String month = dateTimeOffset.toMonth();
            String day = String.valueOf(dateTimeOffset.getDay());
            holder.txt_travelDay.setText(day);
            holder.txt_travelMonth.setText(month);

        } else {
            String date = itemList.get(position).getDateTimeOffset();
            DateTimeOffset dateTimeOffset = new DateTimeOffset(date);
            String month = dateTimeOffset.dateConvert();
            String day = String.valueOf(dateTimeOffset.getDay());
            holder.txt_travelDay.setText(day);
            holder.txt_travelMonth.setText(month);
        }

        holder.txt_travelDay.setTextColor(Color.parseColor("#000000"));
        holder.txt_travelMonth.setTextColor(Color.parseColor("#000000"));

        holder.dateCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound. notifyDataSetChanged
                // rebinds all rows, so the card highlighted before is repainted with the plain
                // colours.
                row_index = position;
                notifyDataSetChanged();
                if (clicklistener != null) {
                    clicklistener.itemSelectClicked(v, position);
                }
            }
        });
        // Both branches set the background and both text colours because a recycled holder keeps
        // whatever colours an earlier row gave it.
        if (row_index == position) {
            holder.dateCardView.setCardBackgroundColor(Color.parseColor("#89c446"));
            holder.txt_travelDay.setTextColor(Color.parseColor("#ffffff"));
            holder.txt_travelMonth.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.dateCardView.setCardBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.txt_travelDay.setTextColor(Color.parseColor("#000000"));
            holder.txt_travelMonth.setTextColor(Color.parseColor("#000000"));
        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_travelDay, txt_travelMonth;
        CardView dateCardView;


        ViewHolder(View itemView) {
            super(itemView);

            dateCardView = itemView.findViewById(R.id.dateCardView);
            txt_travelDay = itemView.findViewById(R.id.day_item);
            txt_travelMonth = itemView.findViewById(R.id.month_item);

        }

    }

    /**
     * Receives the clicked card view and its adapter position after the highlight has already
     * moved.
     */
    public interface ClickListener {
        void itemSelectClicked(View view, int position);
    }

}
