/*
 * Plain holder of one carousel page index; position is 0 until setPosition is called.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 应用页顶部轮播中的一页（按位置区分）
 */
public class Applicationpojo {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
