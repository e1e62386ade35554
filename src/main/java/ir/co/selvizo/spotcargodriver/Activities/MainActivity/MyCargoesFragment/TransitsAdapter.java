/*
 * Adapts a list of transits, supplied through the Callback interface, to a RecyclerView. It adds
 * an optional trailing loader row whose look depends on LoadMoreStatus. Reaching or tapping that
 * row asks the callback for more items. The adapter keeps no data of its own, only the load-more
 * status.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Models.Transit;
import ir.spotbar.api.R;

public class TransitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CARGOES = 0;
    private static final int VIEW_TYPE_LOAD_MORE = VIEW_TYPE_CARGOES + 1;

    /**
     * Enable shows a progress row and requests more on bind; Retry shows a retry button; Disabled
     * hides the extra row.
     */
    public enum LoadMoreStatus {
        Enable, Disabled, Retry;
    }

    public interface Callback {

        int getTravelCount();

        Transit getTravel(int position);

        void loadMore();

        boolean onTravelSelected(Transit t);
    }

    private Callback callback = null;
    private Context context = null;
    /**
     * Starts Disabled, so a fresh adapter shows only item rows until the owner changes the status.
     */
    private LoadMoreStatus loadMoreStatus = LoadMoreStatus.Disabled;

    public TransitsAdapter(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    public void setLoadMoreStatus(LoadMoreStatus loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    /**
     * Clicks on item rows are passed here and ignored.
     */
    TransitsItemHolder.Callback travelItemCallbackListener = new TransitsItemHolder.Callback() {
        @Override
        public void onClick(Transit travel) {
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        if (viewType == VIEW_TYPE_CARGOES) {
            result = new TransitsItemHolder(context, parent, travelItemCallbackListener);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            // ViewHolder is abstract, hence the empty anonymous subclass for the loader row.
            result = new RecyclerView.ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.view_more_item_loader, parent,false)) {
            };

            // Tapping the loader row requests more in any status, which is how the Retry button
            // restarts a failed fetch.
            result.itemView.setOnClickListener(v -> callback.loadMore());
        }


        return result;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_CARGOES) {
            Transit t = callback.getTravel(position);
            TransitsItemHolder travelItemHolder = (TransitsItemHolder) holder;
            travelItemHolder.setTravelTime(t);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            // Both visibilities are set because holders are recycled and may still show the other
            // state.
            if (loadMoreStatus == LoadMoreStatus.Enable) {
                holder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.GONE);
                // Reaching the loader row triggers fetching the next page
                callback.loadMore();
            } else if (loadMoreStatus == LoadMoreStatus.Retry) {
                holder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemCount() {
        // For example, 10 transits with status Enable give 11 rows, the last being the loader;
        // with Disabled they give 10.
        return callback.getTravelCount() + (loadMoreStatus == LoadMoreStatus.Disabled ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The loader row is always the last position and only exists when the status is not
        // Disabled; every other position maps to a transit at the same index.
        if (position == getItemCount() - 1 && loadMoreStatus != LoadMoreStatus.Disabled)
            return VIEW_TYPE_LOAD_MORE;
        return VIEW_TYPE_CARGOES;
    }
}
