/*
 * Packs the tracks into rows, then places the rows on screen. The tracks are taken in reverse
 * order, and each one goes into the first row where it overlaps no track already there; if no row
 * fits, it starts a new row. Each row sits lineHeight above the previous one, with its tracks
 * centred vertically in it, and the handler below is moved to wherever the last row ends.
 */
package com.pribelio.prox.tracks.rows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.row.TrackRowLayout;

public class MyTrackPartRowHandler extends TrackRowLayout {
    public MyTrackPartRowHandler(List<BaseTrack> list) {
        super(list);
    }

    @Override
    public void shotAllTrackPart() {
        lines.clear();
        // Lay out the tracks in reverse order
        List<BaseTrack> tem = new ArrayList<>(tracks);
        Collections.reverse(tem);
        for (BaseTrack track : tem) {
            boolean isAdd = true;
            for (List<BaseTrack> list : lines) {
                isAdd = true;
                for (BaseTrack temP : list) {
                    // Overlap is decided by BaseTrack.contains. For audio effects this compares
                    // padded horizontal extents, so any touching pair goes to separate rows.
                    if (temP.contains(track)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    list.add(track);
                    break;
                }
            }
            // With no rows yet, isAdd is still true, so the size check is what creates the first
            // row. Otherwise, !isAdd means the last row checked also clashed, so no row fits.
            if (!isAdd || lines.size() == 0) {
                List<BaseTrack> newLine = new ArrayList<>();
                newLine.add(track);
                lines.add(newLine);
            }
        }

        float top = topMagin + topPadding;

        for (List<BaseTrack> rowTrackParts : lines) {
            for (BaseTrack rowTrackPart : rowTrackParts) {
                float trackHeight = rowTrackPart.getTrackHeight();
                // This centres the track in its row; with lineHeight 40 and trackHeight 20, it
                // sits 10 below the row's top.
                rowTrackPart.setTopMobile(top + (lineHeight - trackHeight) / 2.0f);
                rowTrackPart.update();
            }
            // Rows stack toward smaller y, so the final top is just past the last row.
            top -= lineHeight;
        }

        height = lines.size() * lineHeight;
        if (belowTrackPartRowHandler != null) {
            belowTrackPartRowHandler.changeAllTopMobile(top);
        }
    }

    @Override
    public boolean contains(float y) {
        // Vertical hit tests never land on this row handler.
        return false;
    }

    @Override
    public void selectATrackPart(BaseTrack track) {

    }
}
