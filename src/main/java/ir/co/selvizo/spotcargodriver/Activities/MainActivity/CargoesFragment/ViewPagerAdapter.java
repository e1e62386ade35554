/*
 * Backs a pager with two parallel lists that addFragments fills in step, so index i of one always
 * matches index i of the other. The pager reads the count, the page and the title by position from
 * these lists.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the fragments in the order they were added; each page's title is the one given with
 * it (callers pass null and set the tab views themselves).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Only grows, since nothing here removes or clears entries.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for pages added with a null title, because the title is stored exactly as
        // given.
        return titles.get(position);
    }
}
