/*
 * Lists payments in a RecyclerView, reading the count and the items through a Callback rather than
 * holding them. When the load-more status is not Disabled, one footer row is added after the
 * payments. Binding that footer while Enable shows a progress indicator and asks for the next
 * page, while Retry shows a retry text; tapping the footer asks for the next page in either state.
 * The owner sets the status and must notify the adapter for the change to show.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelin.spotbaselib.Models.PaymentsModel;
import ir.spotbar.api.R;

public class PaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PAYMENTS = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;

    /**
     * Enable and Retry both add the footer row; Disabled removes it.
     */
    public enum LoadMoreStatus {
        Enable, Disabled, Retry
    }

    private Callback callback = null;
    private Context context = null;
    private LoadMoreStatus loadMoreStatus = LoadMoreStatus.Disabled;

    public PaymentsAdapter(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    public void setLoadMoreStatus(LoadMoreStatus loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_PAYMENTS)
            holder = new PaymentsItemHolder(context, viewGroup, paymentsItemCallbackListener);
        else if (viewType == VIEW_TYPE_LOAD_MORE) {
            holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_more_item_loader, viewGroup, false)) {

            };
            // Tapping the footer asks the owner for more items, whatever the status.
            holder.itemView.setOnClickListener(v -> callback.loadMore());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_PAYMENTS) {
            PaymentsModel payment = callback.getPayments(position);
            ((PaymentsItemHolder) viewHolder).setPayments(payment);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            if (loadMoreStatus == LoadMoreStatus.Enable) {
                viewHolder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.GONE);
                // Each binding of an enabled footer, such as when it scrolls into view, asks for
                // the next page, so the owner's guards must drop repeated requests.
                callback.loadMore();
            } else if (loadMoreStatus == LoadMoreStatus.Retry) {
                viewHolder.itemView.findViewById(R.id.progressIndicator).setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.txt_retryButton).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 10 payments and status Enable or Retry this gives 11, the last position being the
        // footer; with Disabled it gives 10.
        return callback.getPaidCount() + (loadMoreStatus == LoadMoreStatus.Disabled ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only when the status adds one.
        if (position == getItemCount() - 1 && loadMoreStatus != LoadMoreStatus.Disabled)
            return VIEW_TYPE_LOAD_MORE;
        return VIEW_TYPE_PAYMENTS;
    }

    /**
     * Implemented by the screen that owns the data; getPayments is called only for positions below
     * getPaidCount.
     */
    public interface Callback {
        int getPaidCount();

        PaymentsModel getPayments(int index);

        void loadMore();

        boolean onPaymentsSelected(PaymentsModel payment);
    }

    /**
     * Taps on a payment row do nothing.
     */
    PaymentsItemHolder.Callback paymentsItemCallbackListener = new PaymentsItemHolder.Callback() {
        @Override
        public void onClick(PaymentsModel payment) {
        }
    };
}
