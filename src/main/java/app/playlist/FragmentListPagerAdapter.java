package app.playlist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a given fragment list. The list is kept by reference, so later changes to it change
 * the page count.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// Returns total number of pages
	@Override
	public int getCount() {
		return this.fragments.size();
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		Fragment f = (Fragment)this.fragments.get(position);
		return f;
	}
}
