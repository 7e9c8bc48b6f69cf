/*
 * Shows a list of platform fragments as pager pages, and can stop the user from swiping between
 * them. The setters are chained, then create() installs an adapter that reads the fragment list
 * and the manager each time it is asked, so both must be set before the pager first lays out. Page
 * changes are gathered into one fragment transaction and committed when the pager finishes its
 * update.
 */
package fr.solrivo.smartguide.ui.components.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager of platform fragments, which can be kept from swiping.
 */
public class SMAViewPager extends ViewPager {
    protected FragmentManager fragmentManager;
    protected List<Fragment> fragments;
    protected boolean swipeable = true;

    public SMAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAViewPager fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public SMAViewPager setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public SMAViewPager create() {
        setAdapter(new PagerAdapter() {
            // One transaction shared by the instantiateItem and destroyItem calls of a single
            // pager update; it is null between updates.
            private FragmentTransaction transaction;

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = fragments.get(position);
                if (transaction == null)
                    transaction = fragmentManager.beginTransaction();
                // A fragment detached when its page left is attached again and keeps its state; a
                // fragment not yet added goes into the pager's own container.
                if (fragment.isAdded())
                    transaction.attach(fragment);
                else
                    transaction.add(container.getId(), fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object fragment) {
                if (transaction == null)
                    transaction = fragmentManager.beginTransaction();
                transaction.detach((Fragment) fragment);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (transaction != null) {
                    // Runs the gathered changes at once, so the page views exist when the pager
                    // matches them, and the commit still happens after the state was saved.
                    transaction.commitNowAllowingStateLoss();
                    transaction = null;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object fragment) {
                return ((Fragment) fragment).getView() == view;
            }
        });
        return this;
    }

    public SMAViewPager swipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When not swipeable, the pager neither takes touches from its children nor handles its
        // own, so swipes do nothing.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
