/*
 * Hosts the past and current cargo lists as two tabs over a ViewPager and sets the activity
 * toolbar title. Tabs use custom TextViews: the selected tab is colored primary and the others
 * gray. The view opens on the current tab at index 1. On resume it re-applies the language stored
 * in default preferences, falling back to "fa", and writes that language back.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment.ViewPagerAdapter;
import ir.spotbar.api.R;

import java.util.Locale;

public class MyCargoesFragment extends Fragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set to false when the view is created and to true in onTabUnselected. Only then does
     * onTabSelected recolor a tab; the starting tab gets its color from createTabIcons.
     */
    private boolean tabSelect;

    public MyCargoesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_cargoes, container, false);

        //Fragment Toolbar Setup
        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        ((TextView)getActivity().findViewById(R.id.PublicTitle_toolbar)).setText(R.string.My_Cargoes);

        tabSelect=false;
        viewPager = (ViewPager) view.findViewById(R.id.Cargoes_viewPager);
        // Adapter order fixes the tab indices used below: 0 is past and 1 is current.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.cargoes_tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Runs before the listener is added and before custom views exist, so the starting tab's
        // colors come from createTabIcons.
        tabLayout.getTabAt(1).select();

        // Must follow setupWithViewPager, because that creates the tabs that getTabAt returns.
        createTabIcons();
        reduceMarginsInTabs(tabLayout,10);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                //Change text color and alpha of the selected tab
                if(tabSelect) {
                    // Sets alpha back to full opacity on the selected tab's custom view.
                    tabLayout.getTabAt(tab.getPosition()).getCustomView().setAlpha(1f);
                    TextView title=(TextView)tab.getCustomView();
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView title=(TextView)tab.getCustomView();
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray3));
                tabSelect=true;
            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    /**
     * Each tab gets its own inflated TextView; the past tab starts gray and the current tab starts
     * primary, matching the tab selected at index 1.
     */
    private void createTabIcons() {
        TextView Past_Tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        tabLayout.getTabAt(0).setCustomView(Past_Tab);
        Past_Tab.setTextColor(ContextCompat.getColor(getContext(),R.color.Gray3));
        Past_Tab.setText(R.string.pastCargoes);

        //  Default Current tab Have a colorPrimary
        TextView Current_Tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        tabLayout.getTabAt(1).setCustomView(Current_Tab);
        Current_Tab.setText(R.string.currentCargoes);
        Current_Tab.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragments(new PastCargoesFragment(), null);
        adapter.addFragments(new CurrentCargoesFragment(), null);
        viewPager.setAdapter(adapter);
    }

    /**
     * Treats the TabLayout's first child as the strip holding the tab views and sets each view's
     * left and right margin to marginOffset raw pixels. With 10, adjacent tabs end up 20 px apart.
     * If that child is not a ViewGroup, nothing changes.
     */
    public static void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {

        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }

            tabLayout.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
        setLocale(shared.getString("myLanguage", "fa"));
    }

    private void setLocale(String lang) {

        // Resources are updated on the UI thread; views already inflated keep their text until
        // they are recreated.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
                // Writes the applied language back, so a first run stores the "fa" default.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putString("myLanguage", lang);
                editor.apply();
            }
        });

    }
}
