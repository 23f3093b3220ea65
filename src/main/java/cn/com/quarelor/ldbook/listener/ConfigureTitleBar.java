package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.BarItem;

/**
 * A screen with the common title bar (action_bar) says here what its left button, title and
 * right button are; ActionBarService applies them. A null item hides that button.
 */
public interface ConfigureTitleBar {

    BarItem getLeft();

    BarItem getRight();

    String getBarTitle();
}
