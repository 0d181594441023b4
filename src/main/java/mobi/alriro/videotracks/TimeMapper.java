package mobi.alriro.videotracks;

/**
 * The time ruler's pixel and time conversions under the name VlogUMultipleTracksView imports.
 */
public interface TimeMapper extends TimeRuler.TimeMapper {
}
