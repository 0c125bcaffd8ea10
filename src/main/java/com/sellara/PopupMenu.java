/*
 * Shows a list of text-and-icon entries in a PopupWindow anchored below a view and reports the
 * chosen entry's id to a listener. Callers add entries with addItem, optionally set the listener,
 * then call showAsDropDown, which builds the list view, adapter and window anew on each call; with
 * no entries it shows nothing. A row click closes the popup before calling the listener.
 */
package com.sellara;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.XXXXXXXXXX.R;

import java.util.ArrayList;

/**
 * 弹出菜单
 */
public class PopupMenu
{
	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * Entries in insertion order; the adapter reads this list directly, and the window height is
	 * fixed from its size at show time.
	 */
	private ArrayList<MenuItem> itemList;
	private OnPopupMenuItemClickListener itemclicklistener = null;
	
	public interface OnPopupMenuItemClickListener
	{
		void OnPopupMenuItem(int id);
	}
	
	private class MenuItem
	{
		String name;
		String icon;
		int id;
	}
	
	public PopupMenu(Context cont)
	{
		context = cont;
		itemList = new ArrayList<MenuItem>(0);
	}
	
	public void setOnItemClickListener (OnPopupMenuItemClickListener listener)
	{
		itemclicklistener = listener;
	}
	
	public void addItem(String name, String icon, int id)
	{
		MenuItem item = new MenuItem();
		item.name = name;
		item.icon = icon;
		item.id = id;
		
		itemList.add(item);
	}
	
	public void showAsDropDown(View parent)
	{
		if (itemList.size() > 0)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.list_popup, null);
			listView = (ListView) view.findViewById(R.id.list_popup); 
			listView.setAdapter(new PopAdapter());
			
			int popmenu_width = context.getResources().getDimensionPixelSize(R.dimen.popmenu_width);
			// Height is one item height per entry, e.g. 3 entries at 48 px each give 144 px.
			int popmenu_heigh = itemList.size() * context.getResources().getDimensionPixelSize(R.dimen.popmenu_item_height);
			popupWindow = new PopupWindow(view, popmenu_width, popmenu_heigh); 
			// A background drawable together with outside-touchable lets a tap outside the popup
			// close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());  
			int popmenu_yoff = context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);
			// Placed 10 px right of and popmenu_yoff below the anchor's bottom-left corner.
			popupWindow.showAsDropDown(parent, 10, popmenu_yoff);      
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true); 
			// update() applies the focusable and outside-touch flags that were set after the
			// window was already shown.
			popupWindow.update();
		}
	}
	
	/**
	 * Requires a prior showAsDropDown with at least one entry, since popupWindow is only created
	 * there.
	 */
	public void dismiss()
	{
		popupWindow.dismiss();
	}
	
	private final class PopAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return itemList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return itemList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			// Row ids are positions; the menu id reaches the listener through the click closure
			// instead.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the ViewHolder stored in their tag; new rows inflate popup_item
			// and cache their name and icon views.
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MenuItem item = itemList.get(position);
			holder.name.setText(item.name);
			// icon is passed as an image URI to the shared ImageLoader, which loads it into the
			// row asynchronously.
			ImageLoader.getInstance().displayImage(item.icon, holder.icon);
			final int id = item.id;
			// The listener is reset on every bind so a recycled row reports the id of the item it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (itemclicklistener != null)
					{
						itemclicklistener.OnPopupMenuItem(id);
					}
				}
			});
			
			return convertView;
		}
		
		private final class ViewHolder
		{
			public TextView name;
			public ImageView icon;
		}
	}
}
