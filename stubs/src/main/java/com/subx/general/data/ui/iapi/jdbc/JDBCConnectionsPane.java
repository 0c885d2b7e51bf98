// Stand-in for the host framework's named connection chooser: only the members the plug-in calls.
package com.subx.general.data.ui.iapi.jdbc;

import com.subx.general.data.core.api.jdbc.IConnectionConfigurationManager;
import com.subx.general.data.core.api.jdbc.NamedConnection;
import com.subx.general.ui.api.actions.IUpdatable;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Offers the named connections; choosing one names it in the holder, choosing none clears it.
 */
public class JDBCConnectionsPane extends JPanel implements IUpdatable
{
	private static final String cNone = "(none)"; //$NON-NLS-1$
	private final XJDBCConnectionInformation information;
	private final JComboBox<String> names = new JComboBox<>();
	private boolean updating;

	public JDBCConnectionsPane(XJDBCConnectionInformation information)
	{
		super(new BorderLayout(5, 0));
		this.information = information;
		add(new JLabel("Named connection:"), BorderLayout.WEST); //$NON-NLS-1$
		add(names, BorderLayout.CENTER);
		names.addActionListener(e -> {
			if (updating)
				return;
			String name = (String) names.getSelectedItem();
			if (cNone.equals(name))
			{
				information.setConnectionName(null);
				information.clear();
			}
			else
				information.setConnectionName(name);
			information.doUpdate();
		});
	}

	@Override
	public void update()
	{
		updating = true;
		try
		{
			names.removeAllItems();
			names.addItem(cNone);
			for (NamedConnection connection : IConnectionConfigurationManager.cRegistry.getManager().getConfigurations())
				names.addItem(connection.getName());
			String name = information.getConnectionName();
			names.setSelectedItem(Objects.requireNonNullElse(name, cNone));
		}
		finally
		{
			updating = false;
		}
	}
}
