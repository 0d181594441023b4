package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/** A picture blended over the video when exporting; "Original" blends none. */
public class BlendFilterRes extends WBRes {
}
