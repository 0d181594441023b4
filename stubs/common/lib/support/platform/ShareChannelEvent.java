package common.lib.support.platform;

/** Stand-in for the maker's share library (not served): the channels a share goes to, with their apps' packages. */
public enum ShareChannelEvent {
    YOUTUBE("com.google.android.youtube"), INSTAGRAM("com.instagram.android"), WHATSAPP("com.whatsapp"),
    WEICHAT("com.tencent.mm"), WEIBO("com.sina.weibo"), YOUKU("com.youku.phone");

    public final String packageName;

    ShareChannelEvent(String packageName) {
        this.packageName = packageName;
    }
}
