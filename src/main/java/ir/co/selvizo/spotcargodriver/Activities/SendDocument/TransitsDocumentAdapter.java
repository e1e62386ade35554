/*
 * RecyclerView adapter that pulls its rows through a Callback instead of holding data, and appends
 * one footer row whenever the load-more status is not Disabled. In Enable state the footer shows a
 * progress indicator and asks the callback to load more when bound. In Retry state it shows a
 * retry button. Tapping the footer always calls loadMore.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Models.Transit;
import ir.spotbar.api.R;

public class TransitsDocumentAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Callback callback = null;
    private Context context = null;
    /**
     * Starts as Disabled, so no footer row exists until a status is set.
     */
    private LoadMoreStatus loadMoreStatus = LoadMoreStatus.Disabled;
    private static final int VIEW_TYPE_CARGOES = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;

    public interface Callback {
        int getTravelCount ();
        Transit getTravel(int position);
        boolean onTravelSelected(Transit selectedTravel);
        void loadMore ();
    }

    /**
     * Only stores the value; the caller must notify the adapter afterwards, as the activity does,
     * or the row count shown goes stale.
     */
    public void setLoadMoreStatus(LoadMoreStatus loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public enum LoadMoreStatus {
        Enable,
        Disabled,
        Retry
    }

    public TransitsDocumentAdapter(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if ( viewType == VIEW_TYPE_CARGOES ) {
            holder = new TransitsDocumentItemHolder(this.context, parent, travelItemCallbackListener);
        } else if ( viewType == VIEW_TYPE_LOAD_MORE ) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated footer
            // layout.
            holder = new RecyclerView.ViewHolder ( LayoutInflater.from ( this.context ).inflate ( R.layout.view_more_item_loader , parent , false ) ) {};
            // Taps in any state go to loadMore, so a retry passes through the same guards as a
            // scroll-triggered load.
            holder.itemView.setOnClickListener(view -> {
                TransitsDocumentAdapter.this.callback.loadMore();
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_CARGOES) {
            Transit travel = callback.getTravel(position);
            ((TransitsDocumentItemHolder) holder).setTravelTime(travel);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {

            if ( this.loadMoreStatus == LoadMoreStatus.Enable ) {
                holder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.GONE);
                // Binding the footer in Enable state starts the next page as soon as it scrolls
                // into view; the callback's own guards stop repeat binds from starting duplicate
                // loads.
                callback.loadMore();
            }
            else if ( this.loadMoreStatus == LoadMoreStatus.Retry ) {
                holder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, five travels with status Enable give six rows, and position 5 is the
        // footer.
        return callback.getTravelCount() + (this.loadMoreStatus == LoadMoreStatus.Disabled ? 0 : 1);
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer, and only while a footer exists; every other
        // position is a transit row.
        if ( position == getItemCount() - 1 && this.loadMoreStatus != LoadMoreStatus.Disabled )
            return VIEW_TYPE_LOAD_MORE;

        return VIEW_TYPE_CARGOES;
    }

    /**
     * Item taps from transit rows are received here and take no action.
     */
    TransitsDocumentItemHolder.Callback travelItemCallbackListener = new TransitsDocumentItemHolder.Callback() {
        @Override
        public void onClick(Transit selectedTravel) {
        }
    };

}
