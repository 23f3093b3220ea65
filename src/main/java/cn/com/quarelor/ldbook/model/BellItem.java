/*
 * Sound choice shown in a list; title and rawId are fixed at construction, and select is the only
 * mutable state, starting false until setSelect changes it.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 提示音列表中的一项：名称、声音资源 id（1 表示自己录的声音），是否选中。
 */
public class BellItem {

    private String title;
    private int rawId;
    private boolean select;

    public BellItem(String title, int rawId) {
        this.title = title;
        this.rawId = rawId;
    }

    public String getTitle() {
        return title;
    }

    public int getRawId() {
        return rawId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
