/*
 * Lists ContentModel names and shows the row image only for models that report content. newView
 * inflates the row and keeps both views in a tagged ViewHolder, which bindView reads back.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContentModel;

public class ContentAdapter extends EnhancedAdapter<ContentModel> {

	private static class ViewHolder {
		TextView nameView;
		ImageView imageView;
	}
	public ContentAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ContentModel model = getItem(position);
		holder.nameView.setText(model.getName());
		// Visibility is set both ways on every bind, so a reused row that showed the image hides
		// it again when the next model has no content.
		holder.imageView.setVisibility(model.isHasContent() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup vg) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.oa_content_item, null);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(holder);
		return view;
	}
}
