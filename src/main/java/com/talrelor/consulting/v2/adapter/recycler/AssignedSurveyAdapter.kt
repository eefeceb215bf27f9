/*
 * Shows assigned surveys in a RecyclerView. Each row has the survey name, targets and period, plus
 * a description built from the survey's HTML text and the saved answers read from Realm. The saved
 * answers come through RealmDBUtil and are parsed with Gson. Taps are handled after a 180 ms
 * Handler delay. A summary tap toggles the single expanded row (expandIndex). A do-survey tap
 * forwards the row to MyClickListener once and records it in index. Both then call
 * notifyDataSetChanged, so bindView reapplies expansion and button clickability on every row.
 */
package com.talrelor.consulting.v2.adapter.recycler

import android.annotation.SuppressLint
import android.os.Handler
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.adapter.recycler.core.DataListRecyclerViewAdapter
import com.talrelor.consulting.v2.model.local.question.Question
import com.talrelor.consulting.v2.model.remote.Survey.AssignedSurveyResponse
import com.talrelor.consulting.v2.model.remote.Survey.SurveyQuestionListResponse
import com.talrelor.consulting.v2.util.Common
import com.talrelor.consulting.v2.util.ExpandViewUtils
import com.talrelor.consulting.v2.util.RealmDBUtil

class AssignedSurveyAdapter : DataListRecyclerViewAdapter<AssignedSurveyResponse, AssignedSurveyAdapter.ViewHolder>() {

    /**
     * Set in onCreateDefaultViewHolder and dereferenced with !! in bindView, so binding relies on
     * a holder having been created first; each new holder replaces this one shared instance.
     */
    private var expandView: ExpandViewUtils? = null
    /**
     * When null, do-survey taps are ignored, but summary taps still toggle expansion because that
     * branch runs before the null check.
     */
    var myClickListener: MyClickListener? = null
    interface MyClickListener {
        fun onButtonSurveyClick(data: AssignedSurveyResponse, position: Int)
        fun onExpandSurveyClick(data: AssignedSurveyResponse, position: Int)
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        expandView = ExpandViewUtils()

        val view = inflater.inflate(R.layout.survey_fragment_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView()
    }

