// Stand-in for the host framework's document window: only the members the plug-in calls.
package com.subx.document.ui.api;

import com.subx.document.core.api.XDocument;

import javax.swing.JFrame;

public interface XDocumentFrame
{
	JFrame getFrame();

	XDocument getDocument();
}
