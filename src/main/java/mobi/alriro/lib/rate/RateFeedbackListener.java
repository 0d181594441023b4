package mobi.alriro.lib.rate;

/** Called when the user chooses to send feedback from the rate dialog. */
public interface RateFeedbackListener {
    void startFeedback();
}
