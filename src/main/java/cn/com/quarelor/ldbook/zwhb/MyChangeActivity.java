/*
 * Shows the stored balance: it reads the integer "money" preference as cents and displays it as
 * yuan under a fixed title, and the back button closes with a slide animation.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.spbook.R;

import java.text.DecimalFormat;

public class MyChangeActivity extends Activity implements View.OnClickListener{
    @Bind(R.id.btnBack)
    ImageView btnBack;

    @Bind(R.id.textTitle)
    TextView textTitle;

    @Bind(R.id.amount)
    TextView amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redbag_change);
        // Must follow setContentView so the bound views exist, and must come before any use of
        // btnBack.
        ButterKnife.bind(this);
        btnBack.setOnClickListener(this);
        bindView();
    }

    private void bindView(){
        textTitle.setText(R.string.change);
        int money = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("money",0);
        // Divides by 100 and formats with at most two decimals, dropping trailing zeros: 12345
        // shows "￥123.45", 1200 shows "￥12" and the default 0 shows "￥0".
        float mMoney = (float)money/100;
        DecimalFormat format = new DecimalFormat("#.##");
        amount.setText("￥" + format.format(mMoney));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
        }
    }
}
