/*
 * Shows the list of assigned surveys or of drafts, depending on the boolean `IS_DRAFT` extra.
 * `onCreate` reads that flag to set the header title and the back-label text. It hosts a single
 * `AssignedSurveyFragment` and passes the same flag to it as an argument. `launchIntent` is the
 * entry point that sets the flag.
 */
package com.talrelor.consulting.v2.activity.survey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.activity.core.CoreActivityAndroid
import com.talrelor.consulting.v2.fragment.Survey.AssignedSurveyFragment
import kotlinx.android.synthetic.main.assigned_survey_layout_activity.*

class AssignedSurveyActivity : CoreActivityAndroid() {

    private var isDraft: Boolean? = false

    override val viewRes: Int
        get() = R.layout.assigned_survey_layout_activity


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isDraft = intent.getBooleanExtra(IS_DRAFT, false)
        if (isDraft!!) {
            txt_head_title.setText(R.string.label_draft_list)
        } else {
            txt_head_title.setText(R.string.label_assigned_survey_list)
        }

        val surveyFragment = AssignedSurveyFragment()
        val bundle = Bundle()
        // The fragment reads draft mode from its own arguments, so the flag is copied into a new
        // Bundle rather than passing the activity's intent.
        bundle.putBoolean(IS_DRAFT, intent.getBooleanExtra(IS_DRAFT, true))
        surveyFragment.arguments = bundle

        supportFragmentManager
                .beginTransaction()
                .add(R.id.container_assigned_survey, surveyFragment, "AssignedSurveyFragment")
                .commit()

        if (intent.getBooleanExtra(IS_DRAFT, true)) {
            txt_back_title.text = resources.getString(R.string.draft_survey)
        } else  {
            txt_back_title.text = resources.getString(R.string.fill_survey)
        }

        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Pops a back-stack entry only when more than one exists; with one or none the
                // whole activity finishes.
                if (fragmentManager.backStackEntryCount > 1) {
                    fragmentManager.popBackStack()
                } else {
                    finish()
                }
            }
        })
    }


    companion object {

        /**
         * The literal value "is_draft" is also used directly by `SurveyQuestionsActivity`, so the
         * two must stay in sync.
         */
        const val IS_DRAFT = "is_draft"

        fun launchIntent(context: Context, isDraft: Boolean) {
            val intent = Intent(context, AssignedSurveyActivity::class.java)
            intent.putExtra(IS_DRAFT, isDraft)
            context.startActivity(intent)
        }
    }
}
