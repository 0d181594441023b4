package mobi.alriro.animtext;

/** No animation: the text stays as styled. */
public class DefaultAnimText extends AnimText {
}
