package com.talrelor.consulting.v2.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.talrelor.consulting.v2.App
import com.talrelor.consulting.v2.model.local.auth.SavedAccount
import valrerix.present.simpleaccountmanager.AccountHelper
import valrerix.present.simpleaccountmanager.BundleConstant

/**
 * The signed-in user lives in the system AccountManager as the one account of
 * AccountHelper.getAccountType(), named by the username: its auth token (of the same type) is the
 * access key and its ACCOUNT_DATA the SavedAccount as JSON.
 */
object SavedAccountHelper {

    val accessKey: String?
        get() = getAccount(App.context)?.let {
            AccountManager.get(App.context).peekAuthToken(it, AccountHelper.getAccountType())
        }

    fun getSavedAccount(context: Context = App.context): SavedAccount? {
        val account = getAccount(context) ?: return null
        val json = AccountManager.get(context).getUserData(account, BundleConstant.ACCOUNT_DATA) ?: return null
        return try {
            Gson().fromJson(json, SavedAccount::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /**
     * Replaces any account saved before, so only the last user to sign in stays.
     */
    fun saveAccount(savedAccount: SavedAccount, accessKey: String) {
        val accountManager = AccountManager.get(App.context)
        val type = AccountHelper.getAccountType()
        val account = Account(savedAccount.username ?: savedAccount.idUserlogin.toString(), type)
        for (old in accountManager.getAccountsByType(type)) {
            if (old != account) accountManager.removeAccountExplicitly(old)
        }
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, type, accessKey)
        accountManager.setUserData(account, BundleConstant.ACCOUNT_DATA, Gson().toJson(savedAccount))
    }

    fun removeAccount(callback: AccountHelper.AccountRemovalCallback) {
        val account = getAccount(App.context)
        if (account == null) {
            callback.onAccountRemoved()
            return
        }
        AccountManager.get(App.context).removeAccount(account, null, { callback.onAccountRemoved() }, null)
    }

    private fun getAccount(context: Context): Account? {
        return AccountManager.get(context).getAccountsByType(AccountHelper.getAccountType()).firstOrNull()
    }
}
