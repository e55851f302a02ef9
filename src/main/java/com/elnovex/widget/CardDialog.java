/*
 * Builds a dialog from its own inflated layout. The layout is inflated in the constructor, so the
 * chainable setters can fill the title, icon, message, content area and up to three buttons at any
 * time; onCreate only installs it in a title-less, transparent window. Content goes into a
 * CardLimitLayout capped at 600 pixels high, either a caller's view or one shared ListView built
 * for item lists. Button clicks reach onClick, which calls the listener stored for that slot and
 * may then cancel; list clicks reach onItemClick. build is meant to run after the buttons are set,
 * to centre a lone button.
 */
package com.elnovex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.R;

public class CardDialog extends Dialog implements DialogInterface, View.OnClickListener, AdapterView.OnItemClickListener{
	private Context mContext;
	private View mView;
	private CardLimitLayout mLimitLayout;
	private TextView mTitleView;
	private TextView mMessageView;
	private ImageView mImageView;
	private ListView mListView;
	private RelativeLayout mBtnRelativeLayout;	// 包含三个button的layout
	/**
	 * Slots 0, 1 and 2 hold the positive, next and negative buttons. A slot stays null until its
	 * setter runs, and build counts the non-null slots.
	 */
	private Button mButtons[] = new Button[3];
	/**
	 * When false, the positive and next buttons leave the dialog open; the negative button always
	 * cancels.
	 */
	private boolean needCancle = true;
	/**
	 * Index of the checked list row; a row click overwrites it.
	 */
	private int mCurrentChoice = -1;
	private View mContentView;  // 保存Dialog当前内容对应的layout
	private DialogInterface.OnClickListener mBtnClickListeners[] = new DialogInterface.OnClickListener[3];
	private DialogInterface.OnClickListener mListClickListeners;


	private static final int MIN_VIEW_WIDTH = 588;
	private static final int MAX_VIEW_HIGH = 600;


