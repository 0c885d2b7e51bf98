/*
 * Supplies DataPush with authentication and prompt values for a script-driven push. Authentication
 * queries go to the IAuthInfoContext found in the thread context when the object is built, with
 * fixed fallbacks when there is none. Prompt-type custom fields are filled from a name-to-value
 * map supplied by the caller.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.subx.general.core.api.context.XThreadContext;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScriptingDataPushContext implements IDataPushContext
{
	/**
	 * The field initializer runs during construction, so the lookup uses the constructing thread's
	 * context and may be null.
	 */
	final IAuthInfoContext aic 
		= (IAuthInfoContext)XThreadContext.cInstance.getContextObject( IAuthInfoContext.class );

	final Map<String,String> promptFieldValues;

	public ScriptingDataPushContext()
	{
		this( null );
	}

	public ScriptingDataPushContext( Map<String,String> promptFieldsToValues  )
	{
		// A null map becomes an empty one, so later lookups need no null checks.
		promptFieldValues = promptFieldsToValues != null ? promptFieldsToValues : new HashMap<>();
	}

	@Override
	public AuthInfo getAuthenticationInfo( String domain, AuthInfo authInfo )
	{
		// Without an auth context, a new empty AuthInfo is returned and the supplied one is
		// ignored.
		return aic != null ? aic.getAuthenticationInfo( domain, authInfo ) : new AuthInfo();
	}

	@Override
	public boolean shouldRetry( String url, String msg )
	{
		return aic != null ? aic.shouldRetry( url, msg ) : false;
	}

	public boolean promptForCustomFields( List<? extends QCustomField> list )
	{
		for ( QCustomField cf : list )
		{
			// Fields whose name is missing or mapped to null keep their current value. With
			// {"Region":"EU"}, only a field named Region is set.
			if ( promptFieldValues.containsKey( cf.getName() ) )
			{
				String val = promptFieldValues.get( cf.getName() );
				if ( val != null )
				{
					cf.setValue( val );
				}
			}
		}
		// Always reports success, so the push goes on even when some prompt fields got no value.
		return true;
	}

	public void onSuccess( String url, AuthInfo info )
	{
		//	nothing to do..
	}
	
	@Override
	public boolean isPreemptive()
	{
		return aic != null ? aic.isPreemptive() : false;
	}
}
