package com.talrelor.consulting.v2.util

import com.talrelor.consulting.v2.R
import com.talrelor.consulting.v2.model.realm.AssignedSurvey
import com.talrelor.consulting.v2.model.realm.QuestionSurvey
import com.talrelor.consulting.v2.model.realm.SurveyRealm

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

import java.util.ArrayList

/**
 * Each call opens its own Realm instance on the calling thread. Results and objects returned here
 * are live and can only be used on that thread.
 */
object RealmDBUtil {
    private var DB_NAME = "RetaDB.realm"

    /**
     * A schema change that needs a migration deletes the whole database, including unsent drafts
     * and assigned surveys.
     */
    private val realmConfig: RealmConfiguration = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .name(DB_NAME)
            .build()

    /**
     * Menyimpan data survey ke dalam database
     */
    fun saveSurvey(data: SurveyRealm) {
        // Runs on a background thread and returns before the write finishes. The toast callbacks
        // are delivered back on the calling thread. copyToRealmOrUpdate replaces an existing row
        // with the same primary key.
        Realm.getInstance(realmConfig).executeTransactionAsync(
                { realm -> realm?.copyToRealmOrUpdate(data) },
                { Common.showToast(R.string.label_data_saved_db) },
                { Common.showToast(R.string.label_gagal_simpan_db) })
    }

    /**
     * Menyimpan data AssignedSurvey ke dalam database
     */
    fun saveAssignedSurvey(data: ArrayList<AssignedSurvey>) {
        // copyToRealm only inserts. If AssignedSurvey has a primary key, a duplicate key fails the
        // transaction, and no error callback is given here.
        Realm.getInstance(realmConfig).executeTransactionAsync(
                { realm -> realm?.copyToRealm(data) })
    }

    /**
     * Menyimpan data QuestionSurvey ke dalam database
     */
    fun saveQuestionSurvey(data: QuestionSurvey) {
        // Inserts without replacing, with no success or error callback, so a failed write goes
        // unreported to the user.
        Realm.getInstance(realmConfig).executeTransactionAsync(
                { realm -> realm?.copyToRealm(data) })
    }

    /**
     * Mendapatkan data surveyRealm berdasar [idUser] dari database
     *
     * @return data [SurveyRealm] berdasar [idUser]
     * @see [SurveyRealm]
     */
    fun getSurvey(idUser: Int): MutableList<SurveyRealm>? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .equalTo("idUser", idUser)
                    .findAll()

    /**
     * Mendapatkan data surveyRealm berdasar [idSave] dari database
     *
     * @return data [SurveyRealm] berdasar [idSave]
     * @see [SurveyRealm]
     */
    fun getSurveyByIdSave(idSave: Long): SurveyRealm? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .equalTo("idSave", idSave)
                    .findFirst()

    /**
     * Mendapatkan semua draft
     *
     * @return seluruh data [SurveyRealm]
     * @see [SurveyRealm]
     */
    fun getDraftSurvey(): MutableList<SurveyRealm>? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .findAll()

    /**
     * Mendapatkan data surveyRealm berdasar [idSurvey] dari database
     *
     * @return data [SurveyRealm] berdasar [idSurvey]
     * @see [SurveyRealm]
     */
    fun getDraftSurvey(idSurvey: Int): SurveyRealm? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .equalTo("idSurvey", idSurvey)
                    .findFirst()

    /**
     * Mendapatkan jumlah data surveyRealm berdasar [idSurvey] dari database
     *
     * @return size data [SurveyRealm] berdasar [idSurvey]
     * @see [SurveyRealm]
     */
    fun getsizeDraftSurvey(idSurvey: Long): Long? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .equalTo("idSurvey", idSurvey)
                    .count()