    /**
     * Position whose do-survey button was last forwarded to the listener, or -1 if none; once set,
     * bindView makes every other row's button non-clickable and repeated taps on the same row are
     * not forwarded again.
     */
    var index: Int = -1
    /**
     * Position of the one expanded row, -2 when none is expanded.
     */
    var expandIndex: Int = -2

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {


        override fun onClick(v: View?) {
            try {
                if (v == itemView.findViewById<LinearLayout>(R.id.group_summery)) {
                    // adapterPosition is read when the delayed lambda runs, not at tap time.
                    // Example: with expandIndex -2, tapping row 3 sets it to 3; tapping row 3
                    // again sets -2; tapping row 5 while row 3 is open sets 5, so only one row
                    // stays open.
                    Handler().postDelayed({
                        expandIndex = if (expandIndex == adapterPosition) {
                            -2
                        } else {
                            adapterPosition
                        }
                        // Rebinds every row so the previously expanded row collapses as well.
                        notifyDataSetChanged()
                    }, 180)
                }
                if (this@AssignedSurveyAdapter.myClickListener == null) {
                    return
                }

                if (v == itemView.findViewById<FrameLayout>(R.id.btn_do_survey)) {
                    Handler().postDelayed({
                        try {
                            // Forwards only when this row is not already the chosen one.
                            if (index != adapterPosition) {
                                this@AssignedSurveyAdapter.myClickListener!!.onButtonSurveyClick(dataList[adapterPosition], adapterPosition)
                                index = adapterPosition
                                notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            Common.printStackTrace(e)
                        }
                    }, 180)
                }
            } catch (e: Exception) {
                Common.printStackTrace(e)
            }
        }

        init {
            itemView.findViewById<LinearLayout>(R.id.group_summery).setOnClickListener(this)
            itemView.findViewById<CardView>(R.id.lly_parent).setOnClickListener(this)
            itemView.findViewById<FrameLayout>(R.id.btn_do_survey).setOnClickListener(this)
        }


        @SuppressLint("SetTextI18n")
        fun bindView() {
            // Fills the row from the entry at the holder's current adapter position.
            val data = dataList[adapterPosition]
            itemView.findViewById<TextView>(R.id.txt_survey_title).text = data.strName
            itemView.findViewById<TextView>(R.id.txt_target_survey).text = "${data.targetHitSurvey}"
            itemView.findViewById<TextView>(R.id.txt_remaining_survey).text = "${data.targetRemainingSurvey}"
            itemView.findViewById<TextView>(R.id.txt_periode_start).text = data.startDate
            itemView.findViewById<TextView>(R.id.txt_periode_end).text = data.endDate
            // Clickable only while no survey has been chosen (-1) or when this row is the chosen
            // one.
            itemView.findViewById<FrameLayout>(R.id.btn_do_survey).isClickable = (index == adapterPosition || index == -1)

            var htmlString = data.strDescription

            //get user data answer
            try {
                // Saved answers are shown only when the entry has androidIdSave, and only the
                // first stored record is used; an exception anywhere below is caught and leaves
                // htmlString with whatever had been appended so far.
                if (data.androidIdSave!=null){
                    val getRealmAnswer = RealmDBUtil.getQuestions(data.androidIdSave!!)

                    val listQuestion = arrayListOf<Question>()
                    if (!getRealmAnswer!![0].strJson.isNullOrEmpty()) {
                        val responseQuestion = Gson().fromJson(getRealmAnswer[0].strJson, SurveyQuestionListResponse::class.java)
                        // Only questions whose visibleDescription is true are appended to the
                        // description.
                        for (item in responseQuestion.listSurveyQuestion!!) {
                            if (item.visibleDescription!=null) {
                                if (item.visibleDescription!!) {
                                    //ada di daerah visible description
                                    listQuestion.add(
                                        Question(
                                            "${item.idQuestion}",
                                            "${item.strQuestion}",
                                            "${item.strType}",
                                            "${item.strEntity}"
                                        )
                                    )
                                }
                            }
                        }
                    }

                    val listUserData = hashMapOf<String, String>()
                    // dataUser is a JSON object keyed by question id; values that asString cannot
                    // return (for example a nested object) are stored as their JSON text instead.
                    val jsonObject: JsonObject = Gson().fromJson(getRealmAnswer[0].dataUser, JsonObject::class.java)
                    for (entry in jsonObject.entrySet()) {
                        try {
                            listUserData["${entry.key}"] = "${entry.value.asString}"
                        } catch (e: Exception) {
                            listUserData["${entry.key}"] = "${entry.value}"
                        }
                    }


                    if (listQuestion.isNotEmpty()) {
                        for (item in listQuestion) {
                            // Questions with no saved answer are skipped; ids are compared as
                            // strings.
                            if (listUserData["${item.idQuestion}"]!=null) {
                                // Types outside this list show the raw answer, e.g. question "Age"
                                // with answer "30" adds "<br/><b>Age:</b>" and a grey "30"; listed
                                // types are converted to labels by changeIndex.
                                if (item.strType!="YN"
                                    && item.strType!="MC"
                                    && item.strType!="MS"
                                    && item.strType!="YNBI"
                                    && item.strType!="NMRBI"
                                    && item.strType!="PERBI"
                                    && item.strType!="SCABI"
                                    && item.strType!="RNGBI"
                                    && item.strType!="DL"
                                    && item.strType!="PERBQ"
                                    && item.strType!="NMRBQ"
                                    && item.strType!="RANK") {
                                    htmlString += "<br/><b>${item.strQuestion}:</b>" +
                                            " <span style='color:#999999'>${listUserData["${item.idQuestion}"]}</span>"
                                } else {
                                    val value = changeIndex(item.strType!!, item.strEntity!!, "${listUserData["${item.idQuestion}"]}")
                                    htmlString += "<br/><b>${item.strQuestion}:</b> <span style='color:#999999'>$value</span>"
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Common.printStackTrace(e)
            }
            //end get user data answer

            //set text surver
            try {
                // Null or empty text clears the view so a recycled row does not keep another
                // survey's description.
                if (!htmlString.isNullOrEmpty()) {
                    //desc screening
                    itemView.findViewById<TextView>(R.id.txt_desc_survey).text = Html.fromHtml(htmlString)
                } else {
                    itemView.findViewById<TextView>(R.id.txt_desc_survey).text = ""
                }
            } catch (e: Exception) {
                Common.printStackTrace(e)
            }
            //end set text survey


            if (expandIndex != -2 && expandIndex == adapterPosition) {
                // Collapse is applied explicitly to every other row because recycled views may
                // still be expanded.
                expandView!!.expand(itemView.findViewById(R.id.lly_expandable))
            } else {
                expandView!!.collapse(itemView.findViewById(R.id.lly_expandable))
            }
        }

    }

    /**
     * Renders a stored answer using the "|"-separated labels in entity. A multi-part answer is read
     * part by part against the labels at the same position; any failure (non-numeric part, index
     * out of range) is logged and the text built so far is returned, possibly "".
     */
    private fun changeIndex(type: String, entity: String, pickedItem: String): String {
        var result = ""
        try {
            val listItemID = arrayListOf<String>()
            // Labels are matched to answer parts by position, e.g. entity "A|B|C" gives A at 0, B
            // at 1, C at 2.
            listItemID.addAll(entity.split("|"))
            // position of the current answer part
            var partIndex = 0
            // By-item answers are read part by part even with a single item.
            if (pickedItem.contains("|") || type.endsWith("BI") || type.endsWith("BQ")) {
                val arrData = arrayListOf<String>()
                arrData.addAll(pickedItem.split("|"))
                for (part in arrData) {
                    // entity index picked by the answer part, -1000 when nothing is picked
                    val pickedIndex = if (type=="MS") {
                        if (part == "") {
                            -1000
                        } else {
                            // For MS a non-empty part marks its own position as picked. Example:
                            // entity "A|B|C" and answer "1||1" pick indexes 0 and 2. The second
                            // part is empty and is skipped, so the result is "A, C".
                            partIndex
                        }
                    } else {
                        if (part == "") {
                            -1000
                        } else {
                            // For every type except MS the part is parsed as an integer, including
                            // by-item numeric answers. A part like "2.5" throws, which stops the
                            // loop and returns the text built so far. For MC-like types the value
                            // is the label index, e.g. "Red|Green|Blue" with "0|2" gives "Red,
                            // Blue".
                            Integer.valueOf(part)
                        }
                    }

                    if (type=="YNBI") {
                        if (part == "1") {
                            // A part of "1" means the yes string and any other value means no,
                            // each prefixed by its item label. Example: "Q1|Q2" with "1|0" gives
                            // "Q1: <yes>, Q2: <no>".
                            result += listItemID[partIndex]+": "+App.context.resources.getString(R.string.yes)
                        } else {
                            result += listItemID[partIndex]+": "+App.context.resources.getString(R.string.no)
                        }
                        if (partIndex<arrData.size-1) {
                            result += ", "
                        }
                    } else if (type=="NMRBI" || type=="PERBI" || type=="SCABI" || type=="RNGBI" || type=="PERBQ" || type=="NMRBQ") {
                        if (partIndex<arrData.size-1) {
                            // Each item label is paired with its raw part value, comma-separated
                            // except after the last one. Example: "Price|Qty" with "10|3" gives
                            // "Price: 10, Qty: 3".
                            result += listItemID[partIndex]+": "+part+", "
                        } else {
                            result += listItemID[partIndex]+": "+part
                        }
                    } else if (pickedIndex!=-1000) {
                        result += (if (result.isEmpty()) "" else ", ") + listItemID[pickedIndex]
                    }

                    partIndex ++
                }
            } else {
                if (type=="YN") {
                    // A single YN answer is "1" for the yes string; anything else, including "",
                    // gives no.
                    if (pickedItem=="1") {
                        result = App.context.resources.getString(R.string.yes)
                    } else {
                        result = App.context.resources.getString(R.string.no)
                    }
                } else {
                    if (listItemID.size>0) {
                        // A single answer is the label index, e.g. "1" with "A|B|C" gives "B".
                        result = listItemID[Integer.valueOf(pickedItem)]
                    }
                }
            }
        } catch (e: Exception) {
            Common.printStackTrace(e)
        }

        return result
    }

}
