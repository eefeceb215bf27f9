/*
 * A base for form views that show or hide one another. A controlling view calls notifyFormView,
 * which sends each target id a pair made of the sender's seqNo and a visible flag. A receiving
 * view whose seqNo matches the identifier stores that flag per sender. It is VISIBLE when it has
 * no entries or when any sender wants it shown, and GONE otherwise. When its visibility actually
 * changes, it either reruns notifyForm or hides all of its own condition targets, and it passes
 * its new visibility on to its additionalCondition targets, so hiding spreads along chains of
 * dependent questions.
 */
package com.talrelor.consulting.v2.view.form.core

import android.content.Context
import android.view.View
import com.talrelor.consulting.v2.model.view.core.RetaProperty
import com.evtatra.kecakviewinterpreter.view.KecakView
import kotlin.Pair

abstract class FormView<PROPERTY : RetaProperty>(context: Context, property: PROPERTY, isPropertyBlank:Boolean) : KecakView<PROPERTY>(context, property, isPropertyBlank) {

    /**
     * Keyed by the sender's seqNo as a string, this holds the latest visible flag each sender has
     * sent.
     */
    private val visibilityMap = HashMap<String, Boolean>()

    override fun onNotifyKecakView(identifier: String?, obj: Any?) {
        // A null or non-numeric identifier becomes null and the message is ignored.
        val id = try {
            identifier?.toInt()
        } catch (e: NumberFormatException) {
            null
        }
        if (id != null && id == property.seqNo) {
            if (obj is Pair<*, *> && obj.first is String && obj.second is Boolean) {
                visibilityMap[obj.first as String] = obj.second as Boolean
            }
            notifyFormVisibilityChanged()
        }
    }
    
    abstract fun notifyForm()

    fun notifyFormView(condition: String, visible: Boolean) {
        condition.split(",")
                .forEach {
                    notifyKecakViewFromTopMost(it, Pair("${property.seqNo}", visible))
                }
    }

    private fun notifyFormVisibilityChanged() {
        val previousVisibility = visibility
        visibility = when {
            // No sender has spoken yet, so the view keeps its default visibility.
            visibilityMap.size == 0 -> View.VISIBLE
            visibilityMap.containsValue(true) -> View.VISIBLE
            else -> View.GONE
        }
        // Cascades run only on a real change, so a repeated flag does nothing further.
        if (visibility != previousVisibility) {
            onFormVisibilityChanged(visibility)
        }
    }

    private fun onFormVisibilityChanged(newVisibility: Int) {
        if (newVisibility == View.VISIBLE) {
            notifyForm()
        }else{
            // When hidden, every target in every group is told false from this sender, whatever
            // the selection was.
            property.condition
                    ?.takeIf {
                        it.isNotEmpty()
                    }
                    ?.split("|")?.forEach {
                        it
                                .split(",")
                                .forEach { conditionString ->
                                    notifyFormView(conditionString, false)
                                }
                    }
        }
        property.additionalCondition
                ?.takeIf {
                    it.isNotEmpty()
                }
                ?.also {
                    notifyFormView(it, newVisibility == View.VISIBLE)
                }
    }


}
