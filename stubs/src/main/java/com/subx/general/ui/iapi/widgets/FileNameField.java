// Stand-in for the host framework's file name widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file name to type, or to choose with a file chooser.
 */
public class FileNameField extends JPanel implements IUpdatable, IWidget<File>
{
	private final JTextField field = new JTextField();
	private final TextBinding<File> binding;

	/**
	 * @param open true to choose a file to open, false a file to save
	 */
	public FileNameField(AbstractInspectorAction<File> action, String extension, String description, boolean open)
	{
		super(new BorderLayout(5, 0));
		binding = new TextBinding<>(field, action, () -> action.getValue() == null ? null : action.getValue().getPath(),
				text -> action.setValue(text.isBlank() ? null : new File(text)));
		JButton choose = new JButton("..."); //$NON-NLS-1$
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
			if (!field.getText().isBlank())
				chooser.setSelectedFile(new File(field.getText()));
			int answer = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
			if (answer == JFileChooser.APPROVE_OPTION)
				field.setText(chooser.getSelectedFile().getPath());
		});
		add(field, BorderLayout.CENTER);
		add(choose, BorderLayout.EAST);
	}

	public boolean isValidFileName()
	{
		return !field.getText().isBlank() && !new File(field.getText()).isDirectory();
	}

	@Override
	public void update()
	{
		binding.update();
	}
}
