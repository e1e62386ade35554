/*
 * Shows a two-tab cargo screen: a ViewPager holding a filter page and an all-cargoes page, with a
 * TabLayout whose tabs use custom TextViews. onCreateView sets the host activity's toolbar title,
 * fills the pager and links the tabs to it. It then selects the second tab, installs the custom
 * tab views, narrows the tab margins and adds a listener that recolors tab text as the selection
 * changes.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.co.selvizo.spotcargodriver.Activities.Filter.FilterFragment;
import ir.spotbar.api.R;

public class CargoesFragment extends Fragment {
    private Toolbar toolbar;
    private ViewPager viewPager =null;
    private TabLayout tabLayout=null;
    private boolean tabSelect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cargoes, container, false);
        // Toolbar views are looked up in the host activity, not in this fragment's layout, so the
        // activity must contain R.id.toolbar and R.id.PublicTitle_toolbar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        TextView titleToolbar = getActivity().findViewById(R.id.PublicTitle_toolbar);
        titleToolbar.setText(R.string.Cargoes);
        tabSelect = false;
        viewPager = view.findViewById(R.id.Cargoes_viewPager);
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.cargoes_tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 1 is selected before the listener is added, so this selection triggers no
        // recoloring; createTabIcons gives it the primary color by hand instead.
        tabLayout.getTabAt(1).select();
        createTabIcons();
        reduceMarginsInTabs(tabLayout, 10);
        // tabSelect stays false until the first onTabUnselected. On a switch, TabLayout reports
        // the old tab as unselected before the new one as selected, so the old tab's text turns
        // gray and the new tab's text turns primary with full alpha.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabSelect){
                    tabLayout.getTabAt(tab.getPosition()).getCustomView().setAlpha(1f);
                    TextView title = (TextView)tab.getCustomView();
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView title = (TextView)tab.getCustomView();
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray3));
                tabSelect = true;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        return view;
    }

    /**
     * Must run after setupWithViewPager, since getTabAt finds no tabs until the pager's pages have
     * created them. The colors match the initial state: tab 0 gray, selected tab 1 primary.
     */
    private void createTabIcons() {
        TextView filteredTab;
        filteredTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        tabLayout.getTabAt(0).setCustomView(filteredTab);
        filteredTab.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray3));
        filteredTab.setText(R.string.Filter);
        TextView totalCargoesTab;
        totalCargoesTab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab,null);
        tabLayout.getTabAt(1).setCustomView(totalCargoesTab);
        totalCargoesTab.setText(R.string.totalCargoes);
        totalCargoesTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

    }

    // inja kari ke Mikonim ine k b dar'e ViewPaeme Man 2 factment Ro add kardn.
    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager so the pages belong to this fragment; insertion order
        // fixes the positions, with the filter at 0 and all cargoes at 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragments(new FilterFragment(), null);
        adapter.addFragments(new TotalCargoesFragment(), null);
        viewPager.setAdapter(adapter);
    }
    /**
     * Treats the TabLayout's first child as the strip holding the tab views and sets each tab's
     * left and right margin to marginOffset in pixels; with 10, adjacent tabs end up 20 px apart.
     * Tabs without margin layout params are skipped, and nothing happens if the first child is not
     * a ViewGroup.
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

}
