/*
 * Runs commands that page script sends as JSON strings, and chooses the action from the "cmd"
 * field. "open" starts an activity, or a fragment in a new activity, and copies the "data" fields
 * into its arguments. "openWeb" loads a remote or bundled page in Home2Fragment. "close" finishes
 * this screen and "toast" shows "msg". Any other cmd is ignored, and any failure is printed and
 * otherwise swallowed.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;

import cn.com.quarelor.ldbook.adapter.fragment1.Home2Fragment;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseAppActivity extends BaseActivity {

    /**
     * html与js交互时js执行的命令
     *
     * @param data json字符串
     */
    public void jsCommand(String data) {
        // An example input is {"cmd":"open","class":"DetailFragment","data":{"id":3}}, which opens
        // a fragment with the int argument id=3.
        try {
            JSONObject obj = new JSONObject(data);
            String cmd = obj.getString("cmd");

            if ("open".equals(cmd)) {
                // 打开指定的activity
                String mClass = obj.getString("class");
                // The check ignores case, so any class name containing "fragment" is loaded as a
                // fragment and hosted in a new activity. Every other name is treated as an
                // activity class.
                if (mClass.toLowerCase().contains("fragment")) {
                    Bundle bundle = null;
                    if (obj.has("data")) {
                        bundle = new Bundle();
                        JSONObject mData = obj.getJSONObject("data");
                        Iterator<String> keys = mData.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Only String and Integer values keep their types. Any other value,
                            // such as true or 2.5, is stored as its toString() text, "true" or
                            // "2.5".
                            if (mData.get(key) instanceof String) {
                                bundle.putString(key, (String) mData.get(key));
                                continue;
                            }
                            if (mData.get(key) instanceof Integer) {
                                bundle.putInt(key, (Integer) mData.get(key));
                                continue;
                            }
                            bundle.putString(key, mData.get(key).toString());
                        }
                    }
                    // The package comes from the runtime class of this activity, with every
                    // "activity" in the name replaced by "fragment". For example, "x.y.activity"
                    // plus "MyFragment" resolves to "x.y.fragment.MyFragment". A package name
                    // without "activity" is used unchanged.
                    FragmentUtil.navigateToInNewActivity(this, Class.forName(String.format("%s.%s",
                                    this.getClass().getPackage().getName().replace("activity", "fragment"), mClass)),
                            bundle);
                } else {
                    // Activity classes are resolved in the same package as the concrete subclass
                    // running this method.
                    Intent intent = new Intent(this, Class.forName(String.format("%s.%s",
                            this.getClass().getPackage().getName(), mClass)));
                    if (obj.has("data")) {
                        JSONObject mData = obj.getJSONObject("data");
                        Iterator<String> keys = mData.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (mData.get(key) instanceof String) {
                                intent.putExtra(key, (String) mData.get(key));
                                continue;
                            }
                            if (mData.get(key) instanceof Integer) {
                                intent.putExtra(key, ((Integer) mData.get(key)).intValue());
                                continue;
                            }
                            intent.putExtra(key, mData.get(key).toString());
                        }
                    }

                    // 判断是否需要返回数据
                    if (obj.has("result")) {
                        // The "result" number becomes the request code, so the reply comes back to
                        // onActivityResult with that same code.
                        startActivityForResult(intent, obj.getInt("result"));
                    } else {
                        startActivity(intent);
                    }
                }
            } else if ("openWeb".equals(cmd)) {
                // 构建加载html所需的参数
                Bundle bundle = new Bundle();
                String mUrl = obj.getString("html");
                if (mUrl.startsWith("http")) {
                    bundle.putString("url", mUrl);
                } else {
                    bundle.putString("url", "file:///android_asset/www/" + obj.getString("html"));
                }
                bundle.putInt("actionBar", 0);
                FragmentUtil.navigateToInNewActivity(this, Home2Fragment.class, bundle);
            } else if ("close".equals(cmd)) {
                // 结束当前的activity
                finish();
            } else if ("toast".equals(cmd)) {
                // 显示一段文本消息
                ToastUtil.showMessage(this, obj.getString("msg"));
            }
        } catch (Exception e) {
            // A missing key, bad JSON or an unknown class name lands here, so the command just
            // does nothing visible.
            e.printStackTrace();
        }
    }
}
