/*
 * Shows one red packet from values in the intent, with all amounts in cents. bindView adds a
 * header row to the list with the sender's avatar and name from the local database, the total
 * already claimed, the viewer's own share, the message and a progress line. getData then attaches
 * RedBagListAdapter to the claims, telling it whether every packet is claimed and which user took
 * the largest amount. onCreate calls bindView before getData so the header is in place before the
 * adapter is set.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.zwhb.adapter.RedBagListAdapter;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RedBagListActivity extends Activity implements View.OnClickListener{
    private String senderId;
    private String szPacketText;
    /**
     * The viewer's share in cents; zero or less hides the amount and its links in the header.
     */
    private int myMoney;
    /**
     * Packet count, compared with the number of claims to decide whether all are claimed.
     */
    private int allCount;
    private int curRedBarTotalMonel;//当前已领取的总金额（单位分)

    @Bind(R.id.btnBack)
    ImageView btnBack;

    @Bind(R.id.textTitle)
    TextView textTitle;

    @Bind(cn.com.quarelor.word.R.id.listView)
    ListView listView;

    private  ImageView txImg;
    private  TextView fromText;
    private  TextView hbSenderMoneyCount;
    private  TextView msgText;
    private  TextView moneyText;
    private  TextView ycrlqText;
    private  TextView proText;
    private View view_header;

    private List<RedBugInfo> listMoney = new ArrayList<RedBugInfo>();
    private List<RedBugInfo> listMoney2 = new ArrayList<RedBugInfo>();
    private int totalMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redbag_list);
        ButterKnife.bind(this);

        senderId = getIntent().getStringExtra("senderId");
        szPacketText = getIntent().getStringExtra("szPacketText");
        myMoney = getIntent().getIntExtra("iPacketMenoy",0);
        allCount = getIntent().getIntExtra("count",0);
        curRedBarTotalMonel = getIntent().getIntExtra("curRedBarTotalMonel",0);
        totalMoney = getIntent().getIntExtra("total",0);
        // Both fields read the same "list" extra; listMoney is displayed, listMoney2 is only
        // scanned for the largest claim.
        listMoney = getIntent().getParcelableArrayListExtra("list");
        listMoney2 = getIntent().getParcelableArrayListExtra("list");

        bindView();
        getData();
    }

    private void getData(){

        // Stays empty when there are no claims, since getMaxId needs at least one entry.
        String userId = "";
        if(listMoney2.size()>0){
            userId = getMaxId(listMoney2);
        }

        // Passes true when the claim count has reached the packet count, e.g. 5 of 5; 3 of 5
        // passes false.
        if(allCount == listMoney.size()){
            listView.setAdapter(new RedBagListAdapter(listMoney,this,true,userId));
        }else{
            listView.setAdapter(new RedBagListAdapter(listMoney,this,false,userId));
        }
    }

    /**
     * Linear scan for the claim with the largest amount, returning its user id; only a strictly
     * larger amount replaces the current one, so ties keep the earliest, e.g. amounts 30, 50, 50
     * give the second entry's id.
     */
    private String getMaxId(List<RedBugInfo> listMoney2) {
        int maxT = listMoney2.get(0).getiPacketMoney();
        String id = listMoney2.get(0).getSzUserID();
        Iterator<RedBugInfo> iterator = listMoney2.iterator();
        while (iterator.hasNext()) {
            RedBugInfo rbi = iterator.next();
            if(rbi.getiPacketMoney() > maxT){
                maxT = rbi.getiPacketMoney();
                id = rbi.getSzUserID();
            }
        }

        return id;
    }

    private void bindView(){
        btnBack.setOnClickListener(this);
        textTitle.setText(R.string.quarelor_redbg);

        view_header = LayoutInflater.from(this).inflate(R.layout.redbag_list_toprow, null);
        // ListView on older Android versions accepts header views only before setAdapter.
        listView.addHeaderView(view_header);

        txImg = (ImageView) view_header.findViewById(R.id.txImg);
        fromText = (TextView) view_header.findViewById(R.id.hbSender);
        hbSenderMoneyCount = (TextView) view_header.findViewById(R.id.hbSenderMoneyCount);
        msgText = (TextView) view_header.findViewById(R.id.hbMsg);
        moneyText = (TextView) view_header.findViewById(R.id.jeText);
        proText = (TextView) view_header.findViewById(R.id.proText);
        ycrlqText = (TextView) view_header.findViewById(R.id.ycrlqText);
        ycrlqText.setOnClickListener(this);

        // Looks up the sender by pid in the local ActiveAndroid table; when none is found the
        // avatar stays unset and the name part is empty.
        PersonPojo person = new Select().from(PersonPojo.class).where("pid=?",senderId).executeSingle();
        if(person != null){
            AvatarUtil.displayAvatar(person.getIcon(),txImg);
        }
        fromText.setText((person != null ? person.getName() : "")+getResources().getString(R.string.dhb));
        hbSenderMoneyCount.setText(dealMoney(curRedBarTotalMonel)+getResources().getString(R.string.rmb));
        // Only a positive share shows the amount and makes it clickable; otherwise the amount, its
        // unit label and the link text are hidden.
        if(myMoney >0){
            float mMoney = (float)myMoney/100;
            DecimalFormat format = new DecimalFormat("#.##");
            moneyText.setText(format.format(mMoney));
            moneyText.setOnClickListener(this);
        }else{
            ycrlqText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            view_header.findViewById(R.id.yuan).setVisibility(View.GONE);
        }
        msgText.setText(szPacketText);
        // All claimed gives a fixed message; fewer gives a count, e.g. 3 claims of 5 reads the
        // "yq" text, "3/5", then the "ghb" text; more claims than allCount leaves the view
        // unchanged.
        if(allCount==listMoney.size()){
            proText.setText(getResources().getString(R.string.hbyqbblw));
        }else if(allCount > listMoney.size()){
            proText.setText(getResources().getString(R.string.yq)+listMoney.size()+"/"+allCount+getResources().getString(R.string.ghb));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            // The amount and the link text both open MyChangeActivity.
            case R.id.jeText:
                startActivity(new Intent(this,MyChangeActivity.class));
                break;
            case R.id.ycrlqText:
                startActivity(new Intent(this,MyChangeActivity.class));
                break;
        }
    }

    /**
     * Converts cents to yuan with at most two decimals, e.g. 250 gives "2.5" and 0 gives "0".
     */
    private String dealMoney(int money){
        float mMoney = (float)money/100;
        DecimalFormat format = new DecimalFormat("#.##");
        return format.format(mMoney);
    }

    /**
     * Compares claims by the text of their amounts character by character, so an amount of 100
     * sorts before 20 because "1" precedes "2".
     */
    class SortByPacketMoney implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            RedBugInfo r1 = (RedBugInfo) lhs;
            RedBugInfo r2 = (RedBugInfo) rhs;
            // 按金额的字符串形式升序比较
            return String.valueOf(r1.getiPacketMoney()).compareTo(String.valueOf(r2.getiPacketMoney()));
        }

    }
}
