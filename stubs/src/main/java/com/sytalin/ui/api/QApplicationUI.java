// Stand-in for the host's application windows: only the members the plug-in calls.
package com.sytalin.ui.api;

import com.sytalin.core.api.QModelDocument;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * The open model frames are the displayable frames that are QModelDocumentFrames.
 */
public final class QApplicationUI
{
	private static final QApplicationUI cInstance = new QApplicationUI();

	private QApplicationUI()
	{
	}

	public static QApplicationUI getInstance()
	{
		return cInstance;
	}

	public Optional<QModelDocumentFrame> getUIForDocument(QModelDocument document)
	{
		return getFrames().stream().filter(frame -> frame.getDocument() == document).findFirst();
	}

	/**
	 * The active model frame, else the last one opened, or null.
	 */
	public JFrame getActiveDocument()
	{
		List<QModelDocumentFrame> frames = getFrames();
		return frames.stream().map(QModelDocumentFrame::getFrame).filter(JFrame::isActive).findFirst()
				.orElse(frames.isEmpty() ? null : frames.get(frames.size() - 1).getFrame());
	}

	private static List<QModelDocumentFrame> getFrames()
	{
		return Arrays.stream(Frame.getFrames()).filter(frame -> frame instanceof QModelDocumentFrame && frame.isDisplayable())
				.map(QModelDocumentFrame.class::cast).collect(Collectors.toList());
	}
}
