/*
 * Full-screen pager for browsing and deleting image paths passed in the "select_result" extra,
 * opening at the "index" extra. Each path gets its own ViewPagerItemFragment in fragmentList, and
 * the inner adapter serves those fragments to the ViewPager. The field pos tracks the page on
 * screen and is updated by swipes and by deletions; the "n/total" counter is redrawn from it. The
 * back button, the hardware back key and deleting the last image each return the remaining list
 * under the same extra with result code 2999. An EventBus subscription, registered in onCreate and
 * removed in onDestroy, toggles the top bar.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.workgroup.fragment.ViewPagerItemFragment;
import cn.com.quarelor.ldbook.workgroup.utils.WorkGroupEvent;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个大图查看
 */
public class WorkGroupViewPagerActivity extends FragmentActivity{

    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * One fragment per entry of imgPaths, in the same order; initViewPager rebuilds it after every
     * deletion.
     */
    private List<Fragment> fragmentList;
    private TextView backBtn;
    private TextView indexText;
    private NameKeyStorage nks = new NameKeyStorage();
    /**
     * Replaced in onCreate by the list from the intent; deletions remove from it, and it is what
     * gets returned.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    private RelativeLayout topRela;
    /**
     * Zero-based index of the page on screen; the counter shows pos+1, so index 0 of 4 images
     * reads "1/4".
     */
    private int pos = 0;
    private TextView delBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_workgroup_viewpager);

        // Registered here so onUserEvent receives events while the activity lives; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        pos = getIntent().getIntExtra("index",0);

        topRela = (RelativeLayout) findViewById(R.id.topRela);
        backBtn = (TextView)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current list, including any deletions, with result code 2999.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", imgPaths);
                setResult(2999, intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        delBtn = (TextView)findViewById(R.id.sendBtn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwDialogBuilder(WorkGroupViewPagerActivity.this)
                        .setTitle(R.string.attention).setMessage("是否删除?")
                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the path of the page on screen; onPageSelected keeps pos
                                // pointing at it.
                                imgPaths.remove(pos);

                                fragmentList.clear();

                                if(imgPaths.size() == 0) {//已经全部删除
                                    // With nothing left to show, the activity closes and returns
                                    // the empty list.
                                    Intent intent = new Intent();
                                    intent.putStringArrayListExtra("select_result", imgPaths);
                                    setResult(2999, intent);
                                    finish();
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }else{
                                    // Picks the page to show after the removal: deleting index 0
                                    // or 1 lands on index 0, otherwise one page back; e.g. with 5
                                    // images, deleting index 3 leaves 4 and shows index 2 as
                                    // "3/4".
                                    if(pos == 0 || pos == 1 || imgPaths.size() == 1) {
                                        pos = 0;
                                    }else if(imgPaths.size() > 1){
                                        pos-=1;
                                    }
                                    // Rebuilds every fragment and a new adapter, because the pages
                                    // after the deleted one shift down by one.
                                    initViewPager();
                                    indexText.setText((pos+1)+"/"+imgPaths.size());
                                }
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
            }
        });
        // The counter below reads this list's size, so it must come after the extra is read.
        imgPaths = getIntent().getStringArrayListExtra("select_result");
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        indexText = (TextView) findViewById(R.id.indexText);
        indexText.setText((pos+1)+"/"+imgPaths.size());

        topRela.setVisibility(View.VISIBLE);

        initViewPager();

    }

    /**
     * Builds one fragment per path, installs a new adapter and jumps to pos; it runs on create and
     * again after each deletion, and each run also sets a fresh page listener.
     */
    private void initViewPager() {
        fragmentList = new ArrayList<>();
        for(int i = 0;i < imgPaths.size();i++){
            ViewPagerItemFragment viewPagerItemFragment = new ViewPagerItemFragment(imgPaths.get(i));
            fragmentList.add(viewPagerItemFragment);
        }

        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, since the pager has no pages to move to before that.
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any drag that moves the page by even a pixel hides the top bar; in this class
                // only onUserEvent shows it again.
                if (positionOffsetPixels != 0) {
                    topRela.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pos in step with swipes, so a later delete removes the page actually
                // shown.
                pos  = position;
                indexText.setText((pos+1)+"/"+imgPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes view visibility; any event whose message is not
     * "delete" flips the top bar between shown and gone.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(WorkGroupEvent event){
        if(!event.getMsg().equals("delete"))
            if(topRela.getVisibility() == View.GONE){
                topRela.setVisibility(View.VISIBLE);
            }else{
                topRela.setVisibility(View.GONE);
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the list the same way as the back button and consumes the
        // event; other keys fall through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("select_result",imgPaths);
            setResult(2999,intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        public PagerAdapter(FragmentManager fm){
            super(fm);
            fragmentManager =fm;
        }

        @Override
        public Fragment getItem(int position){
            return fragmentList.get(position);
        }

        @Override
        public int getCount(){
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no old page keeps its place, so each one is
            // destroyed and instantiated again when the data changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class first looks in the FragmentManager for a fragment tagged from the
            // container id and position, so after a deletion it can hand back the fragment that
            // showed the old image at this position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The expected fragment needs no replacing.
            if (fragment == fragmentList.get(position)) {
                return fragment;
            }
            String fragmentTag = fragment.getTag();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            //移除旧的fragment
            ft.remove(fragment);
            //换成新的fragment
            fragment = new ViewPagerItemFragment(imgPaths.get(position));
            //添加新fragment时必须用前面获得的tag，不能用getTag()方法获取
            ft.add(container.getId(), fragment, fragmentTag);
            ft.attach(fragment);
            // commit is asynchronous, so the swap is applied on a later main-thread pass rather
            // than at once.
            ft.commit();

            return fragment;
        }
    }

}
