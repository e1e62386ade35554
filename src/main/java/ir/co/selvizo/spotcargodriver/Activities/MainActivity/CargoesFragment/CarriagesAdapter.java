/*
 * Feeds a RecyclerView with the fragment's carriage list through the Callback interface, reading
 * the count and each item on demand. An extra footer row follows the last item whenever
 * loadMoreStatus is not Disabled. Binding that footer in Enable state asks for the next page. In
 * Retry state it shows a retry button instead, and tapping the footer asks for the page.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Models.Carriage;
import ir.spotbar.api.R;

public class CarriagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum LoadMoreStatus {
        Enable,
        Disabled,
        Retry,
    }

    private static final int VIEW_TYPE_CARGOES = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;

    private Callback callback = null;
    private Context context = null;
    /**
     * Starts as Disabled, so no footer appears until the owner sets another state.
     */
    private LoadMoreStatus loadMoreStatus = LoadMoreStatus.Disabled;

    public interface Callback {
        int getTravelCount();

        Carriage getTravel(int index);

        boolean onTravelSelected(Carriage t);

        void loadMore();
    }

    public CarriagesAdapter(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    CarriageItemHolder.Callback travelItemCallbackListener = new CarriageItemHolder.Callback() {
        @Override
        public void onClick(Carriage travel) {
        }
    };


    /**
     * Only stores the state; the caller must call notifyDataSetChanged for the row count and
     * footer to change.
     */
    public void setLoadMoreStatus(LoadMoreStatus status) {
        this.loadMoreStatus = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_CARGOES) {
            holder = new CarriageItemHolder(context ,parent, travelItemCallbackListener);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_more_item_loader, parent, false)) {
            };

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the footer, as in Retry state, requests the next page.
                    callback.loadMore();
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);

        if (type == VIEW_TYPE_CARGOES) {
            Carriage travel = callback.getTravel(i);
            ((CarriageItemHolder) viewHolder).setTravelTime(travel);
        } else if (type == VIEW_TYPE_LOAD_MORE) {
            // Binding the footer in Enable state starts the load at once, so scrolling to the end
            // fetches more. Repeated binds rely on the owner ignoring calls while a page is
            // loading.
            if (loadMoreStatus == LoadMoreStatus.Enable) {
                viewHolder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.GONE);
                callback.loadMore();
            } else if (loadMoreStatus == LoadMoreStatus.Retry) {
                viewHolder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position holds the footer: 10 carriages with Enable or Retry give 11 rows.
        return callback.getTravelCount() + (loadMoreStatus == LoadMoreStatus.Disabled ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only while one is shown. With 11 rows, position 10 is
        // the footer and positions 0 to 9 are carriages.
        if (position == getItemCount() - 1 && loadMoreStatus != LoadMoreStatus.Disabled)
            return VIEW_TYPE_LOAD_MORE;
        else
            return VIEW_TYPE_CARGOES;
    }
}
