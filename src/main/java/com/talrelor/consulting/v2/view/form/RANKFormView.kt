/*
 * Builds a ranking question whose options are shown in a draggable tree list and whose order is
 * reported as a list of option indices. Options come from property.entity split on "|"; listIndex
 * holds the current order as string positions into entityList, starting as "0","1",... so the
 * first display matches the entity string. setUpAdapter rebuilds the tree from listIndex, and the
 * drag callback rewrites listIndex from the dropped node order, so the list and the stored ranking
 * stay in step. onGetKecakData joins listIndex with "|", and autofill splits such a string and
 * rebuilds the tree.
 */
package com.talrelor.consulting.v2.view.form

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.TextView

import com.allyants.draggabletreeview.DraggableTreeView
import com.allyants.draggabletreeview.SimpleTreeViewAdapter
import com.allyants.draggabletreeview.TreeNode
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.view.RANKProperty
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.view.form.core.FormView
import com.evtatra.kecakinterpreter.model.Property
import com.evtatra.kecakviewinterpreter.view.KecakView

class RANKFormView
    (context: Context, property: RANKProperty, isPropertyBlank: Boolean) : FormView<RANKProperty>(context, property, isPropertyBlank) {

    // Option labels in their original order; positions in this list are the values stored in
    // listIndex.
    var entityList : List<String>? = null
    // Current ranking as strings of entityList positions, e.g. ["2","0","1"] puts the third option
    // first.
    var listIndex : List<String>? = null

    var root : TreeNode ? = null

    init {
        if (!isPropertyBlank) {
            initView()
            initProperty()
        }
    }

    private fun initView() {

        KecakView.inflate(context, R.layout.formelement_rank, this)
    }

    private fun initProperty() {

        val txt = findViewById<View>(R.id.txt_questions_number_rank) as TextView
        txt.text = property.question

        // With entity "A|B|C", entityList becomes ["A","B","C"] and listIndex ["0","1","2"].
        entityList = property.entity?.split("|")

        try {
            val temp = mutableListOf<String>()
            // A null entity makes the !! throw; the exception is logged and listIndex stays null,
            // so setUpAdapter adds no children.
            entityList!!.forEachIndexed { index, entity ->
                temp.add(index.toString())
            }
            this.listIndex = temp
        }catch (ex : Exception){
            Common.printStackTrace(ex)
        }

        setUpAdapter()

        findViewById<DraggableTreeView>(R.id.edt_drag).setOnDragItemListener(object : DraggableTreeView.DragItemCallback {
            override fun onChangedPosition(item: View, child: TreeNode, parent: TreeNode, position: Int) {

            }

            override fun onStartDrag(item: View, node: TreeNode) {

            }

            // listNode gives the nodes in their new order; each non-empty label is mapped back to
            // its entityList position, so dragging "C" above "A" and "B" yields ["2","0","1"].
            override fun onEndDrag(item: View, child: TreeNode, parent: TreeNode, position: Int, listNode: ArrayList<TreeNode>) {
                val temp = mutableListOf<String>()
                listNode.forEachIndexed { index, treeNode ->

                    if(treeNode.data != null && treeNode.data.toString().isNotEmpty()){
                        temp.add(getIndexEntity(treeNode.data.toString()).toString())
                    }

                }
                this@RANKFormView.listIndex = temp
            }
        })

        // keep the parent from stealing touch events while dragging
        findViewById<DraggableTreeView>(R.id.edt_drag).setOnTouchListener { view, motionEvent ->
            view.parent.requestDisallowInterceptTouchEvent(true);
            return@setOnTouchListener false
        }

        // Runs once the form is attached, after the top-most view is set and the targets are hidden
        post { notifyForm() }
    }

    private fun setUpAdapter(){
        // A fresh root replaces the previous tree on every call, so rebuilding after autofill does
        // not duplicate nodes.
        root =  TreeNode(context)

        val entitys = entityList
        val newIndex = listIndex
        if(entitys != null && entitys.isNotEmpty() && newIndex != null && newIndex.isNotEmpty()){

            // The outer loop over listIndex fixes the display order and the inner loop finds the
            // label at that position, e.g. index "2" adds "C".
            newIndex.forEach { index ->
                entitys.forEach { entityString ->
                    if(getIndexEntity(entityString).toString() == index){
                        root!!.addChild(TreeNode(entityString))
                    }
                }
            }

        }

        val treeViewAdapter = SimpleTreeViewAdapter(context, root)
        findViewById<DraggableTreeView>(R.id.edt_drag).setAdapter(treeViewAdapter)
    }

    private fun getIndexEntity(category : String) : Int {
        // Returns -1 for a label not in entityList.
        return entityList!!.indexOf(category)
    }

    override fun onGetKecakData(): Pair<String, Any> ? {

        if(visibility == View.GONE) return null

        var label = ""
        val ranking = listIndex.orEmpty()
        // Separators go only between entries, so ["2","0","1"] becomes "2|0|1"; an empty or null
        // ranking gives "".
        val lastIndex = ranking.size - 1
        ranking.forEachIndexed { index, entityIndex ->
            if(index < lastIndex) {
                label += "${entityIndex}|"
            } else {
                label += "$entityIndex"
            }
        }
        return Pair("" + property.idQuestion, label)
    }

    override fun onValidateKecakView(): Boolean {
        // Any order counts as an answer, including the untouched initial order.
        return true
    }

    override fun onAutoFillKecakViewData(data: Any?) {
        // Expects the "2|0|1" format produced by onGetKecakData, and the tree is rebuilt in that
        // order.
        if(data is String){
            listIndex = data.split("|")
            setUpAdapter()
        }
    }

    override fun constructView(context: Context, property: Property): KecakView<*> {
        return RANKFormView(context, property as RANKProperty, false)
    }

    override fun notifyForm() {
        // Always sends true, so the target is shown regardless of the ranking.
        notifyForm(true)
    }

    private fun notifyForm(visible: Boolean) {
        // condition is passed whole as one target id, without splitting.
        if (!property.condition.isNullOrEmpty()) {
            notifyFormView(property.condition!!, visible)
        }
    }

}
