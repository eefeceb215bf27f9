package valrerix.present.easierspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.List;

import valrerix.present.easierspinner.adapter.EasierSpinnerAdapterCore;
import valrerix.present.easierspinner.adapter.EasierSpinnerStringAdapter;
import valrerix.present.easierspinner.widget.CustomSpinner;

/**
 * A spinner whose first row (position 0) is a placeholder standing for "nothing selected". It
 * shows its items through an EasierSpinnerAdapterCore, a plain string adapter until a subclass
 * sets its own in onPrepare().
 */
public abstract class EasierSpinnerCore<T> extends FrameLayout {
    private CustomSpinner spinner;
    private EasierSpinnerAdapterCore<T, ?, ?, ?> adapter;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public EasierSpinnerCore(Context context) {
        super(context);
        init();
    }

    public EasierSpinnerCore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_easier_spinner, this);
        spinner = findViewById(R.id.easierspinner_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(view, position, adapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setAdapter(new EasierSpinnerStringAdapter<T>(getContext()));
        onPrepare();
    }

    public abstract void onPrepare();

    public void removeSpinnerBackground() {
        spinner.setBackground(null);
    }

    public void setAdapter(EasierSpinnerAdapterCore<T, ?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setEasierSpinner(this);
        spinner.setAdapter(adapter);
    }

    public void setData(List<T> data) {
        adapter.setData(data);
    }

    /**
     * The selected item, or null while the placeholder is selected.
     */
    public T getSelectedItem() {
        return adapter.getItem(spinner.getSelectedItemPosition());
    }

    /**
     * Selects the item at the given index of the data (the placeholder is not counted).
     */
    public void setSelectedItem(int index) {
        spinner.setSelection(index + 1);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Opens the dropdown.
     */
    public void showSelection() {
        spinner.performClick();
    }

    /**
     * Called with the spinner position (0 is the placeholder, whose item is null) and its item.
     */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(View view, int position, T item);
    }
}
