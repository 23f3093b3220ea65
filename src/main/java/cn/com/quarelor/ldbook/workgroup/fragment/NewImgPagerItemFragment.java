/*
 * Shows the image at one path in a PhotoView loaded through the shared ImageLoader, and posts an
 * ImgGroupEvent on EventBus each time the image is tapped.
 */
package cn.com.quarelor.ldbook.workgroup.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.ldbook.workgroup.utils.ImgGroupEvent;
import cn.com.quarelor.spbook.R;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * The path is kept in a field and in the arguments bundle. A fragment created without these
 * arguments has a null imgPath.
 */
@SuppressLint("ValidFragment")
public class NewImgPagerItemFragment extends Fragment {

    private String imgPath;

    /**
     * Writes the path to both the field and the arguments, because a fragment the framework
     * re-creates keeps its arguments but not its fields.
     */
    public static NewImgPagerItemFragment newInstance(String imgPath){
        NewImgPagerItemFragment newImgPagerItemFragment = new NewImgPagerItemFragment();

        newImgPagerItemFragment.imgPath = imgPath;
        Bundle args = new Bundle();
        args.putString("imgPath", imgPath);
        newImgPagerItemFragment.setArguments(args);

        return newImgPagerItemFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_workgroup_viewpager_item,null);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.item_img);
        imageView.enable();
        // Falls back to the arguments when the field is empty, as after such a re-creation; if
        // neither holds a path, null reaches displayImage.
        if (imgPath == null && getArguments() != null) {
            imgPath = getArguments().getString("imgPath");
        }
        ImageLoader.getInstance().displayImage(imgPath,imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换标题栏
                EventBus.getDefault().post(new ImgGroupEvent());
            }
        });
        return view;
    }
}
