/*
 * Shows a short list of strings as an endless wheel. The adapter reports a fixed 30000 rows and
 * maps each row to the list index row modulo the list size, and startCirque scrolls to the middle
 * of that range so the user can scroll either way. prepareCirque must run first to install the
 * adapter; startCirque then sizes and positions the view. The selected item is the row mMiddlePos
 * rows below the first visible one. It is reported to the listener while scrolling and again after
 * a snap to whole rows when scrolling stops.
 */
package com.elnovex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovex.R;

import java.util.List;

public class CardCirqueList extends ListView implements AbsListView.OnScrollListener{

	private CirqueAdapter mCirqueAdapter;
	private LayoutInflater mLayoutInflater;
	/**
	 * Number of rows shown above the selected row; the view is 2*middle+1 rows tall, so the
	 * selected row sits in the centre.
	 */
	private int mMiddlePos = 0;
	private int mItemCount = 0;
	private List<String> mListItem;
	private int mMaxLine = 1;
	private int mFontSize = 16;
	private int mFontColor = -1;
	private boolean mHasFontColor = false;
	
	private static final int MAX_ITEM_HEIGH = 50;
	private static final int MAX_ITEM_WIDTH = 160;
	private static final int MAX_ITEM_COUNT = 30000;

	private boolean IsInitSucess = false;
	private onCirqueItemChangeListener mCirqueItemChangeListener;

	public CardCirqueList(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public CardCirqueList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only forwards to ListView; startCirque and the selection methods work only after
	 * prepareCirque has installed the CirqueAdapter through it.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public void setAdapter(ListAdapter adapter){
		super.setAdapter(adapter);
	}
	
	/**
	 * An empty list leaves the wheel uninitialised, so startCirque returns false and
	 * getCirqueSelectItemPos returns -1.
	 */
	public boolean prepareCirque(List<String> listItem) {
		mItemCount = listItem.size();
		if(mItemCount > 0){

			IsInitSucess = true;
			mCirqueAdapter = new CirqueAdapter(listItem);
			this.setAdapter(mCirqueAdapter);

			this.setVerticalScrollBarEnabled(false);
			this.setDividerHeight(0);
			this.setCacheColorHint(0);
			this.setOnScrollListener(this);

		} 
		else{
			IsInitSucess = false;
		}

		return IsInitSucess;
	}
	
	@SuppressWarnings("deprecation")
	public boolean startCirque(int  startpos,int middlepos, int width) {

		if(IsInitSucess && getAdapter() instanceof CirqueAdapter){
			// check data 
			mMiddlePos = middlepos;
			int value = (mMiddlePos < 0) ? 0:middlepos;
			mMiddlePos = value;
			value = (startpos < 0) ? 0:startpos;
			startpos = value ;
			// startpos is clamped to 0..item count-1. The height is 50 pixels per visible row, so
			// middlepos 2 gives 5 rows and 250 pixels; a width of 0 or less becomes 160.
			value = (startpos >= mItemCount) ? (mItemCount-1):startpos;
			startpos = value ;
			mMaxLine = middlepos*2+1;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			
			if(params != null){
				if(width <=0)
					width = MAX_ITEM_WIDTH;
				params.width = width;
				params.height  = MAX_ITEM_HEIGH*mMaxLine;
			}
			else{
				if(width <=0)
					width = MAX_ITEM_WIDTH;
				params = new  ViewGroup.LayoutParams(width,MAX_ITEM_HEIGH*mMaxLine);
				this.setLayoutParams(params);
			}
			
			// start in the middle of the virtual list so it can scroll both ways
			int tem = MAX_ITEM_COUNT /2;
			// The base row is the largest multiple of the item count not above 15000, so it maps
			// to item 0. Example with 7 items, start 2, middle 2: 15000 % 7 = 6, so the base is
			// 14994 and the first visible row is 14994; (14994 + 2) % 7 = 2 is the start item.
			int pos = tem - (tem%mItemCount);
			pos = pos + startpos - mMiddlePos;
			this.setSelectionFromTop(pos, 0);
			return true;
		}
		
		return false;
	}

	/**
	 * Sizes outside 12 to 32 are ignored. Like the colour, the size is applied only when a row
	 * view is first inflated, so recycled rows keep what they had.
	 */
	public void setFontSize(int size){
		if(size >= 12 && size <= 32)
			mFontSize = size;
	}
	
	public void setFontColor(int size){
		// Any ARGB colour is accepted. Until one is set, rows keep the layout's colour.
		mFontColor = size;
		mHasFontColor = true;
	}

	public int getCirqueSelectItemPos() {
		if(IsInitSucess){
		int pos = this.getFirstVisiblePosition();
		pos = pos<0 ? 0:pos;
		return (pos + mMiddlePos)%mItemCount;
		}
		return -1;
	}

	public Object getCirqueSelectItem() {
		if(IsInitSucess){
		int pos = this.getFirstVisiblePosition();
		pos = pos<0 ? 0:pos;
		// The adapter reduces the row modulo the item count itself. Before prepareCirque, the
		// Integer -1 is returned instead of a string.
		return mCirqueAdapter.getItem(pos + mMiddlePos);
		}
		return -1;
	}


	private class CirqueAdapter extends BaseAdapter {
		public CirqueAdapter(List<String> listItem){
			mListItem = listItem;
		}

		@Override
		public int getCount() {
			return MAX_ITEM_COUNT;
		}

		@Override
		public Object getItem(int position) {
			int pos = position%mItemCount;
			return mListItem.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			if (convertView == null) {
				v = (TextView) mLayoutInflater.inflate(R.layout.ebenap_card_cirque_item, parent, false);
				v.setWidth(MAX_ITEM_WIDTH);
				v.setTextSize(mFontSize);
				if(mHasFontColor)
					v.setTextColor(mFontColor);
			} else {
				v = (TextView) convertView;
			}

			v.setText(mListItem.get(position%mItemCount));
			return v;
		}
	}

	public interface  onCirqueItemChangeListener{
		/**
		 * 
		 * @param pos start：0~num-1
		 */
		public void onItemChange(int pos);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mCirqueItemChangeListener != null){
			// Fires on every scroll callback, so the listener may get the same position several
			// times in a row.
			mCirqueItemChangeListener.onItemChange((firstVisibleItem + mMiddlePos)%mItemCount);        // 返回当前项的位置

		}
	}
	
	/**
	 * 
	 * AbsListView.OnScrollListener.onScrollStateChanged
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState){
			ListView lv = (ListView) view;
			View v = lv.getChildAt(0);
			// Doubling the hidden top part compares it with the row height: if more than half the
			// row is hidden, the wheel moves to the next row. With height 50, a top of -30 gives
			// 60 > 50 and advances; a top of -20 gives 40 and stays.
			int off = 2*Math.abs(v.getTop());
			int h = v.getHeight();
			int pos = lv.getFirstVisiblePosition();
			pos = pos<0 ? 0:pos;
			// A list that is already aligned (top 0) is neither moved nor reported again.
			if(off !=0 ){
				// snap to the nearest item
				if(off > h)
					pos ++;
				lv.setSelectionFromTop(pos, 0);
				// call back		
				if(mCirqueItemChangeListener != null){
					mCirqueItemChangeListener.onItemChange((pos + mMiddlePos)%mItemCount);        
				}
			}
		}

	}

	public void setOnCirqueItemChangeListener(onCirqueItemChangeListener cirqueItemClickListener){
		mCirqueItemChangeListener = cirqueItemClickListener;
	}
}
