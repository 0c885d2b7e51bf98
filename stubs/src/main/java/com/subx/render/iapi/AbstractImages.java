// Stand-in for the host framework's icon loader: only the members the plug-in calls.
package com.subx.render.iapi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Loads icons from the image path beside the subclass's package.
 */
public abstract class AbstractImages
{
	private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

	public abstract String getImagePath();

	public ImageIcon getIcon(String name)
	{
		return icons.computeIfAbsent(name, n -> {
			URL url = getClass().getResource(getImagePath() + "/" + n); //$NON-NLS-1$
			if (url == null)
				throw new IllegalArgumentException("No image " + n + " in " + getImagePath()); //$NON-NLS-1$ //$NON-NLS-2$
			try
			{
				return new ImageIcon(ImageIO.read(url));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
	}
}
