package com.brinotro.xdd.yuan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.data.ForumExtraStore;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息Tab页。
 */
public class CommunicateFragment extends BaseFragment {

    private TabsAdapter pagerAdapter;

    private ViewPager pager;
    
    private TabPageIndicator tabIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.communicate_fragment, container, false);

        this.pager = (ViewPager) v.findViewById(R.id.commu_pager);
        this.tabIndicator = (TabPageIndicator) v.findViewById(R.id.commu_tab_indicator);

        pagerAdapter = new TabsAdapter(getChildFragmentManager());

        this.pager.setAdapter(pagerAdapter);

        this.tabIndicator.setViewPager(pager);

        return v;
    }
    
    private void updateTabCount(int position) {
        // Only whether the tab has unread items reaches the indicator, not the number.
        int count = TabsAdapter.getUnreadCount(position);
        tabIndicator.a(position, count > 0);
    }

    private final class TabsAdapter extends FragmentPagerAdapter {
        
        /**
         * Holds the fragments made by getItem, keyed by page. An entry is removed when its page is
         * destroyed, so lookups for that page return null.
         */
        private Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(Integer.valueOf(position));
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            // Pages 0 and 1 are chats and forum. Every other position, here only 2, is contacts.
            // getCount and getPageTitle must keep the same order.
            switch (position) {
            case 0:
                fragment = ChatFragment.newInstance();
                break;
            case 1:
                fragment = ForumFragment.newInstance();
                break;
            default:
                fragment = ContactsFragment.newInstance();
            }
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
            case 0:
                return getString(R.string.chat_list_title);
            case 1:
                return getString(R.string.forum_title);
            default:
                return getString(R.string.contacts_title);
            }
        }
        
        public static int getUnreadCount(int position) {
            switch (position) {
            case 0:
                return ChatExtraDao.getUnreadCount();
            case 1:
                return ForumExtraStore.countUnread();
            default:
                // For the third tab, the count is the current user's connections with active "0"
                // and pending "1".
                return ConnectionDao.queryListDetailed(Connection.class, false,
                        "user_id=? and active=? and pending=?", new String[] { AccountDao.getCurrentUserId(), "0", "1", },
                        null, null, "identity desc", null).size();
            }
        }

    }

    @Override
    public final void onBecomeVisible() {
        // All three tab marks are refreshed before the visible page is notified. A page with no
        // fragment in the map is skipped.
        updateTabCount(0);
        updateTabCount(1);
        updateTabCount(2);
        BaseFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
        if (fragment != null) {
            fragment.onBecomeVisible();
        }
    }

}
