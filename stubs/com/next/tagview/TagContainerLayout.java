package com.next.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.RemoveTagEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TagContainerLayout tag-view library (not the real library): shows each tag's
 * text (String.valueOf) in a row with a cross; tapping the cross posts RemoveTagEvent(position)
 * on EventBus, as the app's picture-tag screen expects of its copy of the library.
 */
public class TagContainerLayout extends LinearLayout {

    private final List<Object> tags = new ArrayList<Object>();

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTags(List<?> list) {
        tags.clear();
        tags.addAll(list);
        render();
    }

    public void addTag(List<?> list) {
        tags.addAll(list);
        render();
    }

    public void removeTag(int position) {
        tags.remove(position);
        render();
    }

    public void removeAllTags() {
        tags.clear();
        render();
    }

    public List<String> getTags() {
        List<String> out = new ArrayList<String>();
        for (Object t : tags) {
            out.add(String.valueOf(t));
        }
        return out;
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(String.valueOf(tags.get(i)) + "  ×");
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new RemoveTagEvent(position));
                }
            });
            addView(tag);
        }
    }
}
