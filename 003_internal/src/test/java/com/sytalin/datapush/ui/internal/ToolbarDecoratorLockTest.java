package com.sytalin.datapush.ui.internal;

import static com.sytalin.datapush.ui.internal.UiFixture.await;
import static com.sytalin.datapush.ui.internal.UiFixture.click;
import static com.sytalin.datapush.ui.internal.UiFixture.inDialog;
import static com.sytalin.datapush.ui.internal.UiFixture.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.ui.iapi.dialogs.SelectionDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ToolbarDecoratorLockTest
{
	private final JFrame frame = new JFrame();

	@AfterEach
	void tearDown()
	{
		frame.dispose();
		UiFixture.disposeDialogs();
	}

	/**
	 * The menu items' work, behind the licence: the current matrix goes through Pusher.push, the
	 * selection dialog's choice of one through push, all through pushAll.
	 */
	@Test
	void pullDownPushesCurrentSelectedAndAll() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			QInternalMatrix costs = fixture.model.addMatrix("Costs", fixture.region, fixture.measures);
			costs.setValues(3, 3.5, 4, 4.5);
			DataPushConfig sales = fixture.config();
			DataPushConfig costsPush = new DataPushConfig(costs);
			costsPush.setUrl(fixture.url);
			costsPush.setTable("Costs");
			costsPush.commit();
			for (DataPushConfig config : List.of(sales, costsPush))
				for (QSchemaChange change : config.checkSchema(fixture.connection, null))
					change.executeSql(fixture.connection);

			Pusher.push(frame, sales);
			reply("Data Push", "OK");
			assertEquals(List.of(List.of(2L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));

			List<QDataPushConfig> configs = List.of(sales, costsPush);
			List<Collection<QDataPushConfig>> chosen = new CopyOnWriteArrayList<>();
			SwingUtilities.invokeLater(() -> chosen.add(SelectionDialog.selectObjects(frame, "Push Data", "", configs, configs, config -> config.getMatrix().getName())));
			inDialog("Push Data", dialog -> click(dialog, "Sales"));
			reply("Push Data", "OK");
			await(() -> !chosen.isEmpty());
			assertEquals(List.of(costsPush), List.copyOf(chosen.get(0)));
			Pusher.push(frame, costsPush);
			reply("Data Push", "OK");
			assertEquals(List.of(List.of(2L)), fixture.rows("SELECT COUNT(*) FROM \"Costs\""));

			Pusher.pushAll(frame, fixture.document, configs, false);
			reply("Push All", "OK");
			assertEquals(List.of(List.of(4L, 4L)), fixture.rows("SELECT (SELECT COUNT(*) FROM \"Sales\"), COUNT(*) FROM \"Costs\""));
		}
	}

	@Test
	void iconDecoratorRefreshesEachMatrixIconWhenAPushIsSetOrCleared() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			QModelingMatrixView view = fixture.document.getModelingMatrixViewFor(fixture.matrix);
			List<IIconDecorator> changes = new ArrayList<>();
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
			assertFalse(decorator.canDecorate(changes::add));
			new QDecoratedIcon(new Owner(), new ImageIcon(), decorator);
			new QDecoratedIcon(new Owner(), new ImageIcon(), decorator);

			fixture.matrix.set(XAnonymousProperty.cFactory.get("other", String.class), "x");
			assertEquals(0, changes.size());
			fixture.config();
			assertEquals(2, changes.size());
			DataPushManager.clear(fixture.matrix);
			assertEquals(4, changes.size());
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
			entry.addMatrix(fixture.matrix);
			fixture.config();
			assertTrue(entry.matrixNotInChildren(fixture.matrix));

			entry.addAsLicensed(fixture.matrix);
			DataPushManager.clear(fixture.matrix);
			assertTrue(entry.matrixNotInChildren(fixture.matrix));

			entry.removeChildWithTarget(fixture.matrix);
			entry.addAsLicensed(fixture.matrix);
			fixture.config();
			DataPushManager.clear(fixture.matrix);
			assertFalse(entry.matrixNotInChildren(fixture.matrix));
		}
	}
}
