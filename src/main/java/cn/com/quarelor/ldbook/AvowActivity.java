/*
 * Shows the statement text under the attention title, built in code as a TextView inside a
 * ScrollView so that long text can scroll, with no layout file.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.spbook.R;

/**
 * 声明页：显示客户码验证的声明
 */
public class AvowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.attention);
        TextView text = new TextView(this);
        text.setText(R.string.statement);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
