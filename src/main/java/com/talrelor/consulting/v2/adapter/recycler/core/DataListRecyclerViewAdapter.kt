/*
 * Lets a list screen keep one adapter whether or not it has data: the count, the view type and the
 * holder chosen all depend on whether dataList is empty, and subclasses only create and bind real
 * rows. Callers change dataList directly and then call notifyDataSetChanged themselves.
 */
package com.talrelor.consulting.v2.adapter.recycler.core

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * Adapter over dataList. While dataList is empty it shows a single row holding the empty text;
 * otherwise subclasses create and bind the rows.
 */
abstract class DataListRecyclerViewAdapter<DATA, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dataList: MutableList<DATA> = ArrayList()

    private var emptyText: String? = null

    abstract fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindDefaultViewHolder(holder: VH, position: Int)

    fun setEmptyText(text: String) {
        emptyText = text
        // Refreshes only while the empty row is shown, since otherwise the text is not on screen.
        if (dataList.isEmpty()) notifyDataSetChanged()
    }

    /**
     * An empty list still counts one item, the empty row: 0 items gives 1, and 3 items give 3.
     */
    override fun getItemCount(): Int = if (dataList.isEmpty()) 1 else dataList.size

    override fun getItemViewType(position: Int): Int = if (dataList.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_DEFAULT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_EMPTY) {
            val textView = TextView(parent.context)
            // 16 dp in pixels, so a density of 2.0 gives 32 px.
            val padding = (16 * parent.context.resources.displayMetrics.density).toInt()
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.setPadding(padding, padding, padding, padding)
            textView.gravity = Gravity.CENTER
            return EmptyViewHolder(textView)
        }
        return onCreateDefaultViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            holder.textView.text = emptyText
        } else {
            // The cast is unchecked: any holder that is not the empty one is taken to come from
            // onCreateDefaultViewHolder.
            onBindDefaultViewHolder(holder as VH, position)
        }
    }

    private class EmptyViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    companion object {
        const val VIEW_TYPE_DEFAULT = 0
        /**
         * -1 keeps the empty type apart from the default 0 that subclasses receive.
         */
        const val VIEW_TYPE_EMPTY = -1
    }
}
