/*
 * Toolbar pull-down button with three push actions: the current matrix, several picked in a
 * dialog, or all pushes in the document. A context listener keeps the last model frame and the
 * current matrix, then refreshes the enabled state of each action. A direct click on the button
 * runs the current-matrix push, or falls back to the selection push when that is disabled.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.iapi.dialogs.SelectionDialog;
import com.subx.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.subx.general.ui.iapi.widgets.InspectorMenuItem;
import com.subx.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class DataPushToolbarButton extends InspectorToolBarPulldownButton {

  /**
   * Scope decides what performAction gathers: Current takes the push of the viewed matrix,
   * Multiple takes the configs the user picks, and All takes every push of the document.
   */
  private enum Scope {
    Current, Multiple, All;
  }

  /**
   * Last non-null frame seen, so All and Multiple keep using the previous document when a context
   * carries no frame.
   */
  private QModelDocumentFrame modelFrame;
  /**
   * Matrix of the current view, or null when the context has no projection; read by the Current
   * action.
   */
  private QMatrix currentMatrix;
  private IActionContext context;

  private IActionContext.Listener listener = new IActionContext.Listener() {
    @Override
    public void contextChanged(IActionContext context, IActionContext.ContextChangeType type) {
      // When unlicensed the button is hidden and the frame, matrix and action states keep their
      // old values.
      setVisible(DataPushLicensee.isLicensed());
      if (DataPushLicensee.isLicensed()) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        if (frame != null)
          modelFrame = frame;
        IHasProjection view = context.getInterface(IHasProjection.class);
        // Both the view and its projection must exist; otherwise currentMatrix is cleared so that
        // Current disables.
        if (view != null && view.getProjection() != null)
          currentMatrix = view.getProjection().getMatrix();
        else
          currentMatrix = null;
        pushAction.update();
        pushAllAction.update();
        pushMultipleAction.update();
        // Updated last because its enabling and tooltip read the enabled state of pushAction and
        // pushMultipleAction.
        getInspectorAction().update();
      }
    }

  };

  /**
   * The pull down action
   */
  private class PullDownAction extends AbstractInspectorAction<Boolean> {
    private Scope scope;

    private PullDownAction(String value, Scope scope) {
      super();
      this.scope = scope;
      putValue(Action.NAME, value);
    }

    @Override
    protected void performAction(ActionEvent e) {
      // One gathered config goes to Pusher.push and several go to Pusher.pushAll. None does
      // nothing, as with an empty dialog selection.
      List<QDataPushConfig> configs = new ArrayList<>();
      switch (scope) {
        case All:
          configs.addAll(DataPushManager.getDataPushManager(modelFrame.getDocument())
              .getDataPushes());
          break;
        case Current:
          // The result is added as is; updateAction enables Current only when this config exists
          // and can push.
          QDataPushConfig dataPush = DataPushManager.getDataPush(currentMatrix);
          configs.add(dataPush);
          break;
        // case multiple
        default:
          // push selection
          List<QDataPushConfig> prospectiveList =
              DataPushManager.getDataPushManager(modelFrame.getDocument()).getDataPushes();
          final String valueStringPattern =
              Messages.getString("DataPushToolBarButton_ValueStringPattern"); //$NON-NLS-1$
          Collection<QDataPushConfig> configsToPush = SelectionDialog.selectObjects(modelFrame.getFrame(),
              Messages.getString("DataPushToolbarButton_SelectorDialogTitle"), // $NON-NLS-1$
              Messages.getString("DataPushToolBarButton_SelectorDialogMessage"), //$NON-NLS-1$,
              prospectiveList, prospectiveList, // config contains everything we need
                  config -> {
                    // Builds the dialog label. For example, schema "dw" and table "facts" give
                    // "dw.facts", no schema gives "facts", and a null table counts as an empty
                    // name.
                    String tableName = config.getTable() != null ? config.getTable() : "";
                    String destination =
                        config.getSchema().map(s -> s + "." + tableName).orElse(tableName); //$NON-NLS-1$
                    return MessageFormat.format(valueStringPattern, config.getMatrix().getName(),
                        destination);
                  });
          configs.addAll(configsToPush);
      }
      if (configs.size() > 1)
        Pusher.pushAll(modelFrame.getFrame(), modelFrame.getDocument(), configs, false);
      else if (configs.size() == 1)
        Pusher.push(modelFrame.getFrame(), configs.get(0));
    }

    @Override
    protected void updateAction() {
      boolean enabled = false;
      // Current needs a matrix whose config can push. The other scopes are enabled if any document
      // config can push, so three configs with one pushable enable both.
      if (scope == Scope.Current){
        if (currentMatrix != null) {
          QDataPushConfig config = DataPushManager.getDataPush(currentMatrix);
          enabled = config != null && config.canPush();
        }
      }
      else {
        if (modelFrame != null && modelFrame.getDocument() != null) {
          DataPushManager manager = DataPushManager.getDataPushManager(modelFrame.getDocument());
          for (QDataPushConfig config : manager.getDataPushes())
            enabled |= config.canPush();
        }
      }
      setEnabled(enabled);
    }
  }

  /**
   * The static labels at the end are assigned when the class loads, before these instance fields
   * are built.
   */
  final PullDownAction pushAction = new PullDownAction(sPushLabel, Scope.Current);
  final PullDownAction pushMultipleAction =
      new PullDownAction(sPushMultipleLabel, Scope.Multiple);
  final PullDownAction pushAllAction = new PullDownAction(sPushAllLabel, Scope.All);

  @Override
  public void configure(Map<String, Object> config, IActionContext context) {
    // Menu order is Current, Multiple, All; the listener is added before the inspector action
    // exists.
    popup = new JPopupMenu();
    // the pull downs
    pushAction.setTooltip(Messages.getString("DataPushToolbarButton_PushCurrentTooltip")); //$NON-NLS-1$
    pushMultipleAction.setTooltip(Messages.getString("DataPushToolbarButton_PushMultipleTooltip")); //$NON-NLS-1$

    pushAllAction.setTooltip(Messages.getString("DataPushToolbarButton_PushAllTooltip")); //$NON-NLS-1$
    popup.add(new InspectorMenuItem(pushAction));
    popup.add(new InspectorMenuItem(pushMultipleAction));
    popup.add(new InspectorMenuItem(pushAllAction));
    this.context = context;
    context.addListener(listener);
    super.configure(config, context);
    // configure the inspector action
    setInspectorAction(new AbstractInspectorAction<Object>() {
      @Override
      protected void init() {
        super.init();
        setName("DataPush"); //$NON-NLS-1$
        setIcon(Images.instance().getIcon("DataPush.png")); // $NON-NLS-1$
      }

      // Pushes only when the popup is not showing, so clicks that open the menu do not push; All
      // is never run from a direct click.
      @Override
      protected void performAction(ActionEvent e) {
        // only on direct clicks
        if (popup == null || !popup.isShowing()) {
          if (pushAction.isEnabled())
            pushAction.performAction(e);
          else if (pushMultipleAction.isEnabled())
            pushMultipleAction.performAction(e);
        }
      }

      @Override
      protected void updateAction() {
        boolean pushEnabled = pushAction.isEnabled();
        this.setEnabled(pushEnabled || pushMultipleAction.isEnabled());
        // The tooltip names the action a direct click would run.
        setTooltip(pushEnabled ? sPushLabel : sPushMultipleLabel);
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public void showPopup() {
    // refresh the check box items before the popup is shown
    if (popup != null)
      for (int ct = 0; ct < popup.getComponentCount(); ct++) {
        // Only check box items are refreshed here; the other items follow the context listener.
        if (popup.getComponent(ct) instanceof InspectorCheckBoxMenuItem)
          ((InspectorCheckBoxMenuItem) popup.getComponent(ct)).getInspectorAction().update();
      }
    super.showPopup();
  }

  @Override
  public void unwireActions() {
    // Call this before a new wireActions, because wireActions overwrites the stored context and
    // the listener would otherwise stay on the old one.
    if (context != null)
      context.removeListener(listener);
    super.unwireActions();
  }

  @Override
  public void wireActions(IActionContext context) {
    this.context = context;
    if (context != null)
      context.addListener(listener);
    super.wireActions(context);
  }

  private static String sPushLabel = Messages.getString("DataPushToolbarButton_PushCurrentLabel"); // $NON-NLS-1$
  private static String sPushMultipleLabel = Messages.getString("DataPushToolbarButton_PushMultipleLabel"); // $NON-NLS-1$
  private static String sPushAllLabel = Messages.getString("DataPushToolbarButton_PushAllLabel"); // $NON-NLS-1$
}
