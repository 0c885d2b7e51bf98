// Stand-in for the host's JDBC driver and URL editor: only the members the plug-in calls.
package com.sytalin.datalink.ui.iapi.source.jdbc;

import com.sytalin.engine.api.QModel;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.jdbc.core.api.ConnectionInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Each edit of the driver or URL writes new connection details to the action; update() shows the
 * details the action reads.
 */
public class ConnectionConfigurationPane extends UpdatablePanel
{
	private final AbstractInspectorAction<ConnectionInfo> action;
	private final JTextField driver = new JTextField(30);
	private final JTextField url = new JTextField(30);
	private boolean updating;

	public ConnectionConfigurationPane(AbstractInspectorAction<ConnectionInfo> action)
	{
		super(new GridBagLayout());
		this.action = action;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		add(new JLabel("Driver:"), c); //$NON-NLS-1$
		c.gridy = 1;
		add(new JLabel("URL:"), c); //$NON-NLS-1$
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(url, c);
		c.gridy = 0;
		add(driver, c);
		DocumentListener write = new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				write();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				write();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		};
		driver.getDocument().addDocumentListener(write);
		url.getDocument().addDocumentListener(write);
	}

	/**
	 * The stand-in's URL uses no names of the model.
	 */
	public void setModel(QModel model)
	{
	}

	/**
	 * Shows the driver and URL without writing them.
	 */
	public void setSpecification(String driverName, String urlText)
	{
		show(driverName, urlText);
	}

	@Override
	protected void _update()
	{
		ConnectionInfo info = action.getValue();
		show(info == null ? null : info.getDriver(), info == null ? null : info.getUrl());
	}

	private void show(String driverName, String urlText)
	{
		updating = true;
		try
		{
			if (!Objects.equals(Objects.toString(driverName, ""), driver.getText())) //$NON-NLS-1$
				driver.setText(driverName);
			if (!Objects.equals(Objects.toString(urlText, ""), url.getText())) //$NON-NLS-1$
				url.setText(urlText);
		}
		finally
		{
			updating = false;
		}
	}

	private void write()
	{
		if (updating)
			return;
		ConnectionInfo old = action.getValue();
		ConnectionInfo info = new ConnectionInfo(url.getText(), old == null ? null : old.getVersion());
		info.setDriver(driver.getText().isBlank() ? null : driver.getText());
		action.setValue(info);
		SwingUtilities.invokeLater(() -> UpdatablePanel.updateAncestors(this));
	}
}
