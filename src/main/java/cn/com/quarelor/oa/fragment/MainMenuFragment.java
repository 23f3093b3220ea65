/*
 * Builds the OA home grid and loads the user's module menu from the server asynchronously, filling
 * the grid when the reply arrives. The ApiUtil singleton is the shared state. init parses the
 * reply and getMainColumn feeds the grid. getSubTaskColumn is read only when an item is tapped, so
 * the task entry uses whatever the last successful load stored. A tap turns the item's typeId into
 * a fragment class name and opens it in a new activity, passing the title and, for some types,
 * extra arguments.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * OA home: the module menu the backend gives for this user (ApiUtil parses it and keeps each
 * module's address by pid); a tap opens that module's screen.
 */
public class MainMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by the network callback and read by onItemClick; grid positions map straight to its
     * items.
     */
    private MenuGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_app_name);
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        GridView grid = new GridView(getActivity());
        // A fixed three-column layout.
        grid.setNumColumns(3);
        adapter = new MenuGridAdapter(getActivity());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The user id is URL-encoded into the MAIN_COLUMN format; the one-argument
        // URLEncoder.encode uses the platform default charset, and the account must already be
        // present.
        OkHttpUtils.get().url(String.format(Constant.MAIN_COLUMN(),
                URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())))
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Must run before getMainColumn, because the menu is read out of the state that
                // init parses.
                ApiUtil.getInstance().init(response);
                adapter.clear();
                // addAll replaces the grid contents; a null main column leaves the grid empty.
                adapter.addAll(ApiUtil.getInstance().getMainColumn());
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the grid keeps whatever it showed before; only a toast appears.
                showToast(R.string.oa_connect_server_fail);
            }
        });
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = adapter.getItem(position);
        Bundle args = new Bundle();
        args.putString("title", item.getTitle());
        String screen;
        // typeId must be decimal integer text; a value that does not parse throws
        // NumberFormatException here.
        switch (Integer.parseInt(item.getTypeId())) {
            case ApiUtil.RWZX_CONSTANT:
                screen = "TaskFragment";
                // Builds one object per sub-task tag, with its title, an empty icon and its
                // linkUrl under "type". For example, two tags give an array of two such objects,
                // passed on as a string.
                JSONArray documents = new JSONArray();
                try {
                    for (MenuItem tag : ApiUtil.getInstance().getSubTaskColumn()) {
                        documents.put(new JSONObject().put("title", tag.getTitle()).put("icon", "").put("type", tag.getLinkUrl()));
                    }
                } catch (Exception e) {
                }
                args.putString("documents", documents.toString());
                break;
            case ApiUtil.TZGG_CONSTANT:
                screen = "NotifyFragment";
                break;
            case ApiUtil.NBYJ_CONSTANT:
                screen = "MailMainFragament";
                break;
            case ApiUtil.GZRZ_CONSTANT:
                screen = "DiaryFragment";
                break;
            case ApiUtil.GZRJ_OLD:
                screen = "DiaryAllFragment";
                break;
            case ApiUtil.RCGL_CONSTANT:
                screen = "ScheduleFragment";
                break;
            case ApiUtil.TXL_CONSTANT:
                screen = "ContactFragment";
                break;
            case ApiUtil.YCC_CONSTANT:
            // Both of these type ids open the same cloud screen.
            case ApiUtil.WJK:
                screen = "CloudFragment";
                break;
            case ApiUtil.GLOBAL_SCHEDULE:
                screen = "GloBalFragment";
                // Only the global schedule screen also receives the item's linkUrl.
                args.putString("linkUrl", item.getLinkUrl());
                break;
            default:
                // Type ids not listed here ignore the tap.
                return;
        }
        // Opened by name, like the app's other menus (BaseAppActivity), from this package.
        try {
            // For example, "NotifyFragment" resolves to
            // cn.com.quarelor.oa.fragment.NotifyFragment; if no such class exists, the user sees a
            // can-not-open toast.
            FragmentUtil.navigateToInNewActivity(getActivity(),
                    Class.forName(getClass().getPackage().getName() + "." + screen), args);
        } catch (ClassNotFoundException e) {
            showToast(R.string.oa_can_not_open);
        }
    }
}
