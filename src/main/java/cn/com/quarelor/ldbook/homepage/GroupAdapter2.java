/*
 * Shows each GroupEntity2 as a titled row holding three, four or eight ModelView slots, picked by
 * the entity's layout type. newView inflates the matching layout, stores the holder and the slot
 * array as tags on the item view, and attaches the click listeners. bindView reads those tags back
 * to fill in the title and the slots. Both listener setters must be called before rows are
 * created, because newView copies the current listener fields into each new view, and a later
 * setter call reaches only views made after it.
 */
package cn.com.quarelor.ldbook.homepage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.model.ModelEntity;
import cn.com.quarelor.ldbook.widget.ModelView;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class GroupAdapter2 extends EnhancedAdapter<GroupEntity2> {

    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Handed to every row's "more" text view in newView; that view's tag holds the row's
     * GroupEntity2, so the listener can tell which group was tapped.
     */
    private View.OnClickListener onMoreOnClickListener = null;
    private ModelView.OnModelClickListener onModelClickListener = null;

    public GroupAdapter2(@NonNull Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Both tags were set in newView, so this works only on views that newView produced for the
        // same view type.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ModelView[] modelViews = (ModelView[]) view.getTag(R.id.arr_models);
        GroupEntity2 groupEntity = getItem(position);
        viewHolder.tvTitle.setText(groupEntity.getSiteName());
        viewHolder.tvMore.setTag(groupEntity);

        int i;
        // Every slot is hidden first because a recycled view may still show models from an earlier
        // row.
        for (i = 0; i < modelViews.length; i++) {
            modelViews[i].setHomeInvisible(true);
        }
        // Shown slots are the smaller of the slot count and the number of selected models. A
        // four-slot row with six selected models shows the first four; with two selected it shows
        // two, and slots three and four stay hidden.
        int modelCount = modelViews.length;
        if (modelCount >= groupEntity.getListSelected().size()) {
            modelCount = groupEntity.getListSelected().size();
        }
        List<ModelEntity> listModel = groupEntity.getListSelected();
        for (i = 0; i < modelCount; i++) {
            ModelEntity entity = listModel.get(i);
            modelViews[i].setHomeInvisible(false);
            modelViews[i].setModelEntity(entity);
            modelViews[i].isShowSelectButton(false);
        }
    }

    /**
     * Slots five to eight are set only for the eight-slot layout and stay null otherwise; bindView
     * uses the array tag instead of these fields.
     */
    class ViewHolder{
        private TextView tvTitle;
        private TextView tvMore;
        private ModelView modelView1;
        private ModelView modelView2;
        private ModelView modelView3;
        private ModelView modelView4;
        private ModelView modelView5;
        private ModelView modelView6;
        private ModelView modelView7;
        private ModelView modelView8;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        ViewHolder viewHolder = new ViewHolder();

        View itemView;
        ModelView[] arrModelView;
        // The index from getItemViewType picks the layout: 0 gives three slots, 1 gives four, and
        // any other value gives eight.
        switch (getItemViewType(position)){
            case 0: // 一行显示三个
                itemView = mInflater.inflate(R.layout.item_home_group_type_3,viewgroup,false);
                viewHolder.modelView1 = (ModelView) itemView.findViewById(R.id.include_model_1);
                viewHolder.modelView2 = (ModelView) itemView.findViewById(R.id.include_model_2);
                viewHolder.modelView3 = (ModelView) itemView.findViewById(R.id.include_model_3);
                arrModelView = new ModelView[] { viewHolder.modelView1,viewHolder.modelView2,viewHolder.modelView3};
                break;
            case 1: // 一行显示四个
                itemView = mInflater.inflate(R.layout.item_home_group_type_4,viewgroup,false);
                viewHolder.modelView1 = (ModelView) itemView.findViewById(R.id.include_model_1);
                viewHolder.modelView2 = (ModelView) itemView.findViewById(R.id.include_model_2);
                viewHolder.modelView3 = (ModelView) itemView.findViewById(R.id.include_model_3);
                viewHolder.modelView4 = (ModelView) itemView.findViewById(R.id.include_model_4);
                arrModelView = new ModelView[] { viewHolder.modelView1,viewHolder.modelView2,viewHolder.modelView3,viewHolder.modelView4};
                break;
            default: // 显示八个
                itemView = mInflater.inflate(R.layout.item_home_group_type_8,viewgroup,false);
                viewHolder.modelView1 = (ModelView) itemView.findViewById(R.id.include_model_1);
                viewHolder.modelView2 = (ModelView) itemView.findViewById(R.id.include_model_2);
                viewHolder.modelView3 = (ModelView) itemView.findViewById(R.id.include_model_3);
                viewHolder.modelView4 = (ModelView) itemView.findViewById(R.id.include_model_4);
                viewHolder.modelView5 = (ModelView) itemView.findViewById(R.id.include_model_5);
                viewHolder.modelView6 = (ModelView) itemView.findViewById(R.id.include_model_6);
                viewHolder.modelView7 = (ModelView) itemView.findViewById(R.id.include_model_7);
                viewHolder.modelView8 = (ModelView) itemView.findViewById(R.id.include_model_8);
                arrModelView = new ModelView[] { viewHolder.modelView1,viewHolder.modelView2,viewHolder.modelView3,viewHolder.modelView4,
                                             viewHolder.modelView5,viewHolder.modelView6,viewHolder.modelView7,viewHolder.modelView8};
                break;
        }
        // New slots start hidden until bindView fills them, and each one gets the model listener
        // that is current at this moment.
        for (int i = 0; i < arrModelView.length; i++) {
            arrModelView[i].setHomeInvisible(true);
            arrModelView[i].setOnModelClickListener(onModelClickListener);
        }

        // The title bar is made visible in every layout, and the second tag under R.id.arr_models
        // keeps the slot array next to the holder for bindView.
        itemView.findViewById(R.id.ll_grout_title).setVisibility(View.VISIBLE);
        viewHolder.tvTitle = (TextView) itemView.findViewById(R.id.tv_tab_text);
        viewHolder.tvMore = (TextView) itemView.findViewById(R.id.tv_tab_edit);
        viewHolder.tvMore.setOnClickListener(onMoreOnClickListener);
        itemView.setTag(viewHolder);
        itemView.setTag(R.id.arr_models,arrModelView);
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with getItemViewType, which returns only 0, 1 or 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int index;
        // Layout type 3 maps to index 0 and 4 maps to index 1; every other value, such as 8 or an
        // unexpected 5, falls to the eight-slot index 2.
        switch (getItem(position).getLayoutType()){
            case 3:
                index = 0;
                break;
            case 4:
                index = 1;
                break;
            default:// case 8:
                index = 2;
                break;
        }
        return index;
    }

    public void setMoreOnClickListener(@NonNull View.OnClickListener listener) {
        this.onMoreOnClickListener = listener;
    }

    public void setModelClickListener(@Nullable ModelView.OnModelClickListener listener) {
        this.onModelClickListener = listener;
    }
}
