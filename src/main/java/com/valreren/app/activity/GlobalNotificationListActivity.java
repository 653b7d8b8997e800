package com.valreren.app.activity;

import android.support.v4.app.Fragment;

import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;

/**
 * Notifications that belong to no event. Works like NotificationListActivity, with the global
 * notifications section whether or not an event is current, and also checks the server for
 * notifications of no event.
 */
public class GlobalNotificationListActivity extends NotificationListActivity {

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getGlobalNotificationsSection();
    }

    @Override
    public Section getSection() {
        if (section == null) {
            section = getFakeSectionActive();
        }
        return section;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Tools.existConnection(this)) {
            apiTaskFragment.checkNotifications(null);
        }
    }

    @Override
    protected Fragment getListFragment() {
        return new GlobalNotificationListFragment();
    }

    /**
     * Lists the stored notifications that have no event; the search box is left out, since the
     * query filters work per event.
     */
    public static class GlobalNotificationListFragment extends NotificationListFragment {

        @Override
        protected boolean hasSearch() {
            return false;
        }

        @Override
        public void updateList() {
            BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
            adapter.setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllWithOutEvent());
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Section getSection() {
            return ((ValrerenActionBarActivity) getActivity()).getSection();
        }
    }
}
