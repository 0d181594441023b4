/*
 * Packs tracks into lines where no two overlap, then lays the lines out top to bottom.
 * shotAllTrackPart places each track, in list order, on the first line where no earlier track's
 * contains() reports overlap, sets each track's top so it is centred in a lineHeight band starting
 * at topMagin + topPadding, and then moves the row set by setBelowTrackPartRowHandler to start
 * right below, so rows cascade. selectATrackPart reorders tracks so a chosen track leads its line
 * on the next layout.
 */
package mobi.alriro.videotracks.row;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.videotracks.parts.BaseTrack;

public class TrackRowLayout {
	protected List<BaseTrack> tracks;
	protected float topMagin;
	protected float topPadding;
	protected float lineHeight;
	protected float height;
	protected boolean isSmall = true;

	protected List<List<BaseTrack>> lines;
	protected TrackRowLayout belowTrackPartRowHandler;

	public TrackRowLayout(List<BaseTrack> tracks) {
		super();
		this.tracks = tracks;
		lines = new ArrayList<List<BaseTrack>>();
	}

	public void changeAllTopMobile(float top) {
		// Shifts every track by the change in top and stores the new top; postTopMobile receives
		// the negated shift.
		float dis = top - topMagin;
		topMagin = top;
		for(BaseTrack t : tracks){
			t.postTopMobile(-dis);
		}
	}

	public boolean contains(float y){
		// Strict bounds: a y exactly on the top or bottom edge is outside.
		return (topMagin< y) && (y < topMagin + height);
	}

	public float getHeight() {
		return height;
	}

	public boolean isSmall() {
		return isSmall;
	}

	/**
	 * Moves t just before its line's first track in tracks, so the next shotAllTrackPart places t
	 * first and it keeps that line.
	 */
	public void selectATrackPart(BaseTrack t){
		if(lines.size() > 0)
			for(List<BaseTrack> tl : lines){
				if(tl.contains(t)){
					BaseTrack terminal = tl.get(0);
					if(terminal!=t){
						int i = tracks.indexOf(terminal);
						tracks.remove(t);
						tracks.add(i, t);
					}
					break;
				}
			}
	}

	public void setBelowTrackPartRowHandler(TrackRowLayout belowTrackPartRowHandler) {
		this.belowTrackPartRowHandler = belowTrackPartRowHandler;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setSmall(boolean isSmall) {
		// Pushes the flag to every track in the row.
		this.isSmall = isSmall;
		for(BaseTrack t : tracks){
			t.setSmall(isSmall);
		}
	}

	public void setTopMagin(float topMagin) {
		this.topMagin = topMagin;
	}


	public void setTopPadding(float topPadding) {
		this.topPadding = topPadding;
	}

	public void shotAllTrackPart(){
		lines.clear();


		for(BaseTrack t : tracks){
			boolean notIn = true;
			for (List<BaseTrack> tl : lines){
				notIn = true;
				for(BaseTrack pt : tl){
					// Overlap is asked of the placed track, pt.contains(t), not of t.
					if(pt.contains(t)){
						notIn = false;
						break;
					}
				}
				if(notIn){
					tl.add(t);
					break;
				}
			}
			if(!notIn || lines.size() == 0){
				List<BaseTrack> tl = new ArrayList<BaseTrack>();
				tl.add(t);
				lines.add(tl);
			}

		}


		float currentTop = topMagin + topPadding;
		for(List<BaseTrack> tl : lines){
			for (BaseTrack t : tl){
				float tHeight = t.getTrackHeight();
				t.setTopMobile(currentTop + (lineHeight - tHeight)/2f);
				t.update();
			}
			currentTop += lineHeight;
		}
		// Height covers topPadding plus one lineHeight per line, 0 lines giving just topPadding.
		height = currentTop - topMagin;

		if(belowTrackPartRowHandler != null){
			// The row below starts at this row's bottom, and in turn cascades to its own lower
			// row.
			belowTrackPartRowHandler.changeAllTopMobile(currentTop);
		}

	}

}
