/*
 * Offers a list of output resolutions for a VideoProject, in reverse of OutputConfig order, each
 * with its bitrate and an estimated output size. onCreate derives a frame size for each
 * OutputConfig from the project's aspect ratio and keeps configs until the first size SizeChecker
 * rejects. setMbps fills in each kept row. When created, the adapter writes the top row's config
 * and bitrate into the project, and it does so again for whichever row is tapped. The export
 * button then hands the project to the registered listener.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.tools.SizeChecker;
import mobi.alriro.ffplayerlib.core.OutputConfig;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class VideoQualityDialog2 extends Dialog {


	/**
	 * Bitrate floor; because setMbps uses a scale of 1, it cancels out of the result.
	 */
	private int minMbps=100000;
	private View rootLayout;
	private View btnExport;
	private ListView listView;
	
	private List<QualityBean> dpiItems;
	
	private VideoProject videoProject;
	public VideoQualityDialog2(Context context, VideoProject videoProject, int theme) {
		super(context, theme);
		time=videoProject.getDuration();
		this.videoProject=videoProject;
	}

	/**
	 * Project duration, read in the constructor before the project field is assigned.
	 */
	private long time;
	
	
	/**
	 * Bitrate is minMbps + (mbps - minMbps) × 1, which is the config's mbps. Size is that bitrate
	 * in millions times duration/1000, rounded to a whole number, then shown with two decimals;
	 * e.g. 4,000,000 over 30000 gives 120, shown as "120.00M". Only heights 1080, 720, 480 and 320
	 * get a name, so any other height leaves it null.
	 */
	private QualityBean setMbps(QualityBean bean) {
		float maxMbps=bean.dpi.mbps;
		float nowMbps=1.0f * (maxMbps-minMbps);
		nowMbps=nowMbps+minMbps;
		bean.setHighOutBitrate(Math.round(nowMbps));
		float f =  new BigDecimal(Math.round(nowMbps/1000000f*time/1000f)).setScale(2, BigDecimal.ROUND_UP).floatValue();
		bean.setSize(String.format(Locale.US,"%.2f",f)+"M");
		int height = bean.dpi.height;
		if(height == 1080){
			bean.setName("Full HD 1080"+getContext().getResources().getString(R.string.save_pixel));
		}else if(height == 720){
			bean.setName("HD 720"+getContext().getResources().getString(R.string.save_pixel));
		}else if(height == 480){
			bean.setName("Normal 480"+getContext().getResources().getString(R.string.save_pixel));
		}else if(height == 320){
			bean.setName("320"+getContext().getResources().getString(R.string.save_pixel));
		}
		return bean;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_quality2);


        // Stretches the dialog window to the full screen width.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
		
		rootLayout= findViewById(R.id.root_layout);
		btnExport=findViewById(R.id.btn_export);
		listView=findViewById(R.id.quality_list);
		dpiItems=new ArrayList<>();
		
		int nowW=0;
		for(VideoPart videoPart:videoProject.getParts()){
			int min=Math.min(videoPart.getVideoWidth(), videoPart.getVideoHeight());
			if(min>nowW){
				nowW=min;
			}
		}
		
		// Each device flag drops one entry from the end of OutputConfig.values(), so a phone
		// flagged as both medium and low loses two.
		int maxIndex=OutputConfig.values().length;
		if(VlogUApplication.isMediumPhone){
			maxIndex--;
		}
		if(VlogUApplication.isLowPhone){
			maxIndex--;
		}
		SizeChecker sizeChecker=new SizeChecker();
		for(int i=0;i<maxIndex;i++){
			int width,height;
			OutputConfig config=OutputConfig.values()[i];
			// Keeps the config height on the short side and scales the long side by the aspect
			// ratio: at 720 and ratio 1.78, width is Math.round(1281.6) = 1282; at ratio 0.5625,
			// the frame is 720×1280.
			if(videoProject.getAspectRatio()>1){
				width= Math.round(config.height *videoProject.getAspectRatio());
				height=config.height;
			}else{
				height=Math.round(config.height/videoProject.getAspectRatio());
				width=config.height;
			}
			// round down to a multiple of 16
			if(width%16>0){
				// E.g. 1282 / 16 = 80.125, truncated to 80, so 80 × 16 = 1280.
				width=(int) Math.abs(width/16f)*16;
			}
			if(height%16>0){
				height=(int) Math.abs(height/16f)*16;
			}
			// Stops at the first size the check rejects, so no later config is offered even if it
			// would pass.
			if(!sizeChecker.isSizeSupported(width, height)){
				break;
			}
			
			QualityBean bean=new QualityBean();
			bean.dpi=config;
			dpiItems.add(setMbps(bean));
		}
		// Frees the checker once every candidate size has been tested.
		sizeChecker.release();

		// Guarantees at least one row, since the adapter constructor reads the first item.
		if(dpiItems.size()==0){
			QualityBean bean=new QualityBean();
			bean.dpi=OutputConfig.DPI_320;
			dpiItems.add(setMbps(bean));
		}

		/**
		 * 去除name为空项
		 */
		for(int j=0;j<dpiItems.size();j++){
			if(dpiItems.get(j).getName() == null || dpiItems.get(j).getName().equals("")){
				dpiItems.remove(j);
			}
		}

		// Reverses the list so the last accepted config comes first and becomes the default
		// selection.
		List<QualityBean> newDpiItems = new ArrayList<>();
		for(int i=0;i<dpiItems.size();i++){
			newDpiItems.add(dpiItems.get(dpiItems.size()-i-1));
		}
		dpiItems = newDpiItems;
		
		ListAdapter adapter=new ListAdapter(getContext(),dpiItems);
		
		listView.setAdapter(adapter);
		
		// Tapping the root layout closes the dialog.
		rootLayout.setOnClickListener(v -> dismiss());
		
		// Passes the project, now holding the selected config and bitrate, to the listener if one
		// is set; otherwise the tap does nothing.
		btnExport.setOnClickListener(v -> {
			if(exportListener!=null){
				exportListener.onExport(videoProject);
			}
		});
	}
	
	private VideoQualityOnExportListener exportListener;
	public void setExportListener(VideoQualityOnExportListener exportListener) {
		this.exportListener = exportListener;
	}

	/**
	 * Receives the project when the user taps export.
	 */
	public interface VideoQualityOnExportListener{
		void onExport(VideoProject videoProject);
	}
 
	/**
	 * One row: its OutputConfig, display name, size label, and the bitrate applied when the row is
	 * chosen.
	 */
	public class QualityBean{
		
		
		private String name;
		private String size;
		
		public QualityBean() {
			
		}


		public OutputConfig dpi;
		private int highOutBitrate;
		public int getHighOutBitrate() {
			return highOutBitrate;
		}
		public String getName() {
			return name;
		}
		public String getSize() {
			return size;
		}
		public void setHighOutBitrate(int highOutBitrate) {
			this.highOutBitrate = highOutBitrate;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setSize(String size) {
			this.size = size;
		}

		public QualityBean(String name, String size) {
			this.name = name;
			this.size = size;
		}
	}
	
	
	
	
	private class ListAdapter extends BaseAdapter{

		private Context context;
		List<QualityBean> lists;
		
		/**
		 * Preselects the first row by applying its config, its bitrate and quality level 10 to the
		 * project, so the list must not be empty. Row taps change only config and bitrate, so the
		 * level stays 10.
		 */
		public ListAdapter(Context context, List<QualityBean> lists) {
			this.context = context;
			this.lists = lists;
			videoProject.setOutputConfig(lists.get(0).dpi);
			videoProject.setBitrate(lists.get(0).getHighOutBitrate());
			videoProject.setQualityLevel(10);
		}
		@Override
		public int getCount() {
			return lists.size();
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		
		/**
		 * Index of the highlighted row; it starts at 0 to match the constructor's preselection.
		 */
		public int selectPos=0;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dip_layout, null);
			
			TextView nameTxt=convertView.findViewById(R.id.video_dpi_txt);
			TextView sizeTxt=convertView.findViewById(R.id.video_size_txt);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the choice, pushes that row's config and bitrate to the project,
					// then redraws the list so the highlight moves.
					selectPos=position;
					outerDialog().videoProject.setOutputConfig(lists.get(selectPos).dpi);
					videoProject.setBitrate(lists.get(selectPos).getHighOutBitrate());
					notifyDataSetChanged();
				}
			});
			nameTxt.setText(lists.get(position).getName());
			sizeTxt.setText(lists.get(position).getSize());
			nameTxt.setTypeface(VlogUApplication.DialogFont);
			sizeTxt.setTypeface(VlogUApplication.DialogFont);
			if(position==selectPos){
				nameTxt.setTextColor(Color.parseColor("#FF4A90E2"));
				sizeTxt.setTextColor(Color.parseColor("#FF4A90E2"));
			}else{
				nameTxt.setTextColor(Color.parseColor("#666666"));
				sizeTxt.setTextColor(Color.parseColor("#666666"));
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Returns the enclosing dialog, which reaches the same videoProject as the unqualified
		 * reference in the click handler.
		 */
		final VideoQualityDialog2 outerDialog(){
			return VideoQualityDialog2.this;
		}
	}

}