    /**
     * Mendapatkan data surveyRealm berdasar [idSave] dari database
     *
     * @return data [SurveyRealm] berdasar [idSave]
     * @see [SurveyRealm]
     */
    fun getQuestions(idSave: Long): MutableList<SurveyRealm>? =
            Realm.getInstance(realmConfig)
                    .where(SurveyRealm::class.java)
                    .equalTo("idSave", idSave)
                    .findAll()

    /**
     * Mendapatkan data [AssignedSurvey]
     *
     * @return data [AssignedSurvey]
     * @see [AssignedSurvey]
     */
    fun getAssignedSurvey(): List<AssignedSurvey>? =
            Realm.getInstance(realmConfig)
                    .where(AssignedSurvey::class.java)
                    .findAll()

    /**
     * Mendapatkan data [QuestionSurvey]
     *
     * @return data [QuestionSurvey]
     * @see [QuestionSurvey]
     */
    fun getLocalQuestionSurvey(idSurvey: Int?): QuestionSurvey? =
            Realm.getInstance(realmConfig)
                    .where(QuestionSurvey::class.java)
                    .equalTo("idSurveyQuestion", idSurvey)
                    .findFirst()

    /**
     * Menghapus SurveyRealm pertama berdasar [idSave] dari database
     *
     * @param idSave id save yang akan dihapus
     */
    fun deleteSubmittedDraft(idSave: Long) {
        val realm: Realm = Realm.getInstance(realmConfig)
        val surveyRealm: RealmResults<SurveyRealm>? = realm.where(SurveyRealm::class.java)
                .equalTo("idSave", idSave)
                .findAll()

        realm.beginTransaction()
        // Only the first row with this idSave is deleted, and any others with the same idSave
        // remain. When nothing matches, the transaction commits with no change.
        surveyRealm?.deleteFirstFromRealm()
        realm.commitTransaction()
    }

    /**
     * Menghapus SurveyRealm dari database
     *
     * @param idSurvey id survey yang akan dihapus
     */
    fun deleteDraft(idSurvey: Int?) {
        val realm: Realm = Realm.getInstance(realmConfig)
        val surveyRealm: RealmResults<SurveyRealm>? = realm.where(SurveyRealm::class.java)

                .equalTo("idSurvey", idSurvey)
                .findAll()

        // Synchronous delete on the calling thread. Every draft with this idSurvey is removed.
        realm.beginTransaction()
        surveyRealm?.deleteAllFromRealm()
        realm.commitTransaction()
    }

    /**
     * Menghapus seluruh [SurveyRealm] dari database
     */
    fun deleteAllDraft() {
        // Clears every SurveyRealm row, not only drafts of one survey.
        val realm: Realm = Realm.getInstance(realmConfig)
        val surveyRealm: RealmResults<SurveyRealm>? = realm.where(SurveyRealm::class.java).findAll()
        realm.beginTransaction()
        surveyRealm?.deleteAllFromRealm()
        realm.commitTransaction()
    }

    /**
     * Menghapus seluruh [AssignedSurvey] dari database
     */
    fun deleteAssignedSurvey() {
        // Synchronous. Removes all assigned surveys, so saveAssignedSurvey must run again before
        // getAssignedSurvey returns data.
        val realm: Realm = Realm.getInstance(realmConfig)
        val surveys: RealmResults<AssignedSurvey>? = realm.where(AssignedSurvey::class.java).findAll()
        realm.beginTransaction()
        surveys?.deleteAllFromRealm()
        realm.commitTransaction()
    }

    /**
     * Menghapus seluruh [QuestionSurvey] dari database
     */
    fun deleteQuestionSurvey() {
        // Synchronous. Removes every QuestionSurvey, so getLocalQuestionSurvey returns null until
        // one is saved again.
        val realm: Realm = Realm.getInstance(realmConfig)
        val surveys: RealmResults<QuestionSurvey>? = realm.where(QuestionSurvey::class.java).findAll()
        realm.beginTransaction()
        surveys?.deleteAllFromRealm()
        realm.commitTransaction()
    }
}
