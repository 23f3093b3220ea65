/*
 * Shows a list of entries parsed from the "ids" Intent extra, with the "desc" extra handed to the
 * adapter as its message, under a title bar that has a back icon and no right item.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.TmpUserAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.word.R;

import java.util.ArrayList;
import java.util.List;

public class TmpUserActivity extends BaseActivity implements ConfigureTitleBar{

    @Override
    public BarItem getLeft() {
        BarItem b = new BarItem();
        b.drawable = R.drawable.back;
        return b;
    }

    @Override
    public String getBarTitle() {
        return this.getString(cn.com.quarelor.spbook.R.string.tmp_accountstr);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.activity_meeting_list);

        String ids = this.getIntent().getStringExtra("ids");
        String desc = this.getIntent().getStringExtra("desc");

        // "ids" is comma-separated; each part is expected to hold at least two fields joined by
        // "-".
        String[] split = ids.split(",");

        try{
            List<String[]> parms = new ArrayList<>();
            for (String str:split){
                // Empty parts are skipped, as are parts whose second field is empty, such as "7-".
                // A part with no "-" at all, such as "7", has no index 1, and the exception sends
                // control to the catch, which closes the screen.
                if(!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.split("-")[1]))
                    parms.add(str.split("-"));
            }
            ListView listView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.list);
            TmpUserAdapter adapter = new TmpUserAdapter(this,parms);
            adapter.setMsg(desc);
            listView.setAdapter(adapter);
        }catch (Exception e){
            finish();
        }
    }

}
