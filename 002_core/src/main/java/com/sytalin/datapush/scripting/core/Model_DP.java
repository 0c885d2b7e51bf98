/*
 * Exposes model-wide DataPush to scripts: it checks whether every configuration held by the model
 * document's manager can push, and pushes all of them. pushAll without a map delegates with null.
 * The push runs in a privileged action. The manager returns a collection of problems instead of
 * throwing, and any problems are joined into one message thrown as OperationFailedException. A
 * model with no document or no manager gives false from canPushAll, and pushAll does nothing for
 * it.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.subx.general.core.api.OperationFailedException;
import com.subx.scripting.core.api.IScriptingCategory;
import com.subx.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class Model_DP implements IScriptingCategory
{
	private static DataPushManager getDataPushManager( QModelDocument owner )
	{
		return DataPushManager.getDataPushManager( owner );
	}
	
	@ScriptVisible(
		doc			=	"Returns true if this model can execute all pushes specified by its configurations." )
	public static boolean canPushAll( Model pubModel )
	{
		QModelDocument owner = ((ModelImpl)pubModel).getDocument();
		if ( owner != null )
		{
			DataPushManager dpm = getDataPushManager( owner );
			if ( dpm != null )
			{
				// The first configuration that cannot push ends the scan with false.
				for ( QDataPushConfig dpConfig : dpm.getDataPushes() )
				{
					if ( !dpConfig.canPush() )
						return false;
				}
				// A manager with no configurations also yields true, since the loop has nothing to
				// reject.
				return true;
			}
		}
		return false;
	}

	@ScriptVisible(
		doc			=	"Pushes all data specified by the DataPush configurations in this model." )
	public static void pushAll( Model pubModel )
	{
		pushAll( pubModel, null );
	}

	@ScriptVisible(
		args		=	"promptFieldsToValuesMap",
		doc			=	"Pushes all data specified by the DataPush configurations in this model. The "+
						"values in the promptFieldsToValues map will be used to populate prompt type "+
						"custom fields."	)
	public static void pushAll( Model pubModel, Map<String,String> promptFieldsToValues )
	{
		QModelDocument owner = ((ModelImpl)pubModel).getDocument();
		if ( owner != null )
		{
			// The manager is looked up inside the privileged action, so a missing manager is also
			// a silent no-op.
			AccessController.doPrivileged( new PrivilegedAction<Void>()
			{
				@Override
				public Void run()
				{
					DataPushManager dpm = getDataPushManager( owner );
					if ( dpm != null )
					{
						Collection<DataPushManager.PushProblem> problems = 
								dpm.pushAll( dpm.getDataPushes(), new ScriptingDataPushContext(promptFieldsToValues) );
						if ( !problems.isEmpty() )
						{
							throw new OperationFailedException( getUserMessage(problems)	);
						}
					}
					return null;
				}
				});
		}
	}
	
	protected static String getUserMessage( Collection<DataPushManager.PushProblem> problems )
	{
		// The prefix appears once, before the first problem, with newlines only between problems
		// and no suffix. For example, problems A and B give prefix + "A\nB".
		return problems.stream()
				.map( Object::toString )
				.collect( Collectors.joining( "\n", Messages.getString("Model_DP.PushProblemMsg"), "" ) );
	}
	
}
