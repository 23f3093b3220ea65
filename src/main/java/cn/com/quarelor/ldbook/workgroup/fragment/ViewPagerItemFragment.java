/*
 * One page of a preview pager that shows a local image file. Tapping the image posts a "click"
 * WorkGroupEvent on the default EventBus. The image path survives recreation through the fragment
 * arguments.
 */
package cn.com.quarelor.ldbook.workgroup.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.workgroup.utils.WorkGroupEvent;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 待发布图片预览的一页：显示本地图片，点击切换标题栏
 */
@SuppressLint("ValidFragment")
public class ViewPagerItemFragment extends Fragment {

    /**
     * Null when the page was recreated through the no-argument constructor, until onCreateView
     * reads it back from the arguments.
     */
    private String imgPath;

    /**
     * The system uses this constructor to recreate the fragment, so the path must come from the
     * arguments.
     */
    public ViewPagerItemFragment() {
    }

    public ViewPagerItemFragment(String imgPath) {
        this.imgPath = imgPath;
        Bundle args = new Bundle();
        // Keeps the path in the arguments, which survive recreation where this field does not.
        args.putString("imgPath", imgPath);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workgroup_viewpager_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_img);
        // Restores the path after recreation.
        if (imgPath == null && getArguments() != null) {
            imgPath = getArguments().getString("imgPath");
        }
        // A null path here throws from new File.
        imageView.setImageURI(Uri.fromFile(new File(imgPath)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A WorkGroupEvent message other than "delete" means a tap.
                EventBus.getDefault().post(new WorkGroupEvent("click"));
            }
        });
        return view;
    }
}
