/*
 * Shows picture items in a list. Each row has a Fresco thumbnail, a selection checkbox, a tag
 * layout filled from the item's label list, and two buttons that open label selection or the
 * picture detail. newView inflates item_picture and stores a ViewHolder in the row's tag, and
 * bindView reads that holder back and fills it for one position. Both buttons start activities for
 * a result on the hosting AddPictureActivity, which gets the results back under request codes 3044
 * and 3045. The checkbox writes straight into the model's selected flag and refreshes the list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.AddPictureActivity;
import cn.com.quarelor.ldbook.PictureDetailActivity;
import cn.com.quarelor.ldbook.SelectLabelActivity;
import cn.com.quarelor.ldbook.model.PictureTagModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.next.tagview.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class PictureTagAdapter extends EnhancedAdapter<PictureTagModel> {

    public PictureTagAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<PictureTagModel> list) {
        // Refreshing right after adding lets new items show without the caller calling
        // notifyDataSetChanged.
        super.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final PictureTagModel model = getItem(position);
        // Expects a view made by newView, since the holder is read from its tag.
        ViewHolder vholder = (ViewHolder) view.getTag();
        // Every "/wekids/" segment is cut from the API base, slashes included, and the item's path
        // is appended. A base ending in "/wekids/" therefore loses its final slash, so the path
        // needs its own leading one.
        String url = Constant.API_URL().replace("/wekids/","")+model.getUrl();
        setController(vholder.image, Uri.parse(url));
        // The check state is set from the model on each bind, so a reused row never keeps another
        // item's check.
        vholder.checkbox.setChecked(model.isSelected());
        List<String> tags = new ArrayList<>();
        vholder.tagLayout.setTags(model.getLabelList());
        vholder.add_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an AddPictureActivity, or the casts below throw
                // ClassCastException on click. The position is sent as a string under "positions".
                Intent intent = new Intent(context, SelectLabelActivity.class);
                intent.putExtra("positions", position + "");
                ((AddPictureActivity) context).startActivityForResult(intent, 3044);
                ((AddPictureActivity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
            }
        });
        vholder.detail_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole model goes into the intent, so PictureTagModel must be Parcelable or
                // Serializable for this putExtra to compile. The position goes as an int here,
                // unlike the string used for label selection.
                Intent intent = new Intent(context, PictureDetailActivity.class);
                intent.putExtra("model",model);
                intent.putExtra("position",position);
                ((AddPictureActivity) context).startActivityForResult(intent, 3045);
                ((AddPictureActivity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out );
            }
        });

        // A new listener on each bind ties the checkbox to the position this row shows now.
        vholder.checkbox.setOnClickListener(new MyOnClickListener(position));
    }

    /**
     * Keeps the row position and looks the item up only on click, so it acts on whatever item sits
     * at that position at that time.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            PictureTagModel model = getItem(position);
            // The checkbox has already toggled itself, so flipping the model keeps the two equal,
            // and the refresh rebinds the rows from the models.
            model.setSelected(!model.isSelected());
            notifyDataSetChanged();
        }
    }

    /**
     * Asks for the image scaled down to 140x140 with auto-rotation. It passes the view's current
     * controller as the old one so Fresco can reuse it for the reused view.
     */
    private void setController(SimpleDraweeView simpleDraweeView, Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(140, 140))
                .setAutoRotateEnabled(true).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setOldController(simpleDraweeView.getController());
        controller.setImageRequest(request);
        simpleDraweeView.setController(controller.build());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Inflated without a parent, so the layout params of the layout's root are not applied.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_picture,null);
        ViewHolder vholder = new ViewHolder();
        vholder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        vholder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        vholder.add_label = (ImageView) convertView.findViewById(R.id.add_label);
        vholder.detail_label = (ImageView) convertView.findViewById(R.id.detail_label);
        vholder.tagLayout = (TagContainerLayout) convertView.findViewById(R.id.tagLayout);
        convertView.setTag(vholder);
        return convertView;
    }

    /**
     * Child views are looked up once in newView and reused on every bind.
     */
    static class ViewHolder{
        CheckBox checkbox;
        SimpleDraweeView image;
        ImageView add_label, detail_label;
        TagContainerLayout tagLayout;
    }
}
