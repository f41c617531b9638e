/*
 * Supplies a fixed list of ready-made fragments to a ViewPager, with the title at the same index
 * in titlesArray. The count comes from the fragment list, so titlesArray needs at least that many
 * entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.additional;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabsFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> tabsList;
    private String[] titlesArray;

    public TabsFragmentAdapter(FragmentManager fm,
                               ArrayList<Fragment> tabsList,
                               String[] titlesArray) {
        super(fm);
        this.tabsList = tabsList;
        this.titlesArray = titlesArray;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titlesArray[position];
    }

    @Override
    public Fragment getItem(int position) {
        return tabsList.get(position);
    }

    @Override
    public int getCount() {
        return tabsList.size();
    }
}
