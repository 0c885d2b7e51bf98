/*
 * Builds the last wizard page; it passes null, so there is no next pane. Three checkboxes set the
 * transaction, remind-on-save and remind-on-close flags, a file field sets the log file, and two
 * radio buttons choose between appending to and overwriting it. Every control reads and writes the
 * shared config directly through its action.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.FileNameField;
import com.subx.general.ui.iapi.widgets.Label;
import com.subx.general.ui.iapi.widgets.LabelLine;
import com.subx.general.ui.iapi.widgets.RadioButton;

import java.io.File;

import net.miginfocom.swing.MigLayout;

public class DPW05_OptionsPane extends DataPushWizardPane
{
	DPW05_OptionsPane()
	{
		super(null);
		setLayout(new MigLayout(sMigLayoutConstraint));
		String helpMessage = Messages.getString("DPW05_Confirm_ConfigureGeneralOptionsInstructions");
		add(getHelpArea(helpMessage), sHelpAreaConstraint);

		add(new LabelLine(Messages.getString("DPW05_Confirm_DataPushOptionsLabel")),
				"gapy 10, growx,pushx,wrap 8"); //$NON-NLS-1$
		

		// Each Boolean action carries the checkbox label as its name and goes to the config on
		// every read and write.
		AbstractSimpleInspectorAction<Boolean> action = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PerformPushInTransactionCheckboxLabel"))
		{

			@Override
			public void setValue(Boolean value)
			{
				getConfig().setPerformInTransaction(value);
			}

			@Override
			public Boolean getValue()
			{
				return getConfig().isPerformInTransaction();
			}
		};
		add(new CheckBox(action), "wrap");

		
		action = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PushOnModelSaveCheckboxLabel"))
		{
			@Override
			public void setValue(Boolean value)
			{
				getConfig().setRemindOnSave(value);
			}

			@Override
			public Boolean getValue()
			{
				return getConfig().isRemindOnSave();
			}

		};
		add(new CheckBox(action), "wrap"); 
		
		action = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DPW05_Confirm_PushOnModelCloseCheckboxLabel"))
		{
			@Override
			public void setValue(Boolean value)
			{
				getConfig().setRemindOnClose(value);
			}

			@Override
			public Boolean getValue()
			{
				return getConfig().isRemindOnClose();
			}
		};
		add(new CheckBox(action), "wrap"); 


		add(new LabelLine(Messages.getString("DPW05_Confirm_DataPushLoggingLabel")), //$NON-NLS-1$
				"gapy 10, growx, pushx, wrap 8");

		add(new Label(Messages.getString("DPW05_Confirm_LogFileFieldLabel")), //$NON-NLS-1$
				"top, split");
		// An empty log-file Optional shows as null, which gives an empty field.
		AbstractSimpleInspectorAction<File> fileaction = new AbstractSimpleInspectorAction<File>()
		{

			@Override
			public File getValue()
			{
				return getConfig().getLogFile().orElse(null);
			}
			
			@Override
			public void setValue(File value)
			{
				getConfig().setLogFile(value);
			}
			
		};
		// The field filters on the "log" extension with a localized file-type description.
		FileNameField fileNameField = new FileNameField(fileaction, "log", Messages.getString(
				"DPW05_Confirm_DataPushLogFilesFileTypeDescription"), false);  
	    add(fileNameField,"growx,wrap");

		// The two radio actions are complementary views of one flag. Append shows selected when
		// isAppendLogFile is true and overwrite when it is false. Selecting one stores its own
		// fixed value, whatever val is. Both use fileNameField.isValidFileName as their enabler,
		// so neither can be changed without a valid file name.
		ValueAction<Boolean> booleanAction = new ValueAction<>(Messages.getString("DPW05_Confirm_AppendToLogFileRadioLabel"), //$NON-NLS-1$
				 							() -> getConfig().isAppendLogFile(),
				 							val -> getConfig().setAppendLogFile(true)).setEnabler(fileNameField::isValidFileName);

		RadioButton radio = new RadioButton(booleanAction);
		// "split 2" keeps both radio buttons on one row, and the second closes it with "wrap".
		add(radio, "split 2");

		booleanAction = new ValueAction<>(Messages.getString("DPW05_Confirm_OverwriteLogFileRadioLabel"), //$NON-NLS-1$
									 () -> !getConfig().isAppendLogFile(),
									 val -> getConfig().setAppendLogFile(false)).setEnabler(fileNameField::isValidFileName);
		radio = new RadioButton(booleanAction);
		add(radio, "wrap");
		
	}
}
