/*
 * Shows the rules screen opened from Step1Activity, and tapping the close label returns there.
 */
package ir.co.selvizo.spotcargodriver.Activities.Register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.spotbar.api.R;

public class RulesActivity extends RegisterBaseActivity
{
    private TextView TvClose = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        TvClose = (TextView) findViewById(R.id.TV_close);
        TvClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only finishing is needed, since Step1Activity starts this screen without waiting
                // for a result.
                finish();
            }
        });
    }

}
