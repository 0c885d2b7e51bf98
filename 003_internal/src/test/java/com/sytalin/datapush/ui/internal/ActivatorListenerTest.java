/*
 * Checks that Activator attaches a DataPushListener to documents opened while it runs, and to none
 * opened after it stops. It also checks that the save and close reminders push nothing here, while
 * the listener's private initiate pushes the rows once Yes and Push All are answered. Reflection
 * reaches the static field sListener and the method initiate, which this package cannot call
 * directly. Dialogs are answered by UiFixture's background clicker.
 */
package com.sytalin.datapush.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivatorListenerTest
{
	private final Activator activator = new Activator();

	/**
	 * A document that tells whether the DataPushListener listens to it.
	 */
	private static class Doc extends QModelDocument
	{
		Doc()
		{
			super(new QInternalModel("Doc"));
			// Opening the document through the application is what lets a running Activator attach
			// its listener, which heard() then looks for.
			QModelDocumentApplication.cFactory.getInstance().openDocument(this);
		}

		boolean heard()
		{
			return getDocumentListeners().stream().anyMatch(DataPushListener.class::isInstance);
		}
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// This runs even when a test fails partway through, so no listener or dialog carries over
		// into the next test.
		activator.stop();
		UiFixture.disposeDialogs();
	}

	@Test
	void startAttachesTheListenerAndStopDetachesIt() throws Exception
	{
		activator.start();
		Doc opened = new Doc();
		assertTrue(opened.heard());
		opened.close();
		// Closing the document detaches the listener again.
		assertFalse(opened.heard());

		activator.stop();
		Doc later = new Doc();
		assertFalse(later.heard());
		later.close();
	}

	@Test
	void remindersPushNothingUnlicensedAndPushAllOnYesBehindTheCheck() throws Exception
	{
		activator.start();
		try (UiFixture fixture = new UiFixture())
		{
			DataPushConfig config = fixture.config();
			config.setRemindOnSave(true);
			config.setRemindOnClose(true);
			// The table is created first, so the reminders fail for no schema reason. Passing null
			// as the context is accepted here.
			for (QSchemaChange change : config.checkSchema(fixture.connection, null))
				change.executeSql(fixture.connection);
			fixture.document.willSave();
			fixture.document.close();
			// Count 0 shows that neither willSave nor close pushed any rows.
			assertEquals(List.of(List.of(0L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));

			Field listener = DataPushListener.class.getDeclaredField("sListener");
			Method initiate = DataPushListener.class.getDeclaredMethod("initiate", QModelDocument.class, List.class);
			listener.setAccessible(true);
			initiate.setAccessible(true);
			// The clicker starts before invoke, so it is already polling whether or not initiate
			// waits on the Yes dialog.
			UiFixture.answer("Yes");
			initiate.invoke(listener.get(null), fixture.document, List.of(config));
			UiFixture.reply("Push All", "OK");
			// Two rows are written, one for each Region item, East and West.
			assertEquals(List.of(List.of(2L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));
		}
	}
}
