/*
 * Renders every row of an EasierSpinnerCore as a single TextView taken from the platform's spinner
 * layouts. The closed spinner uses the simple spinner item layout for both the placeholder and a
 * selection, and the open list uses the dropdown item layout. A row's text comes from textOf, and
 * the placeholder's text is cleared.
 */
package valrerix.present.easierspinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The default adapter of an EasierSpinnerCore: each row is a text, from SpinnerText when the item
 * offers one, else from toString(); the placeholder row is empty.
 */
public class EasierSpinnerStringAdapter<T> extends EasierSpinnerAdapterCore<T,
        EasierSpinnerStringAdapter.TextHolder, EasierSpinnerStringAdapter.TextHolder,
        EasierSpinnerStringAdapter.TextHolder> {

    public EasierSpinnerStringAdapter(Context context) {
        super(context);
    }

    @Override
    public TextHolder onCreatePlaceholderViewHolder(ViewGroup parent) {
        return create(parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public TextHolder onCreateSelectionViewHolder(ViewGroup parent) {
        return create(parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public TextHolder onCreateDropdownViewHolder(ViewGroup parent) {
        return create(parent, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void onBindPlaceholderViewHolder(TextHolder holder, T placeholder) {
        // Cleared on every bind so a reused view shows no leftover text.
        holder.text.setText(null);
    }

    @Override
    public void onBindSelectionViewHolder(TextHolder holder, int position, T data) {
        holder.text.setText(textOf(data));
    }

    @Override
    public void onBindDropdownViewHolder(TextHolder holder, int position, T data, boolean isPlaceholder) {
        // The placeholder row arrives with null data, so textOf gives null and the row shows
        // empty; isPlaceholder needs no separate handling here.
        holder.text.setText(textOf(data));
    }

    private TextHolder create(ViewGroup parent, int layout) {
        // The cast requires the layout's root to be a TextView; passing false means the parent
        // only supplies layout params and the view is not attached.
        return new TextHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    private static String textOf(Object data) {
        if (data == null) return null;
        // SpinnerText takes priority, so an item can show a label other than its toString().
        return data instanceof SpinnerText ? ((SpinnerText) data).getSpinnerText() : data.toString();
    }

    public static class TextHolder extends EasierSpinnerViewHolder {
        final TextView text;

        TextHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }

    /**
     * Implemented by an item to choose its own spinner text.
     */
    public interface SpinnerText {
        String getSpinnerText();
    }
}
