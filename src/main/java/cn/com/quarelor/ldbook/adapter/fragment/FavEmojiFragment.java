/*
 * Shows one page of favourite emoji as a GridView backed by FavEmojiAdapter and forwards each
 * tapped Emoji to an EmojiListener's addEmoji. The page number, read back from the arguments in
 * onCreate, selects both the emoji list from Smilies.getEmojis and the grid layout. The layout
 * depends on which of the five emoji groups contains the page. The adapter is created in onCreate,
 * before onCreateView attaches it and the click handler to the grid.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.quarelor.ldbook.adapter.FavEmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.spbook.R;

public class FavEmojiFragment extends Fragment
{
    private int page;

    private FavEmojiAdapter adapter;

    private EmojiListener listener;

    /**
     * page is kept in the arguments; listener is a plain field, taken from the host when recreated.
     */
    public static FavEmojiFragment newInstance(int page, EmojiListener listener)
    {
        FavEmojiFragment fragment = new FavEmojiFragment();
        Bundle args = new Bundle();
        // The literal key "page" must match the one read back in onCreate.
        args.putInt("page", page);
        fragment.setArguments(args);
        fragment.page = page;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The field value is only a default. After recreation the field is 0, so the stored
            // argument restores the page.
            page = getArguments().getInt("page", page);
        }
        if (listener == null)
        {
            // The parent fragment takes precedence over the activity. With neither implementing
            // EmojiListener, the listener stays null and taps are dropped.
            if (getParentFragment() instanceof EmojiListener)
            {
                listener = (EmojiListener) getParentFragment();
            }
            else if (getActivity() instanceof EmojiListener)
            {
                listener = (EmojiListener) getActivity();
            }
        }
        // Built once per fragment from the emoji list of this page, independent of the view's
        // lifetime.
        adapter = new FavEmojiAdapter(getActivity(), Smilies.getEmojis(page), page);
    }
    
    @Override  
    public void onDestroy()
    {
        // Only calls super; the fragment holds no resources of its own to release.
        super.onDestroy();  
    }  
    
    @Override  
    public void onStart(){
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        // Uses the first of the five groups containing page. Groups 0, 1 and 3 get emoji_grid_big,
        // group 4 gets emoji_grid_big_four, and group 2 falls to emoji_grid.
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

        // The chosen layout's root view itself is the grid, so it is cast rather than looked up by
        // id.
        GridView gridView = (GridView) view;
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);

        return view;
    }

    /**
     * Created with the fragment, so it exists before onCreateView sets it on the grid.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Emoji emoji = (Emoji) parent.getItemAtPosition(position);
            // The listener receives the Emoji at the tapped position and is supplied to
            // newInstance or taken from the host.
            if (listener != null)
            {
                listener.addEmoji(emoji);
            }
        }
    };
}
