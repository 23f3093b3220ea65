/*
 * Shows the current user's applications, grouped by type, in a list. Once the host activity
 * exists, the fragment attaches an ApplicationGridAdapter to the list view and fetches the groups
 * from the server, passing the user's id and a font type taken from the saved language preference.
 * A reply with errorID 0 and a non-empty result becomes one ApplicationGridModel per group,
 * gathered in the shared list and handed to the adapter. Server errors, unparsable JSON and
 * network failures each end in a toast.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.ApplicationGridAdapter;
import cn.com.quarelor.ldbook.model.ApplicationGridModel;
import cn.com.quarelor.ldbook.model.ApplicationModel;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationFragment extends BaseFragment {
    private ApplicationGridAdapter adapter;
    private ListView listView;
    /**
     * Holds the groups from the latest non-empty reply; it is cleared before each refill, so a
     * second fetch does not keep earlier groups in it.
     */
    private List<ApplicationGridModel> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application, null);
        ((TextView) view.findViewById(android.support.v4.R.id.title)).setText(getResources().getString(R.string.application));
        listView = (ListView) view.findViewById(cn.com.quarelor.word.R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created and attached before getList runs, so the response callback always
        // has an adapter to fill.
        adapter = new ApplicationGridAdapter(getActivity());
        listView.setAdapter(adapter);
        getList();
    }

    private void getList() {
        // Any saved language other than "zh_cn" selects "zh_tw". With no saved value the default
        // "zh_cn" is read, so a fresh install requests "zh_cn", while a saved "en" would request
        // "zh_tw".
        String language = "zh_tw";
        String type = ShareUtils.getString(getActivity(), "language", "zh_cn");
        if (type.equals("zh_cn")) {
            language = "zh_cn";
        }
        String url = String.format(Constant.API_URL() + "ls_getParentApplicationList.do?userId=%s&fontType=%s", MyApp.getInstance().getAccount().getUserid(), language);
        MyApp.getInstance().getHttpClient().get(getActivity(), url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject result) {
                try {
                    // A reply lacking the "error" object or its "errorID" throws JSONException and
                    // ends in the request_fail toast below.
                    JSONObject error = result.getJSONObject("error");
                    int errorID = error.getInt("errorID");
                    if (errorID == 0) {
                        JSONArray resultArray = result.getJSONArray("result");
                        // An empty result array leaves both the list and the adapter as they were,
                        // so groups already shown are not removed.
                        if (resultArray.length() > 0) {
                            list.clear();
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject object = resultArray.getJSONObject(i);
                                ApplicationGridModel model = new ApplicationGridModel();
                                model.setType(object.getString("type"));
                                JSONArray appArray = object.getJSONArray("application");
                                Gson gson = new GsonBuilder().create();
                                // The TypeToken keeps the generic element type, so Gson maps each
                                // element of the group's "application" array onto an
                                // ApplicationModel.
                                ArrayList<ApplicationModel> tempList = gson.fromJson(appArray.toString().trim(), new TypeToken<List<ApplicationModel>>() {
                                }.getType());
                                model.setList(tempList);
                                list.add(model);
                            }
                            // The adapter gets the rebuilt list only after every group has parsed;
                            // a JSONException partway through skips this call.
                            adapter.addAll(list);
                        }
                    } else {
                        ToastUtil.showMessage(getActivity(), error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getActivity(), R.string.request_fail);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(getActivity(), R.string.net_error_reload);
            }
        });
    }
}
