/*
 * Runs the data push plug-ins in a plain process and shows every matrix of one document in its own
 * frame. main starts Plugin and Activator, adds the push permission manager, opens the document
 * and adds each matrix to a DataPushMatricesLockEntry. Only then does it post the frame building
 * to the event thread. show gives each frame a toolbar with the push button and a label whose icon
 * the push decorator may mark. It also adds a Data Push menu whose seven items bind actions to the
 * frame's action context. sample supplies the model when no file is named.
 */
package com.sytalin.datapush.example;

import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.ContextActionMenuItem;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.internal.DataPushPermissionManager;
import com.sytalin.datapush.core.internal.Plugin;
import com.sytalin.datapush.ui.internal.Activator;
import com.sytalin.datapush.ui.internal.DataPushIconDecorator;
import com.sytalin.datapush.ui.internal.DataPushMatricesLockEntry;
import com.sytalin.datapush.ui.internal.DataPushToolbarButton;
import com.sytalin.datapush.ui.internal.actions.AssignForeignKeyAction;
import com.sytalin.datapush.ui.internal.actions.ClearPushAction;
import com.sytalin.datapush.ui.internal.actions.ConfigurePushAction;
import com.sytalin.datapush.ui.internal.actions.MakePrimaryKeyAction;
import com.sytalin.datapush.ui.internal.actions.PushAction;
import com.sytalin.datapush.ui.internal.actions.PushAllAction;
import com.sytalin.datapush.ui.internal.actions.RemoveForeignKeyAction;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.sytalin.ui.internal.general.ModelFrame;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The start: does the host's part for the data push plug-in on the stand-in host. It starts the
 * plug-ins, registers their contributions as the host would, opens a document (the file given, or
 * a sample model) and shows a model frame for each matrix with the push toolbar button, the
 * matrix's decorated icon and the actions in a menu.
 */
public final class Main
{
	private Main()
	{
	}

	public static void main(String[] args) throws Exception
	{
		QModelDocumentApplication application = QModelDocumentApplication.cFactory.getInstance();
		new Plugin().start();
		new Activator().start();
		XPermission.addPermissionManager(new DataPushPermissionManager());
		QModelDocument document;
		// Only the first argument is read, as a model file path; without one, the sample is
		// wrapped and handed to openDocument, and MainTest expects exactly one document after that
		// start.
		if (args.length > 0)
			document = application.open(new File(args[0]));
		else
		{
			document = new QModelDocument(sample());
			application.openDocument(document);
		}
		// Every matrix is added to the lock entry on the main thread, before any frame is built.
		DataPushMatricesLockEntry locks = new DataPushMatricesLockEntry();
		for (QInternalMatrix matrix : document.getModel().getMatrices())
			locks.addMatrix(matrix);
		// The lambda needs an effectively final variable, and document is assigned in two
		// branches, hence this copy.
		QModelDocument opened = document;
		SwingUtilities.invokeLater(() -> {
			// Frames are cascaded 40 pixels apart, so the sample's three matrices land at 0, 40
			// and 80 on both axes.
			int offset = 0;
			for (QInternalMatrix matrix : opened.getModel().getMatrices())
			{
				show(opened, matrix).setLocation(offset, offset);
				offset += 40;
			}
		});
	}

	/**
	 * Regions (East and West in the group North, and South) by products by the data items Units
	 * and Price, a plan by region, and staff whose data item Home names a region.
	 */
	static QInternalModel sample()
	{
		QInternalModel model = new QInternalModel("Sample");
		QInternalCategory region = model.addCategory("Region");
		QInternalGroup north = region.addGroup("North");
		north.addItem("East");
		north.addItem("West");
		region.addItem("South");
		QInternalCategory product = model.addCategory("Product");
		product.addItem("Apples");
		product.addItem("Pears");
		QInternalCategory measures = model.addCategory("Measures");
		measures.addItem("Units");
		measures.addItem("Price");
		measures.setAsDataItemCategory(true);
		// Sales takes 12 values, one per cell of 3 region items by 2 products by 2 measures, so
		// the group North adds no cell of its own; Plan likewise takes 3 by 2 = 6.
		model.addMatrix("Sales", region, product, measures).setValues(10, 1.5, 20, 2.5, 30, 1.5, 40, 2.5, 50, 1.5, 60, 2.5);
		model.addMatrix("Plan", region, measures).setValues(100, 2.0, 200, 2.0, 300, 2.0);
		QInternalCategory person = model.addCategory("Person");
		person.addItem("Ann");
		person.addItem("Bob");
		QInternalCategory info = model.addCategory("Info");
		info.addItem("Home");
		info.setAsDataItemCategory(true);
		// Staff's two cells hold text naming region items, which MainTest uses to have Region
		// offered as a key for Home.
		model.addMatrix("Staff", person, info).setValues("East", "South");
		return model;
	}

	static ModelFrame show(QModelDocument document, QMatrix matrix)
	{
		ModelFrame frame = new ModelFrame(document, matrix);
		// The toolbar button and every menu item share this one context taken from the frame.
		IActionContext context = frame.getActionContext();
		JToolBar toolbar = new JToolBar();
		DataPushToolbarButton button = new DataPushToolbarButton();
		// The button is configured with an empty settings map.
		button.configure(new HashMap<>(), context);
		toolbar.add(button);
		toolbar.add(decoratedLabel(document.getModelingMatrixViewFor(matrix), new DataPushIconDecorator()));
		frame.getContentPane().add(toolbar, BorderLayout.NORTH);

		// A LinkedHashMap keeps insertion order, so the menu lists the actions as put here; each
		// key becomes the item text that MainTest looks items up by.
		Map<String, AbstractContextAction> actions = new LinkedHashMap<>();
		actions.put("Push", new PushAction());
		actions.put("Push All", new PushAllAction());
		actions.put("Configure...", new ConfigurePushAction());
		actions.put("Clear", new ClearPushAction());
		actions.put("Make Primary Key...", new MakePrimaryKeyAction());
		actions.put("Assign Foreign Key...", new AssignForeignKeyAction());
		actions.put("Remove Foreign Key", new RemoveForeignKeyAction());
		JMenu menu = new JMenu("Data Push");
		actions.forEach((name, action) -> menu.add(new ContextActionMenuItem(name, action, context)));
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		frame.setJMenuBar(bar);
		// pack sizes the frame to its toolbar and content before it is shown.
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	/**
	 * The matrix's name with its icon, which the decorators may overlay.
	 */
	private static JLabel decoratedLabel(QModelingMatrixView view, IIconDecorator... decorators)
	{
		JLabel label = new JLabel(view.getMatrix().getName());
		// Owner captures label and view so the decorated icon can repaint the one and reach the
		// other.
		class Owner implements IHasDecoratedIcon, IAdaptable
		{
			@Override
			public void iconDecorationChanged(IIconDecorator decorator)
			{
				label.repaint();
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> T getInterface(Class<T> type)
			{
				// Only a request for QModelingMatrixView is answered, with this label's view; any
				// other type gives null.
				return type == QModelingMatrixView.class ? (T) view : null;
			}
		}
		// The base is a blank 16 by 16 image, transparent because a new ARGB BufferedImage starts
		// with all pixels zero, so only decorations show.
		label.setIcon(new QDecoratedIcon(new Owner(), new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), decorators));
		return label;
	}
}
