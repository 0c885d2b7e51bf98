/*
 * Exposes a matrix's DataPush to scripts: it looks up the matrix's push configuration, reports
 * whether it can push, and runs a push. Both pushData overloads end in the map version. That
 * version rejects an incomplete configuration and builds a ScriptingDataPushContext from the
 * prompt values. Inside a privileged action it then checks the target schema and pushes only when
 * no schema changes are reported.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.scripting.core.api.IScriptingCategory;
import com.subx.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class Matrix_DP implements IScriptingCategory
{
	@ScriptVisible(
		doc			=	"Returns the DataPush configuration for this matrix." )

    private static QDataPushConfig getDataPushConfig( Matrix mx )
    {
    	// The cast means any Matrix that is not a MatrixImpl fails with ClassCastException.
    	return DataPushManager.getDataPush( ((MatrixImpl)mx)._getMatrix() );
    }

	@ScriptVisible(
		doc			=	"Returns true if this matrix can push data." )
    public static boolean canPushData( Matrix mx )
    {
    	QDataPushConfig dp = getDataPushConfig(mx);
    	// A matrix without a DataPush configuration reports false rather than failing.
    	return dp != null && dp.canPush();
    }


	@ScriptVisible(
		doc			= 	"Push the data in this matrix according to its current DataPush configuration." )
	public static void pushData( Matrix mx )
		throws SQLException
	{
		// A null map is replaced by an empty map in the context, so no prompt fields get values.
		pushData( mx, null );
	}

	@ScriptVisible(
		args		= 	"promptFieldsToValuesMap",
		doc			= 	"Push the data in this matrix according to its current DataPush configuration and the "+
						"values for the prompt type custom fields in the promptFieldsToValues map." )
	public static void pushData( Matrix mx, Map<String,String> promptFieldsToValues )
	{
    	QDataPushConfig dp = getDataPushConfig(mx);
		// Without a configuration the call returns quietly and nothing is pushed.
		if ( dp != null )
		{	
			if ( !dp.isComplete() )
			{
				throw new RuntimeException(
						MessageFormat.format( Messages.getString("Matrix_DP.ConfigProblem"), mx.getName() ) );
			}

			ScriptingDataPushContext context = new ScriptingDataPushContext(promptFieldsToValues);

			AccessController.doPrivileged( new PrivilegedAction<Void>()
			{
				@Override
				public Void run()
				{
					try 
					{
						// The schema check needs a connection built from the same context, so
						// prompt values and authentication apply to it too.
						List<QSchemaChange> schemaChanges 
								= dp.checkSchema( dp.getConnection(context), context );
						// Any reported schema change aborts the whole call before push is reached,
						// so no data is written.
						if ( !schemaChanges.isEmpty() )
						{
							throw new RuntimeException( 
									Messages.getString("Matrix_DP.CurrentSchemaIncompatibleWithPush") );
						}
						dp.push( context );
					} 
					catch (Exception e) 
					{
						// Checked exceptions such as SQLException are rethrown unchecked, because
						// run cannot declare them.
						throw ExceptionUtilities.asRuntime( e );
					}
					return null;
				}
			});
		}
	}

}
