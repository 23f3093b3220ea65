/*
 * Lets a fragment drive its host's title bar: the title, the home and right actions, the menu, a
 * search field returned for input, and a back-key listener.
 */
package cn.com.quarelor.ldbook.listener;

import android.widget.EditText;

import cn.com.quarelor.ldbook.widgets.ActionBar;

/**
 * 宿主界面提供给片段的标题栏操作
 */
public interface ActionBarListener {

    void changeTitle(String title);

    void setHomeAction(ActionBar.Action action);

    void addRightAction(ActionBar.Action action);

    void openMenu();

    void removeRightActions();

    EditText setSearch(ActionBar.Action action);

    void addBaclListener(BackListener listener);

    void removeBaclListener();
}
