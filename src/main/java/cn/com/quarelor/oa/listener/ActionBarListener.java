package cn.com.quarelor.oa.listener;

import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.oa.widgets.ActionBar;

import com.zhy.http.okhttp.OkHttpUtils;

/** What an OA host screen offers its fragments: the action bar, back hook and the HTTP client. */
public interface ActionBarListener {

	OkHttpUtils getHttpClient();

	void changeTitle(String txt);

	void setHomeAction(ActionBar.Action mAction);

	View addRightAction(ActionBar.Action mAction);

	EditText setSearch(ActionBar.Action mAction);

	void removeRightActions();

	void addBaclListener(BackListener backListener);

	void removeBaclListener();

	void hideActionBar();
}
