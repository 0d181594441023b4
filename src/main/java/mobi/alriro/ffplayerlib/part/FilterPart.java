/*
 * Applies one GPU filter type over a timeline span [startTime, endTime]. The typed constructor and
 * both time setters keep lengthInTime equal to endTime - startTime. A part can be moved, split
 * into two adjacent spans, cloned, and saved to or restored from a FilterPartMemento. The filter
 * type given at construction is also held separately in oriFilterType.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 滤镜片段
 */
public class FilterPart implements TimelinePart, ObjectOriginator {
	protected GPUFilterType filterType;// 滤镜特效ID，用来查找对应滤镜

	protected long startTime;// 开始播放该特效的时间
	protected long endTime;// 结束播放时间
	protected double lengthInTime;// 特效片段的长度，长度不变可通过设置开始时间，和结束时间来移动特效的位置
	/**
	 * hashCode depends on this field alone, so changing start or end times does not change the
	 * hash.
	 */
	private GPUFilterType oriFilterType = GPUFilterType.NOFILTER;

	public FilterPart() {
		filterType = GPUFilterType.NOFILTER;
	}

	@Override
	public boolean contains(long time) {
		// Both ends are inclusive, unlike the half-open containsByFrame check of the audio parts.
		return startTime <= time && time <= endTime;
	}

	/**
	 * 获得播放结束时间
	 *
	 * @return
	 */
	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * 获得特效类型ID
	 *
	 * @return
	 */
	public GPUFilterType getFilterType() {
		return filterType;
	}

	/**
	 * 获得特效片段的时间长度
	 *
	 * @return
	 */
	public double getLengthInTime() {
		return lengthInTime;
	}

	/**
	 * 获得开始播放时间
	 *
	 * @return
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode() {
		return oriFilterType.hashCode();
	}

	/**
	 * 移动位置
	 *
	 * @param offsetTime
	 */
	@Override
	public void move(long offsetTime) {
		// Each setter recomputes lengthInTime, and after both calls it is back to its old value,
		// so the span moves without resizing.
		setStartTime(startTime + offsetTime);
		setEndTime(endTime + offsetTime);
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof FilterPartMemento) {
			FilterPartMemento mem = (FilterPartMemento) memento;
			startTime = mem.getStartTime();
			endTime = mem.getEndTime();
			lengthInTime = mem.getLengthInTime();
			filterType = mem.getFilterType();
			oriFilterType = mem.getOriFilterType();
		}
	}

	/**
	 * 设置结束时间
	 *
	 * @param endTime
	 */
	@Override
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
	}

	/**
	 * 设置起始时间
	 *
	 * @param startTime
	 */
	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		lengthInTime = endTime - startTime;
	}

	public void setPlayTime(long playTime) {

	}

	// 返回切分另一部分的滤镜片段
	@Override
	public TimelinePart splitByTime(long time) {
		// Because contains() is inclusive, a split exactly at startTime is accepted; one at endTime is not.
		if (contains(time) && time < endTime) {
			// Example: a span 0..1000 split at 400 leaves this part at 0..400 with length 400, and
			// returns 401..1000 with length 599.
			FilterPart clone = clone();
			clone.setStartTime(time + 1);
			setEndTime(time);
			return clone;
		}
		return null;
	}

	@Override
	public long getOriginatorMark() {
		// Every filter part reports the same mark, 0.
		return 0;
	}


	public FilterPart(GPUFilterType filterType, long startTime, long endTime) {
		this.filterType = filterType;
		this.oriFilterType = filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
	}

	@Override
	public FilterPartMemento createMemento() {
		FilterPartMemento mem = new FilterPartMemento();
		mem.setStartTime(startTime);
		mem.setEndTime(endTime);
		mem.setLengthInTime(lengthInTime);
		mem.setFilterType(filterType);
		mem.setOriFilterType(oriFilterType);
		return mem;
	}

	@Override
	public FilterPart clone() {
		// Fields are copied directly, so no length is recomputed on the way.
		FilterPart clonePart = new FilterPart();
		clonePart.filterType = filterType;
		clonePart.oriFilterType = filterType;
		clonePart.startTime = startTime;
		clonePart.endTime = endTime;
		clonePart.lengthInTime = lengthInTime;
		return clonePart;
	}
}
