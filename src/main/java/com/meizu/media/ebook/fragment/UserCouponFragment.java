/*
 * Shows a user's coupons as two swipeable pages, available and unavailable, kept in step with two
 * action-bar tabs. onCreate reads the title from saved state or arguments. onCreateView binds the
 * pager and attaches the two-page adapter. setupActionBar builds the tabs. Each side drives the
 * other: a tab tap moves the pager, and a page change or scroll updates the tabs. That linkage
 * relies on actionBar having been set by setupActionBar before the pager scrolls.
 */
package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.adapter.FragmentPagerAdapter;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.ActionBar;

public class UserCouponFragment extends BaseFragment {
    /**
     * Argument specifying the action bar title.
     */
    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";
    /**
     * Page indices, which match the order in which setupActionBar adds the tabs.
     */
    public static final int AVAILABLE_POSITION = 0;
    public static final int UNAVAILABLE_POSITION = 1;

    @InjectView(R.id.viewpager) ViewPager mViewPager;

    private String actionBarTitle;
    private CouponAvailableFragment availableFragment;
    private CouponUnavailableFragment unavailableFragment;
    private ActionBar actionBar;

    private FragmentPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Saved state takes precedence so the title written in onSaveInstanceState survives
		// recreation. On a first launch, the arguments must contain a bundle or this line
		// dereferences null.
		Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();

    	actionBarTitle = arguments.getString(ARGUMENT_ACTION_BAR_TITLE);
        // Retained instances skip onCreate on configuration changes, so the fields set here
        // persist across them.
        setRetainInstance(true);

        availableFragment = new CouponAvailableFragment();
        unavailableFragment = new CouponUnavailableFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_ACTION_BAR_TITLE, actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartUserCoupon();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopUserCoupon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        availableFragment = null;
        unavailableFragment = null;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		ButterKnife.inject(this, view);
		
        // Forwards pager motion to the tab strip so the tab indicator follows the swipe.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            // Holds the most recent drag/settle state so onPageScrolled can pass it to
            // setTabScrolled.
            private int scrollState;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // actionBar is null until setupActionBar runs, so a scroll before then would
                // throw.
                actionBar.setTabScrolled(position, positionOffset, scrollState);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab re-enters onTabSelected, which calls setCurrentItem for the
                // page that is already current.
                actionBar.selectTab(actionBar.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;                
            }
        });
		
    	// The child manager scopes the page fragments to this fragment's lifecycle.
    	FragmentManager fragmentManager = getChildFragmentManager();
    	pagerAdapter = new Adapter(fragmentManager);
    	mViewPager.setAdapter(pagerAdapter);
		
		return view;
	}
	
	@Override
	public void setupActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
		// 2: tab navigation mode
		this.actionBar.setNavigationMode(2);
		this.actionBar.removeAllTabs();
		actionBar.setTitle(actionBarTitle);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Tabs are added available-then-unavailable, so tab position 0 maps to AVAILABLE_POSITION
		// and position 1 maps to UNAVAILABLE_POSITION.
		this.actionBar.addTab(actionBar.newTab().setText(R.string.available_coupon)
				.setTabListener(tabListener));
		this.actionBar.addTab(actionBar.newTab().setText(R.string.unavailable_coupon)
				.setTabListener(tabListener));
		
		this.actionBar.setScrollTabAllowCollapse(true);
	}
	
	private ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
			//do nothing
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
			// Tabs can fire before onCreateView has bound the pager, or after reset. Example:
			// tapping the second tab gives position 1, which smooth-scrolls to the unavailable
			// page.
			if(mViewPager != null){
				int pagerPosition = tab.getPosition();
				mViewPager.setCurrentItem(pagerPosition, true);
			}
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
			//do nothing
		}
	};
	
	class Adapter extends FragmentPagerAdapter {
		public Adapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each call builds a new page and overwrites the field that onCreate filled. Any
			// position other than 0 or 1 returns null, and getCount keeps the pager from asking
			// for one.
			LoaderRecyclerViewFragment fragment = null;
			if(position == AVAILABLE_POSITION) {
				availableFragment = new CouponAvailableFragment();
				fragment = availableFragment;
			}else if (position == UNAVAILABLE_POSITION){
				unavailableFragment = new CouponUnavailableFragment();
				fragment = unavailableFragment;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Fixed at two pages, one per tab.
			return 2;
		}
	}
}
