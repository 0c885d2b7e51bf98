// Stand-in for the host framework's connection settings holder of a connections pane: only the members the plug-in calls.
package com.subx.general.data.ui.iapi.jdbc;

import com.subx.jdbc.core.api.ConnectionInfo;

import javax.swing.JComponent;

public interface XJDBCConnectionInformation
{
	ConnectionInfo getSourceConnectionInfo();

	void setSourceConnectionInfo(ConnectionInfo connectionInfo);

	String getConnectionName();

	void setConnectionName(String name);

	boolean hasConnectionInformation();

	void doUpdate();

	void clear();

	JComponent getComponent();
}
