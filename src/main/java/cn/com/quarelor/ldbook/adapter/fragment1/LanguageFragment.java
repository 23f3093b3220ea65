/*
 * Lets the user pick simplified or traditional Chinese. A tap on either row saves "language" as
 * zh_cn or zh_tw and "yuyan" as 1, switches the check mark, and shows a progress dialog. It then
 * applies the locale through ConfigurationWrapper and posts a LanguageEvent on the default
 * EventBus so subscribers can update. About 500 ms later, the dialog is dismissed and the activity
 * finishes. The saved "language" value is also read by Home3Fragment when it sends the locale to
 * the page.
 */
package cn.com.quarelor.ldbook.adapter.fragment1;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.LanguageEvent;
import cn.com.quarelor.ldbook.util.ConfigurationWrapper;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class LanguageFragment extends BaseFragment{

    private TextView titleTV;
    private ImageView left_btn;
    private LinearLayout china_j;
    private LinearLayout china_f;
    private ImageView xuanze_f;
    private ImageView xuanze_j;
    /**
     * Holds the dialog from the most recent tap; the delayed task in initI18 dismisses this same
     * static instance.
     */
    public static CustomProgressDialog progressDialog = null;

    @Override
    public int layoutId() {
        return R.layout.language_layout;
    }

    @Override
    public void initView(View view) {
        titleTV = (TextView) view.findViewById(R.id.title);
        titleTV.setText(getResources().getString(R.string.qiehuanyuyan));

        left_btn = (ImageView) view.findViewById(R.id.btn_left);
        left_btn.setImageResource(R.drawable.back);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  getActivity().finish();
            }
        });

        xuanze_f = (ImageView) view.findViewById(R.id.xuanze_f);
        xuanze_j = (ImageView) view.findViewById(R.id.xuanze_j);

        // A stored zh_cn or no stored value marks the simplified row; any other value marks the
        // traditional row.
        if (ShareUtils.getString(getActivity(),"language","zh_cn").equals("zh_cn")){
            xuanze_f.setVisibility(View.GONE);
            xuanze_j.setVisibility(View.VISIBLE);
        }else {
            xuanze_f.setVisibility(View.VISIBLE);
            xuanze_j.setVisibility(View.GONE);
        }

        china_j = (LinearLayout) view.findViewById(R.id.china_j);
        china_f = (LinearLayout) view.findViewById(R.id.china_f);

        china_j.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                // The dialog is shown first so it stays visible while the preference is saved and
                // subscribers react to the event.
                showEmpsUpdateDialog();
                ShareUtils.setString(getActivity(),"language","zh_cn");
                xuanze_f.setVisibility(View.GONE);
                xuanze_j.setVisibility(View.VISIBLE);
                ShareUtils.setInt(getActivity(),"yuyan",1);
                initI18(Locale.CHINESE);
            }
        });

        china_f.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                showEmpsUpdateDialog();
                ShareUtils.setString(getActivity(),"language","zh_tw");
                xuanze_f.setVisibility(View.VISIBLE);
                xuanze_j.setVisibility(View.GONE);
                ShareUtils.setInt(getActivity(),"yuyan",1);
                initI18(Locale.TAIWAN);
            }
        });

    }

    private void showEmpsUpdateDialog() {
        progressDialog = CustomProgressDialog.createDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_msg_01));
        progressDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initI18(Locale locale) {
        ConfigurationWrapper.wrapLocale(getActivity(), locale);
        EventBus.getDefault().post(new LanguageEvent(locale));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    getActivity().finish();
                }
            }
        },500);


    }
}
