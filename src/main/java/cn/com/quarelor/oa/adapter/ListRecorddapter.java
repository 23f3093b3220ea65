/*
 * Lists attachments, showing the file name, download state, time and a type icon, and tracks one
 * selected row by its position. Tapping a row passes the attachment to the BaseActivity, marks
 * that position selected and rebinds all rows, so a selected audio file that is downloaded or
 * local gets a blue title and a pause icon. Swiping a row left shows its delete button. Tapping
 * that button slides the row out and asks the activity to delete the attachment. One touch
 * listener per row keeps the swipe start point in a field that all rows share.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;

import java.util.List;

public class ListRecorddapter extends EnhancedAdapter<AttachObject> {

    private BaseActivity context;
    private Animation animation;
    /**
     * -1 means no row is selected, because positions start at 0.
     */
    private int selectedNum = -1;
    /**
     * downX and upX are shared by every row, which works while one row is touched at a time.
     */
    private float downX;
    private float upX;

    public ListRecorddapter(BaseActivity context, List<AttachObject> list) {
        super(context);
        this.context = context;
        // The caller's list object is used directly, so later changes to it show up in this
        // adapter.
        dataList = list;
        animation = AnimationUtils.loadAnimation(context,
                R.anim.oa_push_left_out);
    }

    /**
     * No notifyDataSetChanged is called here, so the caller has to refresh the list after
     * replacing its contents.
     */
    public void addAll(final List<AttachObject> list) {
        clear();
        dataList.addAll(list);
    }

    public void setItemSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
    }

    public int getItemSelectedNum() {
        return this.selectedNum;
    }

    @Override
    protected void bindView(final View itemView, Context paramContext,
                            final int position) {

        final AttachObject record = getItem(position);
        final ViewHolder vHolder = (ViewHolder) itemView.getTag();

        String title = record.getFilename();
        vHolder.titleView.setText(title);

        // Only these four states set the text; any other value leaves whatever text a recycled row
        // last had.
        if (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED) {
            vHolder.flagText.setText(R.string.oa_downloaded);
        } else if (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNING) {
            vHolder.flagText.setText(R.string.oa_file_downloading);
        } else if (record.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
            vHolder.flagText.setText(R.string.oa_local_file);
        } else if (record.getFlagType() == AttachObject.FLAG_TYPE.NOT_DOWN) {
            vHolder.flagText.setText(R.string.oa_not_download);
        }

        // The file type must be non-null. The audio and video checks are case-sensitive, while the
        // image check below lowercases the type.
        if (record.getFiletype().equals("mp4")) {
            vHolder.icon.setBackgroundResource(R.drawable.word_video_icon);
        } else if (record.getFiletype().equals("amr")
                || record.getFiletype().equals("mp3")) {
            // An audio row shows the play icon only when it is selected and its file is downloaded
            // or local; otherwise it shows the plain voice icon.
            if (position == selectedNum) {
                if (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED
                        || record.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
                    vHolder.icon.setBackgroundResource(R.drawable.word_voiceplay);
                } else {
                    vHolder.icon.setBackgroundResource(R.drawable.word_voice);
                }
            } else {
                vHolder.icon.setBackgroundResource(R.drawable.word_voice);
            }
        } else {
            vHolder.icon.setBackgroundResource(R.drawable.word_attach_pic);
        }

        // This is the same condition as the play icon above: the selected row, a file that is
        // downloaded or local, and an amr or mp3 type.
        if (position == selectedNum
                && (record.getFlagType() == AttachObject.FLAG_TYPE.DOWNED || record
                .getFlagType() == AttachObject.FLAG_TYPE.LOCAL)
                && (record.getFiletype().equals("amr") || record.getFiletype()
                .equals("mp3"))) {
            vHolder.titleView.setTextColor(Color.rgb(0, 146, 255));
            vHolder.recordIcon.setBackgroundResource(R.drawable.oa_list_pause);
        } else {
            vHolder.titleView.setTextColor(Color.rgb(69, 69, 69));
            vHolder.recordIcon.setBackgroundResource(R.drawable.oa_list_record);
        }

        if (record.getFiletype().toLowerCase().equals("jpg")
                || record.getFiletype().toLowerCase().equals("png")
                || record.getFiletype().toLowerCase().equals("bmp")
                || record.getFiletype().toLowerCase().equals("jpeg")) {
            // INVISIBLE hides the record icon on images but keeps its space, so titles stay
            // aligned across rows.
            vHolder.recordIcon.setVisibility(View.INVISIBLE);
        } else {
            vHolder.recordIcon.setVisibility(View.VISIBLE);
        }

        vHolder.time.setText(record.getTime());
        // The reset is needed on every bind because a recycled row may still show the delete
        // button from an earlier swipe.
        vHolder.delteButton.setVisibility(View.GONE);
        vHolder.flagText.setVisibility(View.VISIBLE);

        // position is captured at bind time and looked up again in dataList only when the button
        // is tapped. The row animation starts before the activity is asked to delete.
        vHolder.delteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(itemView, position);
                context.deleteAttach(dataList.get(position));
                vHolder.delteButton.setVisibility(View.INVISIBLE);
                vHolder.flagText.setVisibility(View.VISIBLE);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told first; notifyDataSetChanged then rebinds every row so the
                // old and new selection change their icons and colours.
                context.attachSetected(record);
                setItemSelectedNum(position);
                notifyDataSetChanged();
            }
        });

        // Swiping left reveals the delete button
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When this listener returns true, the view's own touch handling never sees the
                // event, so no click fires. Only a DOWN or UP that returns false lets a normal tap
                // reach the click listener.
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        // A touch on a row whose delete button is showing hides the button and
                        // takes the whole gesture, so that tap does not select the row.
                        if (vHolder.delteButton.getVisibility() == View.VISIBLE) {
                            vHolder.delteButton.setVisibility(View.GONE);
                            vHolder.flagText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        break;
                    case android.view.MotionEvent.ACTION_UP:
                        upX = event.getX();
                        // A leftward move of more than 40 pixels counts as a swipe; for example, a
                        // touch from x 200 to x 150 gives 50. A rightward move gives a negative
                        // value and falls through to a normal tap.
                        if (downX - upX > 40) {
                            // The delete button appears only when newfile is null or "true"; for
                            // any other value the swipe is still taken but nothing is shown.
                            if (record.getNewfile() != null && !record.getNewfile().equals("true")) {
                                return true;
                            }
                            vHolder.delteButton.setVisibility(View.VISIBLE);
                            vHolder.flagText.setVisibility(View.INVISIBLE);
                            return true;
                        }
                        break;
                    case android.view.MotionEvent.ACTION_MOVE:
                        // Moves are taken here, so a drag is never seen by the view's own press
                        // handling.
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.oa_item_dialog_video_mobile, null);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
        holder.titleView = (TextView) convertView.findViewById(R.id.filename);
        holder.recordIcon = (ImageView) convertView
                .findViewById(R.id.recording_icon);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.delteButton = (Button) convertView.findViewById(R.id.delete_btn);
        holder.flagText = (TextView) convertView.findViewById(R.id.flag);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * The same Animation object serves every row, and its listener is replaced on each call. When
     * the slide ends, the list is refreshed so the rows are rebound.
     */
    private void deleteItem(View v, final int position) {
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyDataSetChanged();
            }
        });
    }

    private static class ViewHolder {
        ImageView icon;
        TextView time;
        TextView titleView;
        TextView flagText;
        ImageView recordIcon;
        Button delteButton;
    }

}
