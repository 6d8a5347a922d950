/*
 * Ties TabHost's tab switching to a FragmentManager. setup(context, manager, id) must run before
 * any addTab call, because addTab reads mContext and onAttachedToWindow reads mFragmentManager.
 * Tabs are kept as TabInfo entries in mTabs, in the order they were added. While the host is
 * attached, each tab change goes through doTabChanged, which builds a single transaction that
 * detaches the last tab's fragment and attaches or creates the new one. When attached to a window,
 * the host first matches fragments the manager already holds to their tabs by tag and keeps only
 * the current one attached, then shows the current tab.
 */
package com.melnevan.ramcharity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs show support Fragments in the container given to setup. Each tab's
 * fragment is added with the tab tag as its fragment tag, and switching tabs detaches the
 * previous fragment and attaches (or first adds) the new one. The layout holds
 * android:id/tabs and android:id/tabcontent, as TabHost.setup requires.
 */
public class BaiduFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * The tab whose fragment is attached now; it is null until a tab is first shown and is
     * compared by identity in doTabChanged.
     */
    private TabInfo mLastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; tab changes and leftover-fragment
     * checks touch the FragmentManager only while it is set.
     */
    private boolean mAttached;

    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        /**
         * Filled from the manager by tag or by instantiation, then reused on later switches, where
         * it is attached again instead of being recreated.
         */
        private Fragment fragment;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }

    /**
     * TabHost needs some content for every tab; the fragments live in the container instead, so
     * each tab gets an empty view.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public BaiduFragmentTabHost(Context context) {
        super(context, null);
    }

    public BaiduFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // The plain TabHost setup has to run before any tab is added.
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        if (mAttached) {
            // A fragment left over from a saved state is detached unless its tab is current.
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
        }

        mTabs.add(info);
        // Counts taken before adding tell whether the new indicator landed in the TabWidget or on
        // the host.
        int tabCount = getTabWidget().getTabCount();
        int childCount = getChildCount();
        addTab(tabSpec);
        // Robolectric's TabHost puts the indicator on the host itself instead of in the
        // TabWidget. Moving it there keeps getTabWidget().getChildAt(i) and tab clicks working.
        if (getTabWidget().getTabCount() == tabCount && getChildCount() > childCount) {
            View indicator = getChildAt(getChildCount() - 1);
            removeView(indicator);
            // Width 0 with weight 1 shares the widget's width evenly, so with four tabs each
            // indicator gets a quarter.
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            getTabWidget().addView(indicator);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This tag must match a TabInfo tag, or doTabChanged throws; with no tabs added it matches
        // none.
        String currentTab = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                // The current tab's surviving fragment stays attached and becomes mLastTab, so
                // doTabChanged below finds nothing to switch.
                if (tab.tag.equals(currentTab)) {
                    mLastTab = tab;
                } else {
                    // One transaction is opened lazily and handed to doTabChanged, so all detaches
                    // and the showing of the current tab commit together.
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        ft = doTabChanged(currentTab, ft);
        if (ft != null) {
            ft.commit();
            // Running the transaction now puts the current fragment in place during attach instead
            // of on a later pass.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Changes made before attach are skipped, and onAttachedToWindow then shows whichever tab
        // is current.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The search goes over every tab without stopping early, so with a duplicated tag the last
        // match wins.
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        // Selecting the tab already shown changes nothing and returns ft as it was passed in,
        // which may be null.
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // The fragment class is instantiated by name with the tab's args the first time
                // this tab is shown.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            mLastTab = newTab;
        }
        return ft;
    }
}
