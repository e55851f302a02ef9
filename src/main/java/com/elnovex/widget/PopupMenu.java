/*
 * Shows the items of a CustomContextMenuBuilder as a vertical list inside a popup frame. The
 * constructor creates the builder and then inflates the list layout. It wires in an adapter that
 * reads the builder live, so items added or cleared later appear when the list next rebinds.
 * Tapping a row looks up the item at that position in the builder, passes it to the registered
 * listener if one is set, and dismisses the popup; the listener's boolean result is not used.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elnovex.R;
import com.elnovex.widget.menu.CustomContextMenuBuilder;

public class PopupMenu extends PopupFrame {
    protected CustomContextMenuBuilder mMenuBuilder;
    protected Context mContext;
    protected OnMenuItemSelectedListener mListener;

    /**
     * Construct a PopupMenu.
     */
    public PopupMenu(Context context) {
        super(context);
        mContext = context;
        mMenuBuilder = new CustomContextMenuBuilder(mContext);
        initMenu();
    }

    /**
     * Works only after initMenu has handed the content to setView. The list's layout params are
     * cast to RelativeLayout.LayoutParams, so the list must keep a RelativeLayout parent in the
     * inflated layout.
     */
    public void setMenuItemWidth(int width) {
          View contentView = getView();
        ListView listView = (ListView) contentView.findViewById(R.id.ebenap_context_menu_list);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listView.getLayoutParams();
        lp.width = width;
        listView.setLayoutParams(lp);  
    }
    
    public int size() {
        return mMenuBuilder.size();
    }

    public void add(int groupId, int itemId, int order, CharSequence title) {
        mMenuBuilder.add(groupId, itemId, order, title);
    }

    public void add(int groupId, int itemId, int order, int title) {
        mMenuBuilder.add(groupId, itemId, order, title);
    }

    public void clear() {
        mMenuBuilder.clear();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Called from the constructor once mMenuBuilder exists, because both the adapter and the click
     * handler read that builder.
     */
    private void initMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.ebenap_popup_context_menu, null, false);
        ListView listView = (ListView) contentView.findViewById(R.id.ebenap_context_menu_list);
        listView.setAdapter(new MenuAdapter(mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemSelected(mMenuBuilder.getItem(position));
                }
                // The popup closes after every tap, whether or not a listener is set.
                dismiss();
            }
        });

        setView(contentView);
    }

    class MenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mMenuBuilder.size();
        }

        /**
         * Returns null; items are fetched from mMenuBuilder by position instead, as the click
         * handler does.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return mMenuBuilder.getItem(position).getItemId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ebenap_popup_context_menu_item, parent, false);
            }
            
            ToggleButton name = (ToggleButton) convertView.findViewById(R.id.ebenap_content_menu_item_title);
            // The same title goes into the text, the on-text and the off-text, so the label stays
            // the same in either checked state of the toggle.
            name.setText(mMenuBuilder.getItem(position).getTitle());
            name.setTextOn(mMenuBuilder.getItem(position).getTitle());
            name.setTextOff(mMenuBuilder.getItem(position).getTitle());
            
            // Show a divider between items of different groups
            if(position<this.getCount()-1){
            	int curGroupId = mMenuBuilder.getItem(position).getGroupId();
            	int nextGroupId = mMenuBuilder.getItem(position+1).getGroupId();

            	if(curGroupId != nextGroupId){
            		convertView.findViewById(R.id.ebenap_divider_panel).setVisibility(View.VISIBLE);
            		ImageView image = (ImageView)convertView.findViewById(R.id.ebenap_divider_panel)
            				.findViewById(R.id.ebenap_divider);
            		
            		// The dashed bitmap is decoded again each time a divider is shown, and it is
            		// tiled in both directions to fill the divider image.
            		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ebenap_broken_line_base);
            		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),bitmap);
            		bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            		bd.setDither(true);
            		image.setBackgroundDrawable(bd);
            	}else{
            		// Rows are recycled through convertView, so the divider must be hidden
            		// explicitly or a reused row would keep the divider from its earlier position.
            		convertView.findViewById(R.id.ebenap_divider_panel).setVisibility(View.GONE);
            	}
            }else{
            	convertView.findViewById(R.id.ebenap_divider_panel).setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(MenuItem item);
    }

}
