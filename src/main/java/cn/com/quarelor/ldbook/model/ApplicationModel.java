/*
 * Read-only application entry with no setters, so its three fields stay null unless a parser
 * writes the fields directly, as reflection-based JSON parsing does.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 应用页中的一个应用（由服务器 JSON 的 application 数组解析）：名称、图标地址、访问路径
 * （"native:xxx" 为本地界面，其余为本地网页）。
 */
public class ApplicationModel {

    private String name;
    private String iconPath;
    private String accessPath;

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getAccessPath() {
        return accessPath;
    }
}
