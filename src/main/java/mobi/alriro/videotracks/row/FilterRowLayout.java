/*
 * Arranges a row with all FilterPart tracks forced onto the first line, overlapping or not, then
 * packs the other tracks first-fit into the earliest line, that line included, where they overlap
 * no track. Lines are then laid out, centred and cascaded exactly as in
 * TrackRowLayout.shotAllTrackPart.
 */
package mobi.alriro.videotracks.row;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.videotracks.parts.BaseTrack;

public class FilterRowLayout extends TrackRowLayout {

	public FilterRowLayout(List<BaseTrack> tracks) {
		super(tracks);
	}

	@Override
	public void shotAllTrackPart() {
		lines.clear();
		//首先添加FilterTrack


		List<BaseTrack> filterList = new ArrayList<BaseTrack>();
		List<BaseTrack> otherList = new ArrayList<BaseTrack>();
		// Splits tracks by part type while keeping each group's original order.
		for(BaseTrack t : tracks) {
			if(t.getPart() instanceof FilterPart){
				filterList.add(t);
			}else{
				otherList.add(t);
			}
		}


		// Filter line goes in unchecked, so filters may overlap each other.
		if(filterList.size() > 0){
			lines.add(filterList);
		}

		for (BaseTrack t : otherList){
			boolean notIn = true;
			for (List<BaseTrack> tl : lines){
				notIn = true;
				for(BaseTrack pt : tl){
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
			// A new line opens when every line holds an overlapping track, or when no line exists.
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
				// Each track is centred vertically in its line.
				t.setTopMobile(currentTop + (lineHeight - tHeight)/2f);
				t.update();
			}
			if(lines.size() > 0)
				currentTop += lineHeight;
		}
		// Height includes topPadding plus one lineHeight per line.
		height = currentTop - topMagin;

		if(belowTrackPartRowHandler != null){
			belowTrackPartRowHandler.changeAllTopMobile(currentTop);
		}

	}
}
