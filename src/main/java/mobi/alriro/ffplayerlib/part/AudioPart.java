/*
 * Places a window of an AudioSource on a timeline. startTime and endTime give the span on the
 * timeline, while startSourceTime and endSourceTime give the part of the source that plays. The
 * two are tied by audioSpeed: the source window covers lengthInTime × audioSpeed, and setEndTime,
 * setPlaySpeedMultiple and splitByTime maintain that. Timeline times are turned into source
 * positions for seeking and playback, and the sync methods push fade, volume and speed into the
 * source.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class AudioPart extends MediaPart {
	private long originatorMark;// 创建者的标记，用来辅助撤销操作

	protected AudioSource audioSource;// 音频源
	protected int samplesLength;// 时间内占据采样数
	protected long startSourceTime;// 在原始音频中开始时间
	protected long endSourceTime;// 在原始音频中结束时间

	protected float audioVolume = 1;// 音量
	protected float lastAudioVolume = 1;// 未静音前一刻的音量
	protected float audioSpeed = 1;// 播放速度
	protected float fadeInTime = 0;// 淡入时间/渐入
	protected float fadeOutTime = 0;// 淡出时间/渐出

	public AudioPart(AudioSource audioSource) {
		super();
		this.audioSource = audioSource;
		originatorMark = System.currentTimeMillis();
		// Starts with the whole source, from 0 to audioSource.getDuration(), so audioSource must
		// not be null here.
		resetSourceTime();
	}

	public AudioPart(AudioSource audioSource, long startTime, long endTime) {
		super();
		this.audioSource = audioSource;
		originatorMark = System.currentTimeMillis();
		this.startTime = startTime;
		this.endTime = endTime;
		// Must run after both times are set, since it derives lengthInTime and samplesLength from
		// them.
		changeDuration();
		resetSourceTime();
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}

	/**
	 * 改变该段音乐的长度,在Start和End时间变更时使用如果需要删除采样在这里添加代码
	 */
	private void changeDuration() {
		lengthInTime = endTime - startTime;
		// Truncated to an int. For example, a length of 1000 with a time per sample of 0.25 gives
		// 4000 samples.
		samplesLength = (int) (lengthInTime / audioSource.getTimePerSample());
	}

	/**
	 * 重置音频原起始位置
	 */
	private void resetSourceTime() {
		startSourceTime = 0;
		endSourceTime = audioSource.getDuration();
	}

	@Override
	public boolean seekFrameByTime(long videoTime) {
		return false;
	}

	// 将时间转换为播放器的时间后返回是否能播放
	@Override
	public boolean seekAudioByTime(long audioTime) {
		// The offset from the part's start is scaled by speed into an offset within the source
		// window. Example: startTime 2000, speed 2 and audioTime 3000 give 2000. With lengthInTime
		// 1500 the window is 3000 long, so the source is sought to startSourceTime + 2000.
		long canUseTime = (long) ((audioTime - startTime) * audioSpeed);
		boolean res = 0 <= canUseTime && canUseTime < getNotSpeedLengthInTime();
		if (res) {
			res = audioSource.seekByTime(canUseTime + startSourceTime);
		}
		return res;
	}

	/**
	 * 音频放音频
	 *
	 * @param playTime 当前播放的时间
	 */
	public synchronized void setPlayAudioTime(long playTime) {

		// Unlike seekAudioByTime, this offset is not scaled by audioSpeed. Times outside
		// [startTime, startTime + lengthInTime) do nothing.
		long canUseTime = playTime - startTime;
		if (0 <= canUseTime && canUseTime < lengthInTime) {
			audioSource.getAudioTrack().setPlayTime(canUseTime + startSourceTime + 300);
		}

	}

	// 检测是否改变了音频播放状态
	public boolean checkAudioStatusChanges() {
		return audioSource.isStatusChanged();
	}

	public void configureAudioFilters() {
		audioSource.configureFilters();
	}

	@Override
	public double getLengthInTime() {
		return lengthInTime;
	}

	public double getNotSpeedLengthInTime() {
		// The length of source audio the part consumes: 1500 on the timeline at speed 2 covers
		// 3000 of the source.
		return lengthInTime * audioSpeed;
	}

	public long getSourceLengthInTime() {
		return endSourceTime - startSourceTime;
	}

	public float getAudioSpeed() {
		return audioSpeed;
	}

	public float getAudioVolume() {
		return audioVolume;
	}

	public AudioSource getAudioSource() {
		return audioSource;
	}

	public int getLengthInSamples() {
		return samplesLength;
	}

	public long getStartSourceTime() {
		return startSourceTime;
	}

	public long getEndSourceTime() {
		return endSourceTime;
	}

	@Override
	public long getEndTime() {
		return super.getEndTime();
	}

	public String getMusicName() {
		return audioSource.getName();
	}

	public String getMusicAuthor() {
		return audioSource.getAuthor();
	}

	public void setAudioSource(AudioSource audioSource) {
		this.audioSource = audioSource;
	}

	public void setAudioSpeed(float audioSpeed) {
		this.audioSpeed = audioSpeed;
	}

	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}

	public float getLastAudioVolume() {
		return lastAudioVolume;
	}

	public void setLastAudioVolume(float lastAudioVolume) {
		this.lastAudioVolume = lastAudioVolume;
	}

	public void setEndSourceTime(long endSourceTime) {
		// Clamped to the source duration. A fade-out that is set is then re-applied at the new
		// end, passed as endSourceTime / 1000.
		if (endSourceTime > audioSource.getDuration()) {
			endSourceTime = audioSource.getDuration();
		}
		this.endSourceTime = endSourceTime;
		if (fadeOutTime != 0) {
			audioSource.setFadeOut(this.endSourceTime / 1000f, fadeOutTime);
		}
	}

	@Override
	public void setEndTime(long endTime) {
		super.setEndTime(endTime);
		changeDuration();
		// Assigned directly rather than through setEndSourceTime, so no clamping to the source
		// duration and no fade-out refresh happen here.
		endSourceTime = (long) (startSourceTime + getNotSpeedLengthInTime());
	}

	public float getFadeInTime() {
		return fadeInTime;
	}

	public void setFadeInTime(float fadeInTime) {
		// Stored already multiplied by the current speed, and the getter returns that scaled
		// value: 2 at speed 1.5 is stored as 3.
		this.fadeInTime = fadeInTime * audioSpeed;
	}

	public float getFadeOutTime() {
		return fadeOutTime;
	}

	public void setFadeOutTime(float fadeOutTime) {
		this.fadeOutTime = fadeOutTime * audioSpeed;
	}

	public void setPlaySpeedMultiple(float speedMultiple) {
		float old = audioSpeed;
		this.audioSpeed = speedMultiple;
		// Multiplying by the old speed and dividing by the new one keeps the covered source length
		// fixed. For example, 4000 at speed 1 becomes 2000 at speed 2, and endTime moves to
		// startTime + 2000.
		lengthInTime *= old;
		lengthInTime /= audioSpeed;
		endTime = (long) (startTime + lengthInTime);
		// Any fade that is present is rebuilt as 40% of the new length divided by 1000, capped at
		// 5. A length of 2000 gives 0.8, which the setter scales by the new speed to 1.6; a fade
		// of 0 stays off.
		float fadeInfadeOut = (float) (getLengthInTime() * 0.4f) / 1000;
		if (fadeInfadeOut > 5) {
			fadeInfadeOut = 5;
		}
		if (fadeInTime > 0) {
			setFadeInTime(fadeInfadeOut);
		}
		if (fadeOutTime > 0) {
			setFadeOutTime(fadeInfadeOut);
		}
	}

	@Override
	public void setStartTime(long startTime) {
		super.setStartTime(startTime);
		changeDuration();
	}

	public void setStartSourceTime(long startSourceTime) {
		this.startSourceTime = startSourceTime;
		if (fadeInTime != 0) {
			audioSource.setFadeIn(this.startSourceTime / 1000f, fadeInTime);
		}
	}

	// 按时间分割片段返回要分割的另一半
	@Override
	public TimelinePart splitByTime(long time) {
		if (startTime < time && time < endTime) {
			// The clone is taken before this part is shortened, so it still ends where the
			// original ended. Example at speed 1, span and source 0..10000, split at 4000: this
			// part keeps 0..4000, and the clone spans 4001..10000 with length 5999 and source
			// start 10000 - 5999 = 4001.
			AudioPart clone = clone();
			setEndTime(time);
			this.setEndSourceTime((long) (startSourceTime + getNotSpeedLengthInTime()));
			clone.setStartTime(time + 1);
			clone.setStartSourceTime((long) (clone.getEndSourceTime() - clone.getNotSpeedLengthInTime()));
			return clone;
		}
		return null;
	}

	@Override
	public boolean containsByFrame(long time) {
		return this.startTime <= time && time < this.endTime;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Other memento types are ignored. lengthInTime is rebuilt from the restored times, while
		// samplesLength is read back as stored.
		if (memento instanceof AudioPartMemento) {
			AudioPartMemento mem = (AudioPartMemento) memento;
			startTime = mem.getStartTime();
			endTime = mem.getEndTime();
			samplesLength = mem.getSamplesLength();
			lengthInTime = endTime - startTime;// 设置音频占据时间
			startSourceTime = mem.getStartSourceTime();
			endSourceTime = mem.getEndSourceTime();
			audioVolume = mem.getAudioVolume();
			audioSpeed = mem.getAudioSpeed();
			fadeInTime = mem.getFadeInTime();
			fadeOutTime = mem.getFadeOutTime();
		}
	}

	@Override
	public String toString() {
		return " path " + getMusicName() + " start " + getStartTime() + " end " + getEndTime() + " length time " + getLengthInTime();
	}

	@Override
	public AudioPartMemento createMemento() {
		AudioPartMemento mem = new AudioPartMemento();
		if (audioSource != null) {
			mem.setAudioPath(audioSource.getPath());
			mem.setStartTime(startTime);
			mem.setEndTime(endTime);
			mem.setSamplesLength(samplesLength);
			mem.setStartSourceTime(startSourceTime);
			mem.setEndSourceTime(endSourceTime);
			mem.setAudioVolume(audioVolume);
			mem.setLastAudioVolume(lastAudioVolume);
			mem.setAudioSpeed(audioSpeed);
			mem.setFadeInTime(fadeInTime);
			mem.setFadeOutTime(fadeOutTime);
		}
		return mem;
	}

	@Override
	public AudioPart clone() {
		AudioPart clonePart = new AudioPart(audioSource.clone());
		// Start is set before end because setEndTime derives the length and endSourceTime from
		// startTime; the source window then overwrites what setEndTime computed. Fades are copied
		// field to field so they are not multiplied by the speed a second time.
		clonePart.setStartTime(startTime);
		clonePart.setEndTime(endTime);
		clonePart.setStartSourceTime(startSourceTime);
		clonePart.setEndSourceTime(endSourceTime);
		clonePart.setAudioVolume(audioVolume);
		clonePart.setLastAudioVolume(lastAudioVolume);
		clonePart.setAudioSpeed(audioSpeed);
		clonePart.fadeInTime = fadeInTime;
		clonePart.fadeOutTime = fadeOutTime;
		return clonePart;
	}

	public void syncFadeTime() {
		audioSource.setFadeIn(startSourceTime / 1000f, fadeInTime);
		audioSource.setFadeOut(endSourceTime / 1000f, fadeOutTime);
	}

	public void syncAudioVolume() {
		audioSource.setVolume(audioVolume);
	}

	public void syncAudioSpeed() {
		audioSource.setSpeed(audioSpeed);
	}

	public void syncMainMaxAudio(VideoPart mainPart) {
		audioSource.setMainMaxAudio(mainPart.getVideoSource().getMaxAudio());
	}
}