	public CardDialog(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.ebenap_card_dialog,null,false);
		mTitleView = (TextView) mView.findViewById(R.id.ebenap_dialog_title);
		mImageView = (ImageView) mView.findViewById(R.id.ebenap_dialog_icon);
		mMessageView = (TextView) mView.findViewById(R.id.ebenap_dialog_message);		// 用于显示提示文字
		mLimitLayout = (CardLimitLayout)mView.findViewById(R.id.ebenap_dialog_content);  // 用于放置显示内容的父控件
		mLimitLayout.setMaxParams(MAX_VIEW_HIGH);    // 设置最大高度
		mBtnRelativeLayout = (RelativeLayout) mView.findViewById(R.id.ebenap_dialog_button);  // 用于存放按钮的父控件
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 背景设置透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		setContentView(mView);
	}

	public CardDialog setIcon(int iconId) {
		mImageView.setVisibility(View.VISIBLE);
		// The icon is set as the view's background rather than its image, so it is drawn to the
		// view's bounds.
		mImageView.setBackgroundResource(iconId);
		return this;
	}

	public CardDialog setIcon(Drawable icon) {
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setBackgroundDrawable(icon);
		return this;
	}

	/**
	 * With FEATURE_NO_TITLE requested in onCreate, the window title is not shown; the visible
	 * title is set through setEbenTitle.
	 */
	@Override
	@Deprecated
	public void setTitle(CharSequence title){
		super.setTitle(title);
	}
	
	@Override
	@Deprecated
	public void setTitle(int titleId){
		super.setTitle(titleId);
	}
	
	public CardDialog setEbenTitle(int titleId) {
		mTitleView.setText(titleId);
		return this;
	}

	public CardDialog setEbenTitle(CharSequence title) {
		mTitleView.setText(title);
		return this;
	}

	public CardDialog setMessage(int messageId) {
		mMessageView.setText(messageId);
		return this;
	}

	public CardDialog setMessage(CharSequence message) {
		mMessageView.setText(message);
		return this;
	}

	/**
	 * Each button setter looks up its button by id, shows it and the button bar, and stores the
	 * listener in the matching slot. Calling a setter again replaces both the text and the
	 * listener.
	 */
	public CardDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// 设置按钮可见
		mBtnRelativeLayout.setVisibility(View.VISIBLE);
		// 获取按钮并修改相关属性
		mButtons[0] = (Button) mView.findViewById(R.id.ebenap_dialog_btn_ok);
		mButtons[0].setVisibility(View.VISIBLE);
		mButtons[0].setText(textId);
		mButtons[0].setOnClickListener(this);
		mBtnClickListeners[0] = listener;

		return this;
	}

	public CardDialog setNextButton(int textId, DialogInterface.OnClickListener listener) {

		mBtnRelativeLayout.setVisibility(View.VISIBLE);

		mButtons[1] = (Button) mView.findViewById(R.id.ebenap_dialog_btn_next);
		mButtons[1].setVisibility(View.VISIBLE);
		mButtons[1].setText(textId);
		mButtons[1].setOnClickListener(this);

		mBtnClickListeners[1] = listener;
		return this;
	}

	public CardDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {

		mBtnRelativeLayout.setVisibility(View.VISIBLE);

		mButtons[2] = (Button) mView.findViewById(R.id.ebenap_dialog_btn_cancel);
		mButtons[2].setVisibility(View.VISIBLE);
		mButtons[2].setText(textId);
		mButtons[2].setOnClickListener(this);

		mBtnClickListeners[2] = listener;
		return this;
	}

	// 获取屏幕宽度
	private int getScreenWidth() {
		return ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
	
	// 获取屏幕高度
	private int getScreenHeight() {
		return ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	
	public CardDialog setView(View view) {
		mContentView = view;		// 缓存 Dialog 当前的内容View
		mLimitLayout.removeAllViews();
		int screenWidth = getScreenWidth();
		// The screen sizes are passed as raw measure specs whose mode bits are zero, which
		// View.MeasureSpec reads as UNSPECIFIED, so the result is the view's natural width.
		view.measure(screenWidth, getScreenHeight());
		int width = view.getMeasuredWidth();

		// 动态计算View的宽度
		int tmp = MIN_VIEW_WIDTH - (mLimitLayout.getPaddingLeft()+mLimitLayout.getPaddingRight());
		// Widths below 588 pixels minus the content padding are raised to that floor; widths over
		// the screen width minus 50 become WRAP_CONTENT. For example, padding of 20 + 20 gives a
		// floor of 548, and on an 800-pixel screen a natural width of 780 becomes WRAP_CONTENT.
		if (width < tmp)
			width = tmp;
		else if (width > (screenWidth-50))
			width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		mLimitLayout.addView(view,params);
		return this;
	}

	/**
	 * Uses the given size as is, without measuring or applying the width limits.
	 */
	public CardDialog setView(View view,int width,int heigh) {
		mContentView = view;		// 缓存 Dialog 当前的内容View
		mLimitLayout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,heigh);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		mLimitLayout.addView(view,params);
		return this;
	}

	/**
	 * Returns the last view passed to either setView; after any list setter, that is the shared
	 * ListView.
	 */
	public View getView() {
		return mContentView;
	}

	public CardDialog build() {
		int count = 0;
		Button btn = null;
		for (int i = 0; i < 3; i++) {
			if (mButtons[i] != null) {
				count++;
				btn = mButtons[i];
			}
		}

		// a single button is centered
		if (count == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			if (params != null) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			}
		}

		return this;
	}


	public CardDialog setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		
		createListView();

		// checkedItem is clamped to 0..length-1: with 3 items, 5 becomes 2 and -1 becomes 0. With
		// no items, the result is -1.
		mCurrentChoice = items.length;
		checkedItem = (checkedItem < 0) ? 0:checkedItem;
		mCurrentChoice =  (checkedItem >= mCurrentChoice)? (mCurrentChoice-1):checkedItem;

		mListView.setAdapter(new ArrayAdapter<CharSequence>(mContext,R.layout.ebenap_simple_list_item_single_choice,items));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setItemChecked(mCurrentChoice, true);

		// Without a listener, createListView has already cleared the item click handler, so row
		// clicks only move the check mark.
		mListClickListeners = null;
		if (listener != null) {
			mListClickListeners = listener;
			mListView.setOnItemClickListener(this);
		}
		
		return this;
	}

	public CardDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {

		createListView();

		// 添加适配器
		mListView.setAdapter(adapter);
		// checked 项目处理
		mCurrentChoice = adapter.getCount();
		checkedItem = (checkedItem < 0) ? 0:checkedItem;
		mCurrentChoice =  (checkedItem >= mCurrentChoice)? (mCurrentChoice-1):checkedItem;
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setItemChecked(mCurrentChoice, true);
		mListClickListeners = null;
		if (listener != null) {
			mListClickListeners = listener;
			mListView.setOnItemClickListener(this);
		}

		return this;
	}


	/**
	 * A plain list without check marks; a row click reports its position as the which argument and
	 * leaves the dialog open.
	 */
	public CardDialog setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		createListView();

		mListView.setAdapter(new ArrayAdapter<CharSequence>(mContext,R.layout.ebenap_simple_list_item_1,items));

		mListClickListeners = null;
		if (listener != null) {
			mListClickListeners = listener;
			mListView.setOnItemClickListener(this);
		}

		return this;
	}


	/**
	 * Reuses one ListView across calls, resets its click handlers and makes it the dialog content
	 * through setView, so a list replaces any earlier content view. The padding is cleared before
	 * setView, so the width floor there becomes the full 588 pixels.
	 */
	private ListView createListView() {
		
		if (mListView == null) {
			mListView = new ListView(mContext);
		}
		
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.ebenap_dialog_selector);
		// The divider bitmap repeats across the row width instead of stretching.
		BitmapDrawable bgordered = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ebenap_broken_line_base);
		bgordered.setTileModeX(Shader.TileMode.REPEAT);
		mListView.setDivider(bgordered);
		
		mListView.setOnItemClickListener(null);
		mListView.setOnLongClickListener(null);
		
		// 去掉原默认的留白
		mLimitLayout.setPadding(0, 0, 0, 0);
		setView(mListView);
		
		return mListView;
	}
	
	public ListView getListView() {
		return mListView;
	}

	public void setUserCancle(boolean userCancle) {
		needCancle = userCancle;
	}


	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ebenap_dialog_btn_ok: {
				if (mBtnClickListeners[0] != null)
					mBtnClickListeners[0].onClick(this,BUTTON_POSITIVE);
				if (needCancle)
					cancel();
			} break;
			// The negative button cancels even after setUserCancle(false).
			case R.id.ebenap_dialog_btn_cancel: {
				if (mBtnClickListeners[2] != null)
					mBtnClickListeners[2].onClick(this,BUTTON_NEGATIVE);
				cancel();
			} break;
			case R.id.ebenap_dialog_btn_next: {
				if (mBtnClickListeners[1] != null)
					mBtnClickListeners[1].onClick(this,BUTTON_NEUTRAL);
				if (needCancle)
					cancel();
			} break;
		}
	}

	/**
	 * Records the clicked row and passes it to the listener as the which value; the dialog stays
	 * open.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mCurrentChoice = position;
		if (mListClickListeners != null) {
			mListClickListeners.onClick(this, position);
		}
	}


}
