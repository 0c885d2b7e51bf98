/*
 * Decides data-push permissions by matching each permission against known constants. Configuring
 * and pushing become grants, built from the sender's model (plus the matrix when pushing), which
 * are checked with CurrentSession.assertGrant. Setting a data item category is refused when the
 * context adapts to a primary key category. Any other permission returns without a check.
 */
package com.sytalin.datapush.core.internal;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datapush.core.api.DataPushGrants;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.permission.IPermissionManager;
import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.role.XGrant;
import com.subx.general.core.iapi.role.CurrentSession;

public class DataPushPermissionManager implements IPermissionManager
{

	public <T, C> void assertPermission(XPermission<T, C> inPermission, T inSender, C inContext)
			throws PermissionException
	{
		XGrant<?, ?> theGrant = null;
		// Permissions are matched by identity, so only these exact constant instances are handled.
		if (inPermission == DataPushManager.cCanConfigureDataPush)
		{
			theGrant = DataPushGrants.cDataPushConfig
					.create(DataPushManager.cCanConfigureDataPush.castSender(inSender).getModel());
		}
		else if (inPermission == DataPushManager.cCanPushData)
		{
			QMatrix theMatrix = DataPushManager.cCanPushData.castSender(inSender);
			theGrant = DataPushGrants.cDataPushPush.create(theMatrix.getModel(), theMatrix);
		}
		else if (inPermission == QInternalMatrix.cCanSetDataItemCategory)
		{
			QPrimaryKeyCategory thePrimaryKeyCategory = (QPrimaryKeyCategory) AdaptableUtilities
					.getInterface(inContext, QPrimaryKeyCategory.class);
			// No grant is built on this branch, so a category that is not a primary key passes
			// without a session check.
			if (thePrimaryKeyCategory != null)
			{
				throw new PermissionException("Cannot make primary key category into data item category.");
			}

		}
		if (theGrant != null)
		{
			try
			{
				CurrentSession.assertGrant(theGrant);
			}
			catch (RuntimeException e)
			{
				throw e;
			}
		}

	}

}
