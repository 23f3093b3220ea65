package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ModelEntity;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class ModelView extends ConstraintLayout {

  public static final int VIEW_STATUS_VISIBLE = 0;
  public static final int VIEW_STATUS_GONE = 2;

  private ModelEntity                 mModelEntity;
  private SimpleDraweeView            mIvIcon;
  private TextView                    mTvnum;
  private TextView                    mTvTitle;
  private ImageView                   mIvEdit;
  //可见状态设置
  private ImageView                mIvGone;
  private View                        mHomeInvisible;
  private View                        mRootView;
  private OnModelClickListener        mModelClickListener;
  private OnModelEditClickListener    mModelEditClickListener;

  public ModelView(Context context) {
    super(context);
  }

  public ModelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
    initAction();
  }

  public ModelView(Context context,
                   AttributeSet attrs,
                   int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Inflates the model item into this layout and caches its children. The setters below use these
   * references directly.
   */
  private void initView(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.item_home_model, this, true);
    mRootView = findViewById(R.id.cl_model_root);
    mIvIcon = (SimpleDraweeView) findViewById(R.id.iv_model_icon);
    mTvnum = (TextView) findViewById(R.id.iv_unread_num);
    mTvTitle = (TextView) findViewById(R.id.tv_model_title);
    mIvEdit = (ImageView) findViewById(R.id.iv_model_add_del);
    mIvEdit.setImageResource(R.drawable.edit_flag);
    mIvGone = (ImageView) findViewById(R.id.iv_visible_status);
    mHomeInvisible = findViewById(R.id.view_invisible);
  }

  public void setRootColor(@ColorRes int resColor) {
    mRootView.setBackgroundResource(resColor);
  }

  /**
   * 显示选择按钮
   */
  public void isShowSelectButton(boolean isShowSelectButton) {
    if (isShowSelectButton) {
      mIvEdit.setVisibility(View.VISIBLE);
    } else {
      mIvEdit.setVisibility(View.GONE);
    }
  }

  public void setShowNum(boolean isShowNum) {
    if (isShowNum) {
      mTvnum.setVisibility(View.VISIBLE);
    } else {
      mTvnum.setVisibility(View.GONE);
    }
  }


  /**
   * A null entity hides the whole view. Otherwise it fills in the icon, the title and the unread
   * badge.
   */
  public void setModelEntity(ModelEntity entity) {

    if (entity == null) {
      setVisibility(View.GONE);
      return;
    }
    mModelEntity = entity;
    mIvIcon.setImageURI(entity.getIcon());
    mTvTitle.setText(entity.getColumnname());
    int unreadNum = entity.getUnreadNum();
    // No unread items hides the badge. Counts from 1 to 99 are shown as is, and 100 or more shows
    // "99+" so the badge keeps its width.
    if (unreadNum == 0) {
      setShowNum(false);
    } else {
      setShowNum(true);
      if (unreadNum < 100) {
        mTvnum.setText(String.valueOf(unreadNum));
      } else {
        mTvnum.setText("99+");
      }
    }
  }

  /**
   * A click does nothing until an entity has been set. Then both listeners get the same entity,
   * the model listener first.
   */
  private void initAction() {
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mModelEntity != null) {
          if (mModelClickListener != null) {
            mModelClickListener.onClick(mModelEntity);
          }
          if (mModelEditClickListener != null) {
            mModelEditClickListener.onClick(mModelEntity);
          }
        }
      }

    });
  }

  /**
   * The flag icon marks a hidden model. VIEW_STATUS_VISIBLE hides it and VIEW_STATUS_GONE shows
   * it. Any other value leaves it unchanged.
   */
  public void setViewStatus(int viewStatus) {
    switch (viewStatus) {
      case VIEW_STATUS_VISIBLE:
        mIvGone.setVisibility(View.GONE);
        break;
      case VIEW_STATUS_GONE:
        mIvGone.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  public void setHomeInvisible(boolean flag) {
    if (flag) {
      mHomeInvisible.setVisibility(View.VISIBLE);
    } else {
      mHomeInvisible.setVisibility(View.GONE);
    }

  }

  public interface OnModelClickListener {
    void onClick(ModelEntity entity);
  }

  public interface OnModelEditClickListener {
    void onClick(ModelEntity entity);
  }


  /**
   * Only one listener of each kind is kept, and setting a new one replaces the old.
   */
  public void setOnModelClickListener(@NonNull OnModelClickListener modelClickListener) {
    mModelClickListener = modelClickListener;
  }

  public void setOnModelEditClickListener(@NonNull OnModelEditClickListener modelEditClickListener) {
    mModelEditClickListener = modelEditClickListener;
  }

}
