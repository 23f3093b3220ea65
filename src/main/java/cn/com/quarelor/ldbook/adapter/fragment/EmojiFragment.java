/*
 * Shows one page of emoji as a GridView and reports taps to an EmojiListener. The page number,
 * read from the arguments, selects the emoji list through Smilies.getEmojis. It also selects the
 * grid layout, according to which of the five emoji groups contains that page. The listener is
 * either passed to newInstance or looked up in onCreate from the parent fragment or the activity,
 * and a tapped cell's Emoji goes to its addEmoji.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.quarelor.ldbook.adapter.EmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.spbook.R;

public class EmojiFragment extends Fragment
{
    private int page;

    private EmojiAdapter adapter;

    private EmojiListener listener;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PAGE = "page";

    /**
     * Only this factory sets page and listener. The page is kept in the arguments; the listener
     * is a plain field.
     */
    public static EmojiFragment newInstance(int page, EmojiListener listener)
    {
        EmojiFragment fragment = new EmojiFragment();
        fragment.page = page;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Falls back to the field when the key is missing. A recreated fragment has page 0 in
            // its field, so the argument is what restores the real page.
            page = getArguments().getInt(ARG_PAGE, page);
        }
        // The parent fragment is tried before the activity. If neither implements EmojiListener,
        // taps are ignored.
        if (listener == null)
        {
            if (getParentFragment() instanceof EmojiListener)
            {
                listener = (EmojiListener) getParentFragment();
            }
            else if (getActivity() instanceof EmojiListener)
            {
                listener = (EmojiListener) getActivity();
            }
        }
        // The adapter is built here, before any view exists, from the page's emoji list.
        adapter = new EmojiAdapter(getActivity(), Smilies.getEmojis(page), page);
    }
    
    @Override  
    public void onStart(){
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        // Checks the five groups in order and uses the first that contains page: groups 0, 1 and 3
        // get emoji_grid_big, group 4 gets emoji_grid_big_four, and group 2 gets emoji_grid.
        for (int i = 0; i < 5; i++)
        {
            EmojiGroup eg = Smilies.getEmojiGroup(i);
            if (eg.isIn(page))
            {
                // 按表情组选择网格布局
                if (i == 0 || i == 1 || i == 3)
                {
                    view = inflater.inflate(R.layout.emoji_grid_big, null);
                }
                else if(i == 4)
                {
                    view = inflater.inflate(R.layout.emoji_grid_big_four, null);
                }
                else
                {
                    view = inflater.inflate(R.layout.emoji_grid, null);
                }
                break;
            }
        }

        // The inflated layout's root is used directly as the GridView.
        GridView gridView = (GridView) view;
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);

        return view;
    }

    /**
     * Assigned when the fragment is constructed, so it already exists when onCreateView attaches
     * it to the grid.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Emoji emoji = (Emoji) parent.getItemAtPosition(position);
            // Passes the Emoji at the tapped position to the listener, if one is set.
            if (listener != null)
            {
                listener.addEmoji(emoji);
            }
        }
    };
}
