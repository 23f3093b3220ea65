package cn.com.quarelor.oalibrary.widgets;

/**
 * 列表界面适配器接口.
 */
public interface DynamicGridAdapterInterface {
    /**
     * 重新排序列表项
     */
    void reorderItems(int originalPosition, int newPosition);

    /**
     * 该位置的项是否可以排序
     */
    boolean canReorder(int position);
    
    /**
     * 列表项的列数
     */
    public int getColumnCount();
}
