/*
 * Binds EasierSpinnerCore to String items, passing both constructors straight to it without extra
 * setup.
 */
package valrerix.present.easierspinner;

import android.content.Context;
import android.util.AttributeSet;

public class StringSpinner extends EasierSpinnerCore<String>{
    public StringSpinner(Context context) {
        super(context);
    }

    public StringSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty on purpose: this subclass adds no preparation step of its own.
     */
    @Override
    public void onPrepare() {

    }
}
