/*
 * Lists the typefaces returned by InstaTextView.getTfList(), each row showing the app name set in
 * one typeface. A tap passes the row's position to the registered listener and then moves a
 * selection mask to that row. Margins on each row depend on the position modulo 3.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import java.util.List;

import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.Holder>{
	/**
	 * Position whose mask is visible; starts at the first row.
	 */
	private int selectionItem = 0;
	private OnItemPositionListener onItemPositionListener;

	private Context mContext;
	private List<Typeface>tfList;
	private String appName;

	public TextFontAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// Typeface list shared with InstaTextView; getItemCount and binding read its size live, so
		// changes to it need a notify call.
		this.tfList = InstaTextView.getTfList();
		appName = AppNames.getAppName(mContext.getPackageName());
	}

	/**
	 * Inner class, not static, so it can read the adapter's textSize when it is constructed;
	 * setTextSize therefore affects only holders created afterwards.
	 */
	public class Holder extends RecyclerView.ViewHolder
	{
		public View mask;
		public TextView textView1;

		public Holder(View itemView) {
			super(itemView);
			textView1 = itemView.findViewById(R.id.text_view);
			if(textSize != -1){
				textView1.setTextSize(textSize);
			}
			mask = itemView.findViewById(R.id.mask_view);
		}
	}

	public int getItemCount() {
		return tfList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public void setOnItemPositionListener(OnItemPositionListener listener) {
		this.onItemPositionListener = listener;
	}

	/**
	 * 点击的监听
	 */
	public interface OnItemPositionListener {
		public void onClickItem(int selectedItem);
	}

	/**
	 * 选定的显示
	 * @param selectedItem
	 */
	public void setSelection(int selectedItem) {
		// Both the previous and the new positions are rebound, so the old mask hides and the new
		// one shows; a repeated tap on the same row just rebinds it twice.
		int pre = selectionItem;
		this.selectionItem = selectedItem;
		notifyItemChanged(pre);
		notifyItemChanged(selectionItem);
	}

	private float textSize = -1;
	public void setTextSize(float textSize){
		this.textSize = textSize;
	}

	private int textPadding = -1;
	public void setTextPadding(int textPadding){
		this.textPadding = textPadding;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {

		if(tfList.size()>position){
			holder.textView1.setText(appName);
			holder.textView1.setTypeface(tfList.get(position));
			// The position goes in the tag so the shared click logic knows which row was tapped
			// without capturing the holder.
			holder.textView1.setTag(position);
			holder.textView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedItem = (int) v.getTag();
					if (onItemPositionListener != null) {
						onItemPositionListener.onClickItem(selectedItem);
					}
					// The listener runs before the mask moves, so during the callback
					// selectionItem still holds the previous row.
					setSelection(selectedItem);
				}
			});
		}
		if (selectionItem == position) {
			holder.mask.setVisibility(View.VISIBLE);
		} else {
			holder.mask.setVisibility(View.GONE);
		}
		int pp=ScreenInfoUtil.dip2px(mContext,15);
		int p2=pp/2;
		RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,ScreenInfoUtil.dip2px(mContext,50));
		// Row positions 0, 1, 2 give types 1, 2, 0: type 1 gets a full 15-dip left margin, type 0
		// a full right margin, type 2 half margins on all sides, and this repeats every three
		// rows.
		int type=(position+1)%3;
		if(type==0){
			layoutParams.setMargins(p2,position==0?pp:p2,pp,p2);
		}else {
			if(type==1){
				layoutParams.setMargins(pp,p2,p2,p2);
			}else {
				layoutParams.setMargins(p2,p2,p2,p2);
			}
		}
		holder.itemView.setLayoutParams(layoutParams);

	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = layoutInflater.inflate(R.layout.item_font_list,null);

		return new Holder(convertView);
	}
}
