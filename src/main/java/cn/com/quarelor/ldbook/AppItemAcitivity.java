/*
 * Shows a list of setting items of one type, read from the launching intent, where each item's
 * switch turns a menu entry on or off. Each switch click flips the view's selected state, saves
 * the item through SettingItem.update and posts an ItemAddEvent or ItemDeleteEvent carrying a
 * MenuItem copy of the item on the default EventBus. The title bar's back button posts an
 * ApplicationEvent and then finishes.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.event.ItemAddEvent;
import cn.com.quarelor.ldbook.event.ItemDeleteEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AppItemAcitivity extends BaseActivity implements ConfigureTitleBar{
	private ListView listView;
	private List<SettingItem> items;
	private SettingAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_item);
		adapter=new SettingAdapter(this);
		// The type extra defaults to 1 when the intent does not carry it.
		items=SettingItem.getAllData(getIntent().getIntExtra("type", 1));
		for (int i = 0; i <items.size(); i++) {
			// A final local lets each anonymous listener capture its own item rather than the loop
			// index.
			final SettingItem item=items.get(i);
			item.setSwtichListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MenuItem menuItem=new MenuItem();
					menuItem.setId(item.getPid());
					menuItem.setDrawable(item.getIconDrawable());
					menuItem.setIcon(item.getIcon());
					menuItem.setTitle(item.getName());
					menuItem.setPosition(item.getPosition());
					menuItem.setType(item.getType());
					// The view's selected flag stands for the switch's current state: selected
					// means on, so a click turns it off and posts a delete, and otherwise turns it
					// on and posts an add; the item is saved before the event is posted.
					if(v.isSelected()){
						v.setSelected(false);
						item.setSwtich(false);
						SettingItem.update(item);
						EventBus.getDefault().post(new ItemDeleteEvent(menuItem));
					}else{
						v.setSelected(true);
						item.setSwtich(true);
						SettingItem.update(item);
						EventBus.getDefault().post(new ItemAddEvent(menuItem));
					}
				}
			});
			
		}
		// initView runs after the loop, so the adapter receives items that already carry their
		// switch listeners.
		initView();
	}

	private void initView() {
		listView=(ListView)findViewById(android.R.id.list);
		adapter.addItems(items);
		listView.setAdapter(adapter);
	}

	@Override
	public BarItem getLeft() {
		BarItem item =new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ApplicationEvent());
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return "应用设置";
	}

	@Override
	public BarItem getRight() {
		return null;
	}

}
