/*
 * Supplies an EasierSpinnerCore's rows from a list, with one extra row in front for the
 * placeholder. Subclasses create and bind three kinds of holder, and each call picks one: getView
 * uses the placeholder holder for position 0 and the selection holder otherwise, while
 * getDropDownView uses the dropdown holder for every position. The holder is stored as its view's
 * tag, so a recycled view is reused only when its tag holds a holder of the kind needed now.
 */
package valrerix.present.easierspinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import valrerix.present.easierspinner.EasierSpinnerCore;

/**
 * Adapter of an EasierSpinnerCore: position 0 is the placeholder, positions 1.. are the data. The
 * closed spinner shows the placeholder holder (PH) or the selection holder (SH); the open list
 * shows dropdown holders (DH) for every row, the placeholder included.
 */
public abstract class EasierSpinnerAdapterCore<DATA, PH extends EasierSpinnerViewHolder,
        SH extends EasierSpinnerViewHolder, DH extends EasierSpinnerViewHolder>
        extends BaseAdapter implements SpinnerAdapter {
    /**
     * Tags for the three holder kinds; reuse only compares them with a holder's kind, so they just
     * need to differ.
     */
    private static final int PLACEHOLDER = 1;
    private static final int SELECTION = 2;
    private static final int DROPDOWN = 3;

    protected final Context context;
    /**
     * setData copies the elements of the given list into this one, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    private final List<DATA> data = new ArrayList<>();
    private EasierSpinnerCore easierSpinner;

    public EasierSpinnerAdapterCore(Context context) {
        this.context = context;
    }

    public abstract PH onCreatePlaceholderViewHolder(ViewGroup parent);

    public abstract SH onCreateSelectionViewHolder(ViewGroup parent);

    public abstract DH onCreateDropdownViewHolder(ViewGroup parent);

    public abstract void onBindPlaceholderViewHolder(PH holder, DATA placeholder);

    public abstract void onBindSelectionViewHolder(SH holder, int position, DATA data);

    public abstract void onBindDropdownViewHolder(DH holder, int position, DATA data, boolean isPlaceholder);

    public void setEasierSpinner(EasierSpinnerCore easierSpinner) {
        this.easierSpinner = easierSpinner;
    }

    public void setData(List<DATA> data) {
        this.data.clear();
        // A null list leaves the data empty, so the spinner shows the placeholder row alone.
        if (data != null) this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the data for the placeholder: two items give a count of 3, and an empty
        // list still gives 1.
        return data.size() + 1;
    }

    @Override
    public DATA getItem(int position) {
        // Shifts by one to skip the placeholder, so position 2 gives data.get(1). Position 0 and
        // positions past the data give null, which is also what the placeholder is bound with.
        return position > 0 && position <= data.size() ? data.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            PH holder = reuse(convertView, PLACEHOLDER);
            if (holder == null) holder = onCreatePlaceholderViewHolder(parent);
            // prepare sets the kind and tag before binding, so this view is recognised as a
            // placeholder view when it comes back as convertView.
            onBindPlaceholderViewHolder(prepare(holder, PLACEHOLDER), null);
            return holder.itemView;
        }
        SH holder = reuse(convertView, SELECTION);
        if (holder == null) holder = onCreateSelectionViewHolder(parent);
        onBindSelectionViewHolder(prepare(holder, SELECTION), position, getItem(position));
        return holder.itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DH holder = reuse(convertView, DROPDOWN);
        if (holder == null) holder = onCreateDropdownViewHolder(parent);
        onBindDropdownViewHolder(prepare(holder, DROPDOWN), position, getItem(position), position == 0);
        return holder.itemView;
    }

    @SuppressWarnings("unchecked")
    private <H extends EasierSpinnerViewHolder> H reuse(View convertView, int kind) {
        // The kind check stops a view made for one kind of row from being rebound as another,
        // since getView may receive a recycled view of either kind.
        if (convertView != null && convertView.getTag() instanceof EasierSpinnerViewHolder
                && ((EasierSpinnerViewHolder) convertView.getTag()).kind == kind) {
            return (H) convertView.getTag();
        }
        return null;
    }

    private <H extends EasierSpinnerViewHolder> H prepare(H holder, int kind) {
        // Runs for new and reused holders alike, refreshing the spinner reference and storing the
        // holder as the tag that reuse reads back.
        holder.kind = kind;
        holder.easierSpinner = easierSpinner;
        holder.itemView.setTag(holder);
        return holder;
    }
}
