package mobi.alriro.lib.rate;

import android.app.AlertDialog;
import android.content.Context;

import com.pribelio.prox.R;

/**
 * Stand-in for the maker's rate library (not served): a plain dialog asking the user's opinion,
 * whose Feedback choice calls the RateFeedbackListener. It grants nothing.
 */
public class RateDialog extends AlertDialog {
    public RateDialog(Context context, RateFeedbackListener listener) {
        super(context);
        setMessage(context.getString(R.string.rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_feedback), (dialog, which) -> listener.startFeedback());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> { });
    }
}
