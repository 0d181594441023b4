package common.lib.support.platform;

/** Stand-in for the maker's share library (not served): the channels a share event is logged for. */
public enum ShareChannelEvent {
    YOUTUBE, INSTAGRAM, WHATSAPP, WEICHAT, WEIBO, YOUKU
}
