package mobi.alriro.lib.rate;

/** Stand-in for the maker's rate library (not served): called when the user chooses to send feedback from the rate dialog. */
public interface RateFeedbackListener {
    void startFeedback();
}
