/*
 * Clears the foreign-key link of the item in the selected range, reusing the lookups of
 * AssignForeignKeyAction and passing null as the association. The change runs as an async
 * operation on the model frame.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.async.AsyncUtilities;

public class RemoveForeignKeyAction extends AssignForeignKeyAction
{

	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		final QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		final QFullProjectionNodeRange range = getRange(context);
		// getItem is called only for a non-null range, so a missing range leaves item null and the
		// action does nothing.
		final QItem item = range != null ? getItem(range) : null;
		if (frame != null && item != null)
		{
			AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("RemoveForeignKeyAction_OperationName"), frame, (VoidOperation) () ->  //$NON-NLS-1$
			{
				setForeignKeyAssociation(range.getProjection().getMatrix(), item, null);
			});
		}		
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		QFullProjectionNodeRange range = getRange(context);
		QItem item = range != null ? getItem(range) : null;
		// The item must already carry a foreign key, and every matrix of its category must allow
		// input constraints to be set. A category in no matrices passes the loop and is enabled.
		if (frame != null && item != null && item.get(DataTableKeys.cForeignKeyProperty) != null)
		{
			for (QMatrix matrix : item.getCategory().getMatrices())
			{
				if (!QMatrix.cCanSetInputConstraints.checkPermission(matrix, null))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
