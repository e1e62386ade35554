/*
 * A scrolling container that inflates a message-and-retry layout into itself, starts hidden, and
 * is shown or hidden on demand. Both show and hide post their work to a main-looper handler, so
 * they can be called from a background thread, and the visibility change happens on a later
 * main-thread turn rather than at once.
 */
package ir.co.selvizo.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import ir.co.selvizo.customveiws.R;

public class NoContentPrompt extends NestedScrollView
{

    public enum Type
    {
        NoContent,
        InternetConnectionProblem
    }

    public interface Callbacks
    {
        void onRetryRequested();
    }



    View contentView = null;
    TextView txt_prompt = null;
    TextView btn_retry = null;


    Callbacks callbacksListener = null;

    Handler handler = new Handler(Looper.getMainLooper());

    public NoContentPrompt(Context context) {
        super(context);
        init();
    }

    public NoContentPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoContentPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init()
    {
        // attachToRoot is true, so the inflated children are added to this view and the returned
        // view is this view itself, which is where the two lookups below search.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.no_content_prompt_viewer, this,true);

        setVisibility(GONE);


        txt_prompt = contentView.findViewById(R.id.txtPrompt);
        btn_retry = contentView.findViewById(R.id.btnRetry);
    }

    public void hide()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                setVisibility(GONE);
            }
        });
    }

    public void show(final String prompt, final Callbacks callbacksListener_)
    {
        callbacksListener = callbacksListener_;

        handler.post(new Runnable() {
            @Override
            public void run()
            {
                       if(callbacksListener != null)
                       {
                           // The listener is copied into a local so the click handler keeps the
                           // one set here; when the listener is null, the button keeps whatever
                           // click handler it already had.
                           Callbacks retryListener = callbacksListener;
                           btn_retry.setOnClickListener(v -> retryListener.onRetryRequested());


                       }





                txt_prompt.setText(prompt);

                setVisibility(VISIBLE);
            }
        });
    }
}
