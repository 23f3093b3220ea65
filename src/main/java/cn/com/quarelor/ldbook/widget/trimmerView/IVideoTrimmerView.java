/*
 * Declares one teardown callback, onDestroy, for video trimmer views.
 */
package cn.com.quarelor.ldbook.widget.trimmerView;

public interface IVideoTrimmerView {

    void onDestroy();

}
