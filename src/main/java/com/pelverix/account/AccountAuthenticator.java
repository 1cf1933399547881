/*
 * Answers the account manager's requests for the app's account type. Adding an account, confirming
 * credentials and updating credentials each return a bundle holding an intent for LoginActivity.
 * That intent carries the response, so the login screen can report back through it. getAuthToken
 * answers at once from stored data, editing properties is refused, and feature queries are
 * answered with false.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.activity.LoginActivity;

/**
 * The app's account authenticator: adding an account or confirming its password opens the login
 * screen, which hands the result back through the response.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // No user name is passed, so the login screen starts empty.
        return loginIntent(response, authTokenType, null);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Only the account name is passed; no token type is asked for when the password is just
        // being confirmed.
        return loginIntent(response, null, account.name);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // The token handed back is the password the account manager has stored for this account,
        // read with this authenticator's context.
        bundle.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).getPassword(account));
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Callers that ask to edit properties get this exception instead of a result bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query gets false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response, authTokenType, account.name);
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType, String userName) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The response travels inside the intent so the login screen can return its result through
        // it once the user finishes.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(LoginActivity.EXTRA_AUTH_TOKEN_TYPE, authTokenType);
        // When no account name is known, the extra is left out rather than set to null.
        if (userName != null) {
            intent.putExtra(LoginActivity.EXTRA_USER_NAME, userName);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
