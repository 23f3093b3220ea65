/*
 * Maps a tab position to a new fragment for that tab: 0 ConversationFragment, 1
 * ScheduleTabFragment, 2 ApplicationFragment, 3 DynamicFragment, 4 SettingFragment.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.support.v4.app.Fragment;

public class ChatTabFragment extends Fragment {

    public static Fragment newInstance(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                //消息
                fragment = new ConversationFragment();
                break;
            case 1:
                fragment = new ScheduleTabFragment();
                break;
            case 2:
                fragment = new ApplicationFragment();
                break;
            case 3:
                fragment = new DynamicFragment();
                break;
            case 4:
                //设置
                fragment = new SettingFragment();
                break;
        }
        // A position outside 0 to 4 leaves fragment null, so callers get null for an unknown tab.
        return fragment;
    }
}
