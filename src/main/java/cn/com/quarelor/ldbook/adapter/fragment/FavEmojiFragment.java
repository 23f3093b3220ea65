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

/**
 * One page of favourite emojis: a grid of Smilies.getEmojis(page) built with FavEmojiAdapter, with
 * taps reported to the listener.
 */
public class FavEmojiFragment extends Fragment
{
    private int page;

    private FavEmojiAdapter adapter;

    private EmojiListener listener;

    /**
     * page and listener are set only here, as plain fields rather than arguments.
     */
    public static FavEmojiFragment newInstance(int page, EmojiListener listener)
    {
        FavEmojiFragment fragment = new FavEmojiFragment();
        fragment.page = page;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new FavEmojiAdapter(getActivity(), Smilies.getEmojis(page), page);
    }
    
    @Override  
    public void onDestroy()
    {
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

        // The first group from 0 to 4 containing the page picks the layout: big grid for 0, 1 and
        // 3, a separate layout for 4, and the small grid for 2.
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

        // Every one of these layouts must have a GridView as its root.
        GridView gridView = (GridView) view;
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);

        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Emoji emoji = (Emoji) parent.getItemAtPosition(position);
            // The listener receives the Emoji at the tapped position and must have been supplied
            // to newInstance.
            listener.addEmoji(emoji);
        }
    };
}
