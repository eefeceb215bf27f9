package com.talrelor.consulting.v2.fragment.core

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.talrelor.consulting.v2.adapter.recycler.core.DataListRecyclerViewAdapter
import com.talrelor.consulting.v2.model.core.Resource
import com.talrelor.consulting.v2.util.Common

/**
 * A fragment showing one list. Subclasses name the RecyclerView, its adapter and layout manager,
 * and load the data in fetchData, handing each result to updateResource.
 */
abstract class DataListFragment : CoreFragment() {

    protected var recyclerView: RecyclerView? = null
    protected var recyclerAdapter: DataListRecyclerViewAdapter<Any, RecyclerView.ViewHolder>? = null

    abstract fun initRecyclerView(): RecyclerView

    abstract fun initRecyclerAdapter(): DataListRecyclerViewAdapter<Any, RecyclerView.ViewHolder>

    abstract fun initRecyclerLayoutManager(): RecyclerView.LayoutManager

    abstract fun fetchData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = initRecyclerView()
        recyclerAdapter = initRecyclerAdapter()
        recyclerView!!.layoutManager = initRecyclerLayoutManager()
        recyclerView!!.adapter = recyclerAdapter
    }

    /**
     * The first fetch runs here, after the subclass's onViewCreated has finished setting up what
     * fetchData needs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchData()
    }

    /**
     * SUCCESS replaces the list with the given data; ERROR empties it, so the empty row shows, and
     * shows the error's message; LOADING leaves the list as it is.
     */
    fun updateResource(resource: Resource<List<Any>>) {
        val adapter = recyclerAdapter ?: return
        when (resource.status) {
            Resource.SUCCESS -> {
                adapter.dataList.clear()
                resource.data?.let { adapter.dataList.addAll(it) }
                adapter.notifyDataSetChanged()
            }
            Resource.ERROR -> {
                adapter.dataList.clear()
                adapter.notifyDataSetChanged()
                resource.error.message?.let { Common.showToast(it) }
            }
        }
    }
}
