/*
 * An audio part that also carries an icon description: a location type, a numeric id and a file
 * name. The icon fields travel with the timing, volume and speed fields through createMemento,
 * restoreFromMemento and clone. As a result, an effect keeps its icon after a memento restore or a
 * copy. All timing behaviour is inherited unchanged from AudioPart.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioEffectPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.resource.WBRes;

public class AudioEffectPart extends AudioPart {
	protected WBRes.LocationType iconType;
	/**
	 * Stays -1 until setIconID is called or a memento supplies a value.
	 */
	protected int iconID = -1;
	protected String iconFileName;

	public AudioEffectPart(AudioSource audioSource) {
		super(audioSource);
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public int getIconID() {
		return iconID;
	}

	public WBRes.LocationType getIconType() {
		return iconType;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Any other memento type is ignored and leaves the part untouched. lengthInTime is rebuilt
		// from the restored start and end rather than read back, while samplesLength is taken from
		// the memento as stored.
		if (memento instanceof AudioEffectPartMemento) {
			AudioEffectPartMemento mem = (AudioEffectPartMemento) memento;
			startTime = mem.getStartTime();
			endTime = mem.getEndTime();
			samplesLength = mem.getSamplesLength();
			lengthInTime = endTime - startTime;// 设置音频占据时间
			startSourceTime = mem.getStartSourceTime();
			endSourceTime = mem.getEndSourceTime();
			audioVolume = mem.getAudioVolume();
			audioSpeed = mem.getAudioSpeed();
			iconType = mem.getIconType();
			iconID = mem.getIconID();
			iconFileName = mem.getIconFileName();
		}
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	public void setIconType(WBRes.LocationType iconType) {
		this.iconType = iconType;
	}

	public AudioEffectPart(AudioSource audioSource, long startTime, long endTime) {
		super(audioSource, startTime, endTime);
	}

	@Override
	public AudioEffectPartMemento createMemento() {
		AudioEffectPartMemento mem = new AudioEffectPartMemento();
		// Without a source the memento is returned empty, with no times or icon data.
		if (audioSource != null) {
			mem.setAudioPath(audioSource.getPath());
			mem.setStartTime(startTime);
			mem.setEndTime(endTime);
			mem.setSamplesLength(samplesLength);
			mem.setStartSourceTime(startSourceTime);
			mem.setEndSourceTime(endSourceTime);
			mem.setAudioVolume(audioVolume);
			mem.setAudioSpeed(audioSpeed);
			mem.setIconType(iconType);
			mem.setIconID(iconID);
			mem.setIconFileName(iconFileName);
		}
		return mem;
	}

	@Override
	public AudioEffectPart clone() {
		// Order matters here. setEndTime rewrites endSourceTime from startSourceTime and the
		// copy's default speed of 1, so the source window is set afterwards to overwrite that
		// value. Speed is copied only after the source window is set.
		AudioEffectPart clonePart = new AudioEffectPart(audioSource.clone());
		clonePart.setStartTime(startTime);
		clonePart.setEndTime(endTime);
		clonePart.setStartSourceTime(startSourceTime);
		clonePart.setEndSourceTime(endSourceTime);
		clonePart.setAudioVolume(audioVolume);
		clonePart.setAudioSpeed(audioSpeed);
		clonePart.setIconType(iconType);
		clonePart.setIconID(iconID);
		clonePart.setIconFileName(iconFileName);
		return clonePart;
	}
}
