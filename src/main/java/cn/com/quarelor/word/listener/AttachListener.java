/*
 * Host contract that supplies ids, form and employee-list strings, a JSONObject, an Android
 * Handler and a task type, and shows an attachment by index.
 */
package cn.com.quarelor.word.listener;

import android.os.Handler;

import org.json.JSONObject;

public interface AttachListener {
    String getHashId();

    String getFormDataString();

    String getFormString();

    Handler getHandler();

    void addInitMoveImage();

    JSONObject getTrueString();

    String getEmpListString();

    String getCallHashId();

    int getTaskType();

    void showAttach(int index);
}
