// Stand-in for the host framework's credentials source that asks the user: only the members the plug-in calls.
package com.subx.general.data.ui.iapi;

import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.ui.iapi.UIUtilities;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * First offers the credentials stored for the URL; when there are none, or they failed, asks the
 * user. Credentials that connect are stored.
 */
public class AuthInfoContext implements IAuthInfoContext
{
	private final Component parent;
	private String failure;

	public AuthInfoContext(Component parent)
	{
		this.parent = parent;
	}

	@Override
	public AuthInfo getAuthenticationInfo(String domain, AuthInfo authInfo)
	{
		if (authInfo == null)
		{
			AuthInfo stored = IAuthInfoManager.getInstance().getAuthInfo(domain);
			if (stored != null)
				return stored;
		}
		AuthInfo[] answer = { null };
		UIUtilities.invokeInEventDispatchThread(() -> {
			JTextField user = new JTextField(authInfo == null ? null : authInfo.getUser(), 20);
			JPasswordField password = new JPasswordField(authInfo == null ? null : authInfo.getPassword(), 20);
			JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(new JLabel(domain));
			if (failure != null)
				panel.add(new JLabel(failure));
			panel.add(user);
			panel.add(password);
			if (JOptionPane.showConfirmDialog(parent, panel, "Log In", JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$
					JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
				answer[0] = new AuthInfo(user.getText(), new String(password.getPassword()));
		});
		return answer[0];
	}

	@Override
	public boolean shouldRetry(String url, String message)
	{
		failure = message;
		return true;
	}

	@Override
	public void onSuccess(String url, AuthInfo info)
	{
		IAuthInfoManager.getInstance().setAuthInfo(url, info);
	}

	@Override
	public boolean isPreemptive()
	{
		return false;
	}
}
