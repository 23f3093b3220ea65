/*
 * Shows the notices stored in the local ActiveAndroid database as a favourites list, with a back
 * button and no search bar. The arguments set the title passed to the detail screen and the row
 * icon. loadData fills the adapter from a query over the whole table, both when the view is
 * created and again on every resume. Tapping a row puts its id in OACache and opens the detail
 * screen in a web-view activity.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;

import java.util.List;

public class NotifyFavFragment extends BaseFragment {

    private String type;
    private String title;

    private NotifyAdapter mAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getString("type");
        }
        mAdapter = new NotifyAdapter(getActivity());
        // Only type "xxzl" gets icon 18; any other type gets icon 2, including a null type when no
        // arguments were given.
        mAdapter.setDrawableId("xxzl".equals(type) ? R.drawable.oa_main_icon_18 : R.drawable.oa_main_icon_2);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override public int getDrawable() {
                return R.drawable.back;
            }

            @Override public void performAction(View view) {
                finish();
            }

            @Override public String getTitle() {
                return null;
            }

            @Override public String getTitleMsg() {
                return getString(R.string.oa_fav);
            }
        });
        View rootView = inflater.inflate(R.layout.oa_normal_listview, container, false);
        // The shared list layout includes a search bar, which this screen hides.
        rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
        ListView lv = (ListView) rootView.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped notice's id goes into OACache before the detail screen opens, and the
                // notifyDataSetChanged call below makes the list redraw after that change.
                OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
                bundle.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
                bundle.putString("title", title);
                FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
                mAdapter.notifyDataSetChanged();
            }
        });
        loadData();
        return rootView;
    }

    private void loadData() {
        // A Select with no where clause returns every stored NotifyModel row, unfiltered.
        List<NotifyModel> models = new Select().from(NotifyModel.class).execute();
        mAdapter.addAll(models);
        mAdapter.notifyDataSetChanged();
    }

    @Override public void onResume() {
        super.onResume();
        // Running the query again here picks up rows that were stored while another screen was
        // showing.
        loadData();
    }
}
