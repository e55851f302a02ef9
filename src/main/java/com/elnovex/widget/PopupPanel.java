/*
 * Shows menu items as a grid in a popup, with every item placed in one fixed group. It declares
 * its own builder, context, listener and initMenu, which hide those of PopupMenu, so all its
 * methods act on this class's builder. The superclass constructor first builds the list content
 * with its own builder. This constructor then creates a second builder and passes grid content
 * based on it to setView.
 */
package com.elnovex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elnovex.R;
import com.elnovex.widget.menu.CustomContextMenuBuilder;

public class PopupPanel extends PopupMenu {
    protected CustomContextMenuBuilder mMenuBuilder;
    protected Context mContext;
    protected OnMenuItemSelectedListener mListener;
    /**
     * Group id given to every item added through this class's add methods; it is 1, and nothing
     * here changes it.
     */
    private int group = 1;

    /**
     * Construct a PopupPanel.
     */
    public PopupPanel(Context context) {
        
        super(context);
        mContext = context;
        mMenuBuilder = new CustomContextMenuBuilder(mContext);
        initMenu();
    }

    
    /**
     * Same contract as the list version: call it after construction, and the grid's parent in the
     * layout must be a RelativeLayout for the cast to hold.
     */
    public void setMenuItemWidth(int width) {
        
        View contentView = getView();
      GridView gridView = (GridView) contentView.findViewById(R.id.ebenap_context_panel_list);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gridView.getLayoutParams();
      lp.width = width;
      gridView.setLayoutParams(lp);  
  }
    
    public int size() {
        return mMenuBuilder.size();
    }

    /**
     * Takes no group id; every item lands in the same group.
     */
    public void add(int id, int order, CharSequence title) {
        mMenuBuilder.add(group, id, order, title);
    }

    public void add(int id, int order, int title) {
        mMenuBuilder.add(group, id, order, title);
    }

    public void clear() {
        mMenuBuilder.clear();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Because it is private, this is not the method the superclass constructor calls; it runs from
     * this constructor after mMenuBuilder has been replaced.
     */
    private void initMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.ebenap_popup_context_panel, null, false);
        GridView gridView = (GridView) contentView.findViewById(R.id.ebenap_context_panel_list);
        gridView.setAdapter(new MenuAdapter(mContext));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemSelected(mMenuBuilder.getItem(position));
                }
                // Dismisses after every tap, with or without a listener.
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

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return mMenuBuilder.getItem(position).getItemId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ebenap_popup_context_panel_item, parent, false);
            }

            // Unlike the list adapter, this one has no divider handling; only the title is bound,
            // to the text, on-text and off-text alike.
            ToggleButton name = (ToggleButton) convertView.findViewById(R.id.ebenap_content_panel_item_title);
            name.setText(mMenuBuilder.getItem(position).getTitle());
            name.setTextOn(mMenuBuilder.getItem(position).getTitle());
            name.setTextOff(mMenuBuilder.getItem(position).getTitle());

            return convertView;
        }
    }

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(MenuItem item);
    }

}
