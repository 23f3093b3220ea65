/*
 * Holds a file path string and a Method.StrList, both supplied through the only constructor. It
 * has exactly the shape of GroupHeadImageEvent, so only the class type tells the two apart.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class DeleteGroupHeadEvent extends BaseEvent {

    private String argetFile;

    private Method.StrList list;

    public DeleteGroupHeadEvent(String argetFile, Method.StrList list) {
        this.argetFile = argetFile;
        this.list = list;
    }

    public String getArgetFile() {
        return argetFile;
    }

    public void setArgetFile(String argetFile) {
        this.argetFile = argetFile;
    }

    public Method.StrList getList() {
        return list;
    }

    public void setList(Method.StrList list) {
        this.list = list;
    }
}
