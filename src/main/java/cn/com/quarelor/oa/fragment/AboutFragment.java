/*
 * Shows the app name and the installed version in one centred TextView built in code. The action
 * bar gets a back icon that finishes the screen.
 */
package cn.com.quarelor.oa.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

/** About: the app's name and the version installed. */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_about);
            }
        });
        // If the package lookup fails, version stays empty and the second line ends right after
        // its label.
        String version = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        // Produces two lines, the name and then the version label followed directly by
        // versionName; no separator is added between the label and the version.
        view.setText(getString(R.string.oa_app_name) + "\n" + getString(R.string.oa_current_version) + version);
        return view;
    }
}
