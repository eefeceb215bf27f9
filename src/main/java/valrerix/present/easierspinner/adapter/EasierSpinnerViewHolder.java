package valrerix.present.easierspinner.adapter;

import android.view.View;

import valrerix.present.easierspinner.EasierSpinnerCore;

/**
 * Holds a row view of an EasierSpinnerAdapterCore and the spinner that shows it.
 */
public class EasierSpinnerViewHolder {
    public final View itemView;
    public EasierSpinnerCore easierSpinner;
    // Which kind of row (placeholder, selection or dropdown) the view was made for.
    int kind;

    public EasierSpinnerViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
