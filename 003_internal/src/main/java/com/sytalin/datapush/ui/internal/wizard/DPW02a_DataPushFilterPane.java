/*
 * Wizard page where the user types a filter expression and previews which rows of the configured
 * matrix it keeps. The constructor only adds help text. The editor, error line, refresh button and
 * preview grid are built the first time willTransitionTo runs with a wizard context. setExpression
 * marks the pane as changed when the new expression differs from the filter already applied.
 * applyFilter then swaps the projection's filter in an async task and calls update when done.
 * Leaving the page unwires the preview, deactivates the projection and stores the expression in
 * the config. canAdvance blocks while an expression is set but inactive.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.ui.iapi.SytalinWizard;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.ExpressionPanel;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.ui.api.actions.SimpleUpdater;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.TextArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class DPW02a_DataPushFilterPane extends DataPushWizardPane {

	private QExpression                  expression;
	private QSpreadsheetComponent        viewerComponent;
	private QInternalFullProjection      projection;
	private QExpressionFilter            currentFilter;
	/**
	 * True while the edited expression differs from the applied filter; it enables the refresh
	 * button and gates applyFilter.
	 */
	private boolean                      changed = false;

	@SuppressWarnings("null")
	public DPW02a_DataPushFilterPane() {
		super(new DPW02b_PushOptionsPane());
		setLayout(new MigLayout());
		add(getHelpArea(Messages.getString("DPW02a_DataPushFilterPane.Instructions")), "spanx,growx,growy,wrap");
	}

	@SuppressWarnings("null")
	private void initComponents() {
		// Without a context, getModelFrame and getConfig have nothing to read, so nothing is
		// built. viewerComponent stays null, so the next willTransitionTo tries again.
		if (getWizardContext() == null) {
			return;
		}
		ExpressionPanel expressionEditor = createFilterEditor();
		add(new JLabel(Messages.getString("DPW02a_DataPushFilterPane.ExpressionLabel")), "wrap"); //$NON-NLS-1$
		add(expressionEditor, "pushx, growx, wrap"); //$NON-NLS-1$

		// build the error message
		String parserPrefix = "Encountered"; //$NON-NLS-1$
		String genericError = Messages.getString("DPW02a_DataPushFilterPane.GenericExpressionError");
		String empty = " "; //$NON-NLS-1$
		// Error line text: any message containing the parser prefix is replaced by the generic
		// text. With no expression or no error, the text becomes a single space.
		AbstractInspectorAction errorMsg =
				new SimpleUpdater(() ->
						Optional.ofNullable(expression)
								.map(e -> e.getError())
								.map(e -> e.contains(parserPrefix) ? genericError : e)
								.orElse(empty));
		TextArea errorText = new TextArea(errorMsg, false);
		errorText.setForeground(UIManager.getColor("Label.errorForeground")); //$NON-NLS-1$
		errorText.setBackground(this.getBackground());
		add(errorText, "pushx, growx, growy, wrap"); //$NON-NLS-1$

		add(new JLabel(Messages.getString("DPW02a_DataPushFilterPane.PreviewLabel")), "pushx, growx, split"); //$NON-NLS-1$
		// Enabled only while changed is true; a click runs applyFilter, which resets changed.
		JButton applyButton = new JButton(
				new SimpleAction(
						Messages.getString("DPW02a_DataPushFilterPane.RefreshButton"),
						this::applyFilter,
						() -> this.changed));
		applyButton.setToolTipText(Messages.getString("DPW02a_DataPushFilterPane.UpdateFilterPrompt")); //$NON-NLS-1$
		applyButton.setFocusable(false);
		add(applyButton, "pushx, alignx right, wrap"); //$NON-NLS-1$

		// the preview grid sits below a glass pane in a layered pane
		viewerComponent = createViewerComponent();
		// The glass pane goes in the drag layer plus 50, so it stacks above the grid in the
		// default layer. The layout below gives both components the full bounds of the layered
		// pane and reports the grid's sizes as its own.
		GlassPane glassPane = new GlassPane(viewerComponent.getComponent());

		JLayeredPane layeredPane = new JLayeredPane();
		layeredPane.setLayout(new LayoutManager() {

			@Override
			public void removeLayoutComponent(Component comp) {
				// Nothing
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return viewerComponent.getComponent().getPreferredSize();
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return viewerComponent.getComponent().getMinimumSize();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void layoutContainer(Container parent) {
				Dimension size = parent.getSize();
				Rectangle r = new Rectangle(0, 0, size.width, size.height);
				glassPane.setBounds(r);
				viewerComponent.getComponent().setBounds(r);
			}

			@Override
			public void addLayoutComponent(String name, Component comp) {
				// Nothing
			}

		});
		layeredPane.add(glassPane, Integer.valueOf(JLayeredPane.DRAG_LAYER.intValue() + 50));
		layeredPane.add(viewerComponent.getComponent(), JLayeredPane.DEFAULT_LAYER);

		add(layeredPane, "w 200:200:, h 200:200:,pushx, growx, growy, pushy, wrap"); //$NON-NLS-1$

		MatrixGridComponent<QFullProjection> matrixGrid =
				(MatrixGridComponent<QFullProjection>) viewerComponent.getMatrixGrid();

		// The preview grid is disabled.
		matrixGrid.setEnabled(false);

	}

	private ExpressionPanel createFilterEditor() {
		ExpressionPanel panel;
		ValueAction<QExpression> expressionProp =
				new ValueAction<>(
						this::getExpression,
						this::setExpression);
		// Edits go through expressionProp, so each change lands in setExpression and updates
		// changed.
		panel = new ExpressionPanel(expressionProp, getModelFrame(), getConfig().getMatrix(), true, 50);
		panel.setTrackSelection(false);
		return panel;
	}

	private ModelFrame getModelFrame() {
		return (ModelFrame) ((SytalinWizard)getWizardContext().getWizard()).getModelFrame();
	}

	private QSpreadsheetComponent createViewerComponent() {
		QMatrix matrix = getConfig().getMatrix();
		// The projection is created once, from initComponents. Later visits reuse it through
		// configureProjection.
		projection = (QInternalFullProjection) QFullProjection.cFactory.create(matrix);
		configureProjection();
		QSpreadsheetComponent vc = QSpreadsheetComponent.cFactory.create();

		vc.wireToViewLayer(projection);
		return vc;
	}

	/**
	 * Every category except the data item category is moved to the row axis, and the data item
	 * category to the column axis. For example, with categories Region, Product and DataItem, the
	 * preview shows Region and Product as rows and the data items as columns. Next the projection
	 * is activated with tiles and collapsed nodes hidden. Each column whose node is a QItem is
	 * collapsed when the column is not included, so excluded columns disappear from the preview.
	 * The final applyFilter does work only if changed is set.
	 */
	protected void configureProjection() {
		QMatrix matrix = projection.getMatrix();
		QCategory dataItemCategory = getConfig().getDataItemCategory();
		for (QCategory category : matrix.getCategories()) {
			QCategoryAxis axisOf = projection.getAxisOf(category);
			if (category != dataItemCategory && axisOf != projection.getRowAxis()) {
				projection.moveCategory(category, projection.getRowAxis());
			}
			else if (category == dataItemCategory && axisOf != projection.getColumnAxis()) {
				projection.moveCategory(category, projection.getColumnAxis());
			}
		}
		projection.activate();
		projection.setHideCategoryTiles(true);
		projection.setHideCollapsed(true);
		for (QDataPushColumn column : getConfig().getColumnConfigurations()) {
			column.getNode().filter(QItem.class::isInstance).ifPresent( (QNode n) -> {
				boolean isCollapsed = !column.isIncluded();
				QHasNodeFormat.SingleMutable nodeFormat = projection.getNodeFormat(n, QItemContext.cEmptyContext);
				// The format is written only when the collapsed state actually differs.
				if (nodeFormat.isCollapsed() != isCollapsed) {
					nodeFormat.setCollapsed(isCollapsed);
				}
			});
		}
		applyFilter();
	}

	public QExpression getExpression() {
		return expression;
	}

	public void setExpression(QExpression expression) {
		// An equal expression is ignored, so changed keeps its value. A non-null inactive
		// expression is stored but leaves changed as it was. For example, after applying A, typing
		// B sets changed true, and typing A again sets it false.
		if (!Objects.equals(this.expression, expression)) {
			this.expression = expression;
			if (expression == null) {
				this.changed = (currentFilter != null);
			}
			else if (expression.isActive()) {
				this.changed  = currentFilter == null || !Objects.equals(currentFilter.getExpression(), expression);
			}
		}
	}

	/**
	 * Returns at once unless changed. Otherwise a background task with a progress message removes
	 * the old filter. It adds a new filter built from getConstraint when the expression is active,
	 * or clears currentFilter. It resets changed and then calls update.
	 */
	protected void applyFilter() {
		if (!changed) {
			return;
		}
		AsyncUtilities.run(this,
				Messages.getString("DPW02a_DataPushFilterPane.UpdateFilterProgressMsg"), //$NON-NLS-1$
				VoidAsyncTask.create( ()-> {
					if (currentFilter != null) {
						projection.removeFilter(currentFilter);
					}
					if (expression != null && expression.isActive()) {
						currentFilter = QExpressionFilter.cFactory.create(getConstraint(), expression);
						projection.addFilter(currentFilter);
					}
					else {
						currentFilter = null;
					}
					changed = false;
					// The return value is discarded; the call is made inside the task for its
					// effect on the row axis.
					projection.getRowAxis().totalHeight();
				}).onDone(this::update)
		);
	}

	private XCoordinate getConstraint() {

		// Builds a coordinate with the matrix's arity, every dimension Integer.MIN_VALUE, and only
		// the data item category's axis set to 0. For example, arity 3 with data items on axis 2
		// gives (MIN_VALUE, MIN_VALUE, 0).
		XCoordinate.Mutable mutable =
				XCoordinate.cFactory.createMutable(projection.getMatrix().getArity());
		mutable.setAllDimensions(Integer.MIN_VALUE);
		QCategory cat = getConfig().getDataItemCategory();
		if (cat != null) {
			int index = 0;
			final int axis = projection.getMatrix().getAxisOf(cat);
			mutable.setDimensionValue(axis, index);
		}
		return mutable.immutableCopy();
	}

	@Override
	public void willTransitionTo(boolean next) {
		if (viewerComponent == null) {
			initComponents();
		}
		else {
			configureProjection();
			viewerComponent.wireToViewLayer(projection);
		}
		if (next) {
			this.setExpression(getConfig().getFilterExpression());
		}
		super.willTransitionTo(next);
	}

	@Override
	public void transition(boolean next, XWizard.Transition direction) {
		// Undone by the rewiring in willTransitionTo on the next visit.
		viewerComponent.unwireFromViewLayer();
		projection.deactivate();
		getConfig().setFilterExpression(expression);
		super.transition(next, direction);
	}

	@SuppressWarnings("null")
	@Override
	public boolean canAdvance() {
		return super.canAdvance() &&
			   (this.expression == null || this.expression.isActive());
	}
}
