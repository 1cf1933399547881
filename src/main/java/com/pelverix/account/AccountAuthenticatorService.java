/*
 * Android service that gives the account framework the binder of one AccountAuthenticator, created
 * on first bind and kept in a static field shared by every instance; a bind with any other action
 * gets null.
 */
package com.pelverix.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service for implementing the authenticator
 */
public class AccountAuthenticatorService extends Service
{
	
    private static AccountAuthenticator authenticator = null;

    public AccountAuthenticatorService() {
        super();
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        IBinder ret = null;
        
        if(intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)  ) {
            ret = getAuthenticator().getIBinder();
        }
        return ret;
    }

    private AccountAuthenticator getAuthenticator()
    {
        if ( authenticator == null )
            authenticator = new AccountAuthenticator( this );

        return authenticator;
    }
}
