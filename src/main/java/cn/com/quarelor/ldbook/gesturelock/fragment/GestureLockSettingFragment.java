/*
 * Shows a settings list with one switch row that turns the gesture lock on or off. onCreate builds
 * the row, sets its switch from whether "lock_key" in "LOGIN_PREFERENCE" is non-empty, and hands
 * it to the adapter. onCreateView inflates the list, sets the host activity's title and back
 * action, and binds the adapter. Switching off deletes the stored key, and switching on navigates
 * to GestureLockSetupFragment with a title in the bundle. The host activity must be a
 * BaseActivity.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.oa.activity.BaseActivity;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

public class GestureLockSettingFragment  extends Fragment{

    private ListView listView;
    private SettingAdapter adapter;
    private List<SettingItem> items;
    private SettingItem gestureLockItem;
    /**
     * Kept as a field so the click listener can edit the same preferences later.
     */
    private SharedPreferences loginshare;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new SettingAdapter(getActivity());
        items = new ArrayList<SettingItem>();

        gestureLockItem = new SettingItem(R.drawable.more_password, getResources().getString(R.string.chg_pwd));

        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        if(gestureLockItem != null){
            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so either
            // one leaves the switch off.
            if (!TextUtils.isEmpty(loginshare.getString("lock_key",null))){
                gestureLockItem.setSwtich(true);
            }else {
                gestureLockItem.setSwtich(false);
            }

            gestureLockItem.setSwtichListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's selected state stands for the switch position, and this
                    // listener flips it by hand before acting.
                    if(v.isSelected()){
                        v.setSelected(false);
                        SharedPreferences.Editor edit = loginshare.edit();
                        edit.remove("lock_key");
                        // commit writes synchronously, so a later read of "lock_key" already sees
                        // it removed.
                        edit.commit();
                    }else {
                        // The switch shows on as soon as navigation starts; this fragment writes
                        // no key on this path.
                        v.setSelected(true);
                        Bundle bundle = new Bundle();
                        bundle.putString("title","设置手势密码");
                        FragmentUtil.navigateTo(getFragmentManager(), new GestureLockSetupFragment(), bundle);

                    }
                }
            });
        }
        items.add(gestureLockItem);
        // Items are added in onCreate, so the adapter already holds them when onCreateView binds
        // it.
        adapter.addItems(items);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gesture_lock_setting_layout,null);
        ((BaseActivity)getActivity()).changeTitle("设置");
        ((BaseActivity)getActivity()).setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return cn.com.quarelor.word.R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                // The home action hands off to the host activity's own back handling.
                getActivity().onBackPressed();
            }

            @Override
            public String getTitle() {
                return "设置";
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        // The inflated layout must contain a ListView with the id android.R.id.list.
        listView = (ListView)view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        return view;
    }

}
