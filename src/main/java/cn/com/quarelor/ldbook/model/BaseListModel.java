/*
 * Contract with two string getters, getFirstLatter and getAllLatter, for items in such lists.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 可按拼音排序、检索的列表项
 */
public interface BaseListModel {
    String getFirstLatter();

    String getAllLatter();
}
