/*
 * Shows support options as tappable rows in a RecyclerView and acts on a tap according to each
 * item's id. onCreateViewHolder inflates a row, the ViewHolder caches the row's title, layout and
 * card views, and onBindViewHolder fills the title and attaches the click handler. An item with id
 * 0 is drawn in bold, id 10 opens the phone dialer with a number read from default shared
 * preferences, and id 1 opens SendMessageActivity with the item's title; a tap on any other id
 * does nothing.
 */
package ir.co.selvizo.spotcargodriver.Activities.Support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.spotbar.api.R;

import java.util.Collections;
import java.util.List;

public class SupportListAdapter extends RecyclerView.Adapter<SupportListAdapter.ViewHolder> {

    /**
     * The empty default is replaced by the constructor's list, which getItemCount and every bind
     * read from.
     */
    List<SupportModel> list = Collections.emptyList();
    Context context;
    /**
     * Only assigned when a call row (id 10) is tapped, so it stays null until then.
     */
    private SharedPreferences preferences = null;

    public SupportListAdapter(List<SupportModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public SupportListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_support_item, parent, false);
        return new SupportListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title.setText(list.get(position).title);

        if (list.get(position).id == 0) {
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler reads the list at the position captured when the row was bound, not
                // at click time.
                if (list.get(position).id == 10) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String supportNumber = preferences.getString("supportNumber", "");
                    // The dialer is skipped only when the stored value is the literal text "null";
                    // a stored "0211234" becomes the URI "tel:0211234", and ACTION_DIAL opens the
                    // dialer with that number filled in without placing the call.
                    if (!supportNumber.equals("null")) {
                        String callNum = "tel:" + supportNumber;
                        final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse(callNum));
                        context.startActivity(dialIntent);
                    }
                } else if (list.get(position).id == 1) {
                    Intent intent = new Intent(context, SendMessageActivity.class);
                    intent.putExtra("supportTitle", list.get(position).title);
                    intent.putExtra("supportDescription", list.get(position).title);
                    // NEW_TASK lets startActivity work when the adapter was given a context that
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout mainLayout;
        CardView cardview;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.supportItem);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_support_layout);
            cardview = (CardView) itemView.findViewById(R.id.cardview);

        }
    }
}
