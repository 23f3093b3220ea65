package cn.com.quarelor.ldbook.event;

import java.util.List;

/**
 * User ids the app has no profile of yet; the conversation list asks the server for them.
 */
public class NewUserEvent extends BaseEvent {

    private List<String> userList;

    public NewUserEvent(List<String> userList) {
        this.userList = userList;
    }

    public List<String> getUserList() {
        return userList;
    }
}
