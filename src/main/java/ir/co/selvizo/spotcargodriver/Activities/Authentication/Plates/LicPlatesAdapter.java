/*
 * Shows the account plates as tappable rows, highlights the row last tapped and saves its id and
 * title to the default shared preferences. Data comes from the constructor or SetItemLists. Each
 * tap records the row index, redraws the list and notifies the optional ClickListener. getSelected
 * maps the stored index back to its item.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.spotbar.api.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the account plates and tracks at most one chosen row. A row_index of -1 means nothing has
 * been tapped since the list was set.
 */
public class LicPlatesAdapter extends RecyclerView.Adapter<LicPlatesAdapter.ViewHolder> {

    private List<PlatesModel> itemList = Collections.emptyList();
    private ClickListener clicklistener = null;
    private Context context;
    private int row_index = -1;
    private SharedPreferences preferences;

    public LicPlatesAdapter(List<PlatesModel> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    /**
     * Replaces the list and clears the selection, so getSelected cannot return an index from the
     * old list; notifyDataSetChanged redraws every row in the normal colours.
     */
    public void SetItemLists(ArrayList<PlatesModel> itemList) {
        this.itemList = new ArrayList<>();
        this.itemList = itemList;
        row_index = -1;
        notifyDataSetChanged();
    }

    /**
     * Called after the tapped row has been highlighted and its id and title saved; the position is
     * the one the row had when it was bound.
     */
    public interface ClickListener {
        void itemSelectClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        private LinearLayout linearLayout = null;
        private TextView txt_plate = null;

        ViewHolder(final View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.main_plate_layout);
            txt_plate= (TextView) itemView.findViewById(R.id.plateItem);
        }
    }

    @Override
    public LicPlatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plate_item, parent, false);
        return new LicPlatesAdapter.ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final LicPlatesAdapter.ViewHolder holder, final int position) {
        // A new editor is taken on every bind but is only written when this row is tapped.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        //set "normal" color

        holder.txt_plate.setTextColor(Color.parseColor("#000000"));
        holder.linearLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));

        // Each "=" in the title is replaced by a fixed word, then the Latin digits are shown as
        // Persian digits; the title saved on a tap stays unchanged.
        holder.txt_plate.setText(StringManager.convertEnglishNumbersToPersian(itemList.get(position).getTitle().replaceAll("=","ایران")));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding every row, not only this one, is what clears the highlight from the
                // previously chosen row.
                row_index = position;
                notifyDataSetChanged();

                editor.putString("PlateId", itemList.get(position).getId());
                editor.putString("plateTitle",itemList.get(position).getTitle());
                // commit writes synchronously, so the saved plate can already be read from
                // preferences when the listener below runs.
                editor.commit();


                if (clicklistener != null) {
                    clicklistener.itemSelectClicked(v, position);
                }
            }
        });

        // Example: after the row at position 2 is tapped, row_index is 2, so only the holder bound
        // at position 2 gets the green background and white text.
        if (row_index == position) {
            //set  "choose" color
            holder.linearLayout.setBackgroundColor(Color.parseColor("#89c446"));
            holder.txt_plate.setTextColor(Color.parseColor("#ffffff"));
        } else {
            //set "normal" color
            holder.linearLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.txt_plate.setTextColor(Color.parseColor("#000000"));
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

    /**
     * Returns null until a row is tapped, and again after each SetItemLists.
     */
    public PlatesModel getSelected(){
        if(row_index != -1){
            return itemList.get(row_index);
        }
        return null;
    }
}
