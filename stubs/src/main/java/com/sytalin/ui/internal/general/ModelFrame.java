// Stand-in for the host's model window: a JFrame with a table of a matrix whose selection is the action context.
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.ui.api.actions.context.IActionContext;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * Selecting cells of one table column selects their run of items: the row labels select items of
 * the first category, the other columns items of the last one. The action context answers the
 * frame, the matrix view, the selected category and item range. The table follows changes of the
 * model's items and cells.
 */
public class ModelFrame extends JFrame implements QModelDocumentFrame
{
	private final QModelDocument document;
	private final QModelingMatrixView view;
	private final MatrixGridComponent<QFullProjection> grid = new MatrixGridComponent<>();
	private final List<IActionContext.Listener> listeners = new CopyOnWriteArrayList<>();
	private final IActionContext context = new IActionContext()
	{
		@Override
		@SuppressWarnings("unchecked")
		public <T> T getInterface(Class<T> type)
		{
			if (type.isInstance(ModelFrame.this))
				return (T) ModelFrame.this;
			if (type == QModelingMatrixView.class)
				return (T) view;
			if (type == IHasProjection.class)
				return (T) (IHasProjection) view::getProjection;
			if (type == QProjectionCategory.class)
				return (T) getSelectedCategory();
			if (type == QFullProjectionNodeRange.class)
				return (T) getSelectedRange();
			return null;
		}

		@Override
		public void addListener(Listener listener)
		{
			listeners.add(listener);
		}

		@Override
		public void removeListener(Listener listener)
		{
			listeners.remove(listener);
		}
	};

	public ModelFrame(QModelDocument document, QMatrix matrix)
	{
		super(document.getName() + " - " + matrix.getName()); //$NON-NLS-1$
		this.document = document;
		view = document.getModelingMatrixViewFor(matrix);
		QInternalFullProjection projection = new QInternalFullProjection(matrix);
		projection.activate();
		grid.setProjection(projection);
		document.getModel().addChangeListener(() -> SwingUtilities.invokeLater(grid::update));
		ListSelectionListener changed = e -> {
			if (!e.getValueIsAdjusting())
				fireContextChanged(IActionContext.ContextChangeType.Selection);
		};
		grid.getSelectionModel().addListSelectionListener(changed);
		grid.getColumnModel().getSelectionModel().addListSelectionListener(changed);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				fireContextChanged(IActionContext.ContextChangeType.Activation);
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
				fireContextChanged(IActionContext.ContextChangeType.Activation);
			}
		});
		getContentPane().add(new JScrollPane(grid));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	private void fireContextChanged(IActionContext.ContextChangeType type)
	{
		for (IActionContext.Listener listener : listeners)
			listener.contextChanged(context, type);
	}

	public IActionContext getActionContext()
	{
		return context;
	}

	@Override
	public JFrame getFrame()
	{
		return this;
	}

	@Override
	public QModelDocument getDocument()
	{
		return document;
	}

	@Override
	public QModel getModel()
	{
		return document.getModel();
	}

	private QProjectionCategory getSelectedCategory()
	{
		QCategory category = getSelectedAxisCategory();
		return category == null ? null : new QProjectionCategory(view.getProjection(), category);
	}

	private QFullProjectionNodeRange getSelectedRange()
	{
		QCategory category = getSelectedAxisCategory();
		if (category == null)
			return null;
		boolean rowLabels = grid.getSelectedColumn() == 0;
		int first = rowLabels ? grid.getSelectionModel().getMinSelectionIndex() : grid.getColumnModel().getSelectionModel().getMinSelectionIndex();
		int last = rowLabels ? grid.getSelectionModel().getMaxSelectionIndex() : grid.getColumnModel().getSelectionModel().getMaxSelectionIndex();
		return new QFullProjectionNodeRange(view.getProjection(), category, itemAt(category, rowLabels, first), itemAt(category, rowLabels, last));
	}

	private QCategory getSelectedAxisCategory()
	{
		List<? extends QCategory> categories = view.getMatrix().getCategories();
		int column = grid.getSelectedColumn();
		if (column < 0 || grid.getSelectedRow() < 0 || (column == 0 && categories.size() < 2))
			return null;
		return column == 0 ? categories.get(0) : categories.get(categories.size() - 1);
	}

	private QNode itemAt(QCategory category, boolean rowLabels, int index)
	{
		XCoordinate at = rowLabels ? grid.getRows().get(index) : grid.getColumns().get(index - 1);
		return category.getItemAt(at.getDimensionValue(view.getMatrix().getAxisOf(category)));
	}
}
