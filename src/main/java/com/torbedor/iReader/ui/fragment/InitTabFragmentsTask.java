/*
 * Builds each main tab's fragment by hand and drives it through its lifecycle without a fragment
 * transaction. For every empty slot in tabHolders it creates a fragment from the tab factory and
 * injects its parent, host and view by reflection. It then calls the lifecycle callbacks in order
 * and stores the fragment in a new holder. Slots that already hold a fragment are skipped, so
 * running the task again only fills gaps.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ViewWrapper;

import com.torbedor.iReader.bookshelf.ui.MainTabConfig.TabFactory;

class InitTabFragmentsTask implements Runnable {
    final MainTabFragment tabFragment;
    final Bundle savedState;

    InitTabFragmentsTask(MainTabFragment tabFragment, Bundle savedState) {
        this.tabFragment = tabFragment;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        for (int i = 0; i < tabFragment.tabHolders.length; i++) {
            if(tabFragment.tabHolders[i] == null || tabFragment.tabHolders[i].fragment == null) {
                MainTabFragment.TabHolder holder = new MainTabFragment.TabHolder();
                BaseFragment fragment = TabFactory.createFragment(i);
                fragment.setCoverFragmentManager(tabFragment.getCoverFragmentManager());
                // The parent and host fields are set by name because no fragment manager attaches
                // this fragment; onAttach and onCreate below run with these fields already in
                // place.
                Util.setField(fragment, "mParentFragment", tabFragment);
                Util.setField(fragment, "mHost", new TabFragmentHost(tabFragment, tabFragment.getContext(), null, 0));
                fragment.onAttach(tabFragment.getActivity());
                fragment.onCreate(savedState);
                View view = fragment.onCreateView(fragment.getLayoutInflater(), tabFragment.tabLayout, savedState);
                // Only a view that has no parent yet is wrapped; a view already inside a parent is
                // stored as returned.
                if(view.getParent() == null) {
                    view = ViewWrapper.wrap(view);
                }
                // mView is injected before onViewCreated and onActivityCreated, so code in those
                // callbacks that reads the fragment's view gets this one.
                Util.setField(fragment, "mView", view);
                fragment.onViewCreated(view, savedState);
                fragment.onActivityCreated(savedState);
                fragment.setParentCallbak(tabFragment);
                holder.fragment = fragment;
                tabFragment.tabHolders[i] = holder;
            }
        }
    }
}
