/*
 * Shows a fixed list of support topics in a vertical RecyclerView. onCreate sets up the toolbar
 * with a back button that finishes the activity, then builds the topics with FillData and hands
 * them, along with this activity, to SupportListAdapter.
 */
package ir.co.selvizo.spotcargodriver.Activities.Support;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.spotbar.api.R;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity {

    public RecyclerView supportRecycler = null;
    public SupportListAdapter adapter;
    private List<SupportModel> supportList;
    private Toolbar toolbar;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        toolbar = findViewById(R.id.toolbar_support);
        setSupportActionBar(toolbar);

        TextView textView = findViewById(R.id.SupportTitle_toolbar);

        textView.setText(R.string.support);

        back = findViewById(R.id.supportLeft_icon_id);

        back.setImageResource(R.drawable.ic_back_white);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        supportRecycler = findViewById(R.id.supporting_recycler);

        // The list is built before the adapter is made, because the adapter is given it at
        // construction.
        supportList = FillData();
        adapter = new SupportListAdapter(supportList, this);
        supportRecycler.setAdapter(adapter);
        // LinearLayoutManager lays the rows out in a single vertical list in the order FillData
        // returns.
        supportRecycler.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Returns a new list of six entries each time, in display order; each integer is passed to
     * SupportModel as given.
     */
    public List<SupportModel> FillData() {
        List<SupportModel> topics = new ArrayList<>();

        topics.add(new SupportModel("چه مشکلی دارید؟", 0));
        topics.add(new SupportModel("رسید سفر را می خواهم", 1));
        topics.add(new SupportModel("مشکلی در حمل بار دارم", 1));
        topics.add(new SupportModel("مشکلی با هزینه سفر دارم", 1));
        topics.add(new SupportModel("مشکل شما در لیست بالا نبود؟", 0));
        topics.add(new SupportModel("تماس با پشتیبانی", 10));


        return topics;
    }
}
