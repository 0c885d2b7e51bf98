/*
 * Covers two reactions to a matrix's push being set or cleared. DataPushIconDecorator must notify
 * every decorated icon owner of the matrix. DataPushMatricesLockEntry must keep a child only for
 * matrices that have a push. The decorator test counts iconDecorationChanged calls from two
 * owners. The lock test uses an anonymous subclass that reaches the entry's children list to add a
 * matrix directly.
 */
package com.sytalin.datapush.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.property.XAnonymousProperty;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class ToolbarDecoratorLockTest
{
	@Test
	void iconDecoratorRefreshesEachMatrixIconWhenAPushIsSetOrCleared() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			QModelingMatrixView view = fixture.document.getModelingMatrixViewFor(fixture.matrix);
			List<IIconDecorator> changes = new ArrayList<>();
			// The owner adapts only to QModelingMatrixView and returns the fixture matrix's view;
			// for every other type it returns null.
			class Owner implements IHasDecoratedIcon, IAdaptable
			{
				@Override
				public void iconDecorationChanged(IIconDecorator decorator)
				{
					changes.add(decorator);
				}

				@Override
				@SuppressWarnings("unchecked")
				public <T> T getInterface(Class<T> type)
				{
					return type == QModelingMatrixView.class ? (T) view : null;
				}
			}
			DataPushIconDecorator decorator = new DataPushIconDecorator();
			// A bare method reference has no view to adapt to, and canDecorate refuses it.
			assertFalse(decorator.canDecorate(changes::add));
			// Two icons on the same matrix mean that every push change below produces two
			// notifications.
			new QDecoratedIcon(new Owner(), new ImageIcon(), decorator);
			new QDecoratedIcon(new Owner(), new ImageIcon(), decorator);

			// A change to an unrelated property must notify no one.
			fixture.matrix.set(XAnonymousProperty.cFactory.get("other", String.class), "x");
			assertEquals(0, changes.size());
			fixture.config();
			// Committing a push notifies each of the two owners once, giving 2. The clear below
			// adds two more, giving 4.
			assertEquals(2, changes.size());
			DataPushManager.clear(fixture.matrix);
			assertEquals(4, changes.size());
			// Every notification carries a new DataPushIconDecorator, never the instance that was
			// registered.
			assertTrue(changes.stream().allMatch(c -> c instanceof DataPushIconDecorator && c != decorator));
		}
	}

	/**
	 * Unlicensed, a commit leaves the matrix out; a matrix in the entry (as the licensed add puts
	 * it) leaves when its push is cleared, and is no longer followed once removed directly.
	 */
	@Test
	void lockEntryKeepsOnlyMatricesWithAPush() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			var entry = new DataPushMatricesLockEntry()
			{
				void addAsLicensed(QInternalMatrix matrix)
				{
					children.add(new LockEntry<>(matrix));
				}
			};
			// addMatrix runs before any push exists. After the commit the matrix is still not
			// among the children.
			entry.addMatrix(fixture.matrix);
			fixture.config();
			assertTrue(entry.matrixNotInChildren(fixture.matrix));

			entry.addAsLicensed(fixture.matrix);
			DataPushManager.clear(fixture.matrix);
			assertTrue(entry.matrixNotInChildren(fixture.matrix));

			// After the direct removal, the re-added child survives a later set and clear of the
			// push, so matrixNotInChildren is now false.
			entry.removeChildWithTarget(fixture.matrix);
			entry.addAsLicensed(fixture.matrix);
			fixture.config();
			DataPushManager.clear(fixture.matrix);
			assertFalse(entry.matrixNotInChildren(fixture.matrix));
		}
	}
}
