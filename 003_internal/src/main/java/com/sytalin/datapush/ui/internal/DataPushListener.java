package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.ui.api.QApplicationUI;
import com.subx.document.core.api.XDocument;
import com.subx.document.core.api.XDocumentApplication;
import com.subx.document.ui.api.XDocumentFrame;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.core.iapi.testutil.Flags;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataPushListener extends QModelDocument.ListenerAdapter implements XDocumentApplication.Listener {

  /**
   * One shared instance, so attach and detach add and remove the very same listener object.
   */
  private final static DataPushListener sListener = new DataPushListener();

  /**
   * Attaches the document application listener to the application to get notifications about all
   * document opening/closing related events.
   */
  public static void attach() {
    QModelDocumentApplication.cFactory.getInstance().addListener(sListener);
  }

  /**
   * Detaches the document application listener from the application
   */
  public static void detach() {
    QModelDocumentApplication.cFactory.getInstance().removeListener(sListener);
  }

  /**
   * Disable instantiation, should only be called with {@link #attach()} and {@link #detach()}
   */
  private DataPushListener() {
    super();
  }

  /**
   * Asks the user whether to push and, if confirmed, starts a {@link Pusher} push
   * 
   * @param document the model document to push from
   * @param configs the DataPushConfigurations to push from the document
   */
  private void initiate(final QModelDocument document, final List<QDataPushConfig> configs) {
    // Under automated tests no dialog is shown and nothing is pushed.
    if (!Flags.cRunAutomatedTests) {
      // get component to place the message
      final JFrame frame = QApplicationUI.getInstance().getUIForDocument(document)
          .map(XDocumentFrame::getFrame).orElse(QApplicationUI.getInstance().getActiveDocument());
      // When ProgressPanel yields no component for the frame, the frame itself becomes the dialog
      // parent.
      Component c = ProgressPanel.getComponent(frame);
      if (c == null)
        c = frame;

      // show the dialog that asks for the push initiation
      final SOptionPane pane =
          new SOptionPane(Messages.getString("DataPushListener_DataPushAutoInitiationQueryMessage"), //$NON-NLS-1$
              JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
      final JDialog dialog =
          pane.createDialog(c,
              Messages.getString("DataPushListener_DataPushAutoInitiationDialogTitle")); //$NON-NLS-1$
      // call the Dialog synchronously
      if (SwingUtilities.isEventDispatchThread())
        dialog.setVisible(true);
      else {
        // Off the event dispatch thread, invokeAndWait shows the dialog there and blocks this
        // thread until setVisible returns, so the value read below is the user's answer.
        try {
          SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        } catch (final Exception e) {
          // Checked exceptions from invokeAndWait are rethrown unchecked, so the close or save
          // callback fails instead of silently continuing.
          throw ExceptionUtilities.asRuntime(e);
        }
      }
      // poll for the result
      final Object selectedValue = pane.getValue();
      // The value is not a Yes Integer when the dialog is closed without a choice; only an
      // explicit Yes starts a push.
      if (selectedValue instanceof Integer && JOptionPane.YES_OPTION == (Integer) selectedValue) {
        Pusher.pushAll(c, document, configs, true);
      }
    }
  }

  @Override
  public void documentWillClose(XDocument model) {
    // call the initiation only if data push is licensed and the session is not insecure
    if (!DataPushLicensee.isLicensed() || CurrentSession.isInsecure())
      return;
    QModelDocument document = (QModelDocument) model;
    DataPushManager manager = DataPushManager.getDataPushManager(document);
    List<QDataPushConfig> pushes = new ArrayList<QDataPushConfig>();
    // Only configs flagged to remind on close that can currently push are offered; an empty list
    // means no prompt at all.
    for (QDataPushConfig config : manager.getDataPushes())
      if (config.isRemindOnClose() && config.canPush())
        pushes.add(config);
    if (pushes.size() > 0)
      initiate(document, pushes);
  }

  @Override
  public void documentWillSave(XDocument model) {
    // call the initiation only if data push is licensed
    if (!DataPushLicensee.isLicensed())
      return;
    QModelDocument document = (QModelDocument) model;
    DataPushManager manager = DataPushManager.getDataPushManager(document);
    List<QDataPushConfig> pushes = new ArrayList<QDataPushConfig>();
    for (QDataPushConfig config : manager.getDataPushes())
      if (config.isRemindOnSave() && config.canPush())
        pushes.add(config);
    if (pushes.size() > 0)
      initiate(document, pushes);
  }

  @Override
  public void documentDidClose(XDocument model) {
    // Pairs with addListener in applicationDocumentOpened, so closed documents stop sending
    // events.
    model.removeListener(this);
  }

  @Override
  public void applicationDocumentOpened(XDocumentApplication<?> application, XDocument document) {
    StaticLoggerFactory.getLogger(DataPushListener.class).debug("Listening to : " + document.getName());//$NON-NLS-1$
    // Every opened document gets this listener, so save and close reminders cover all documents.
    document.addListener(this);
  }

  @Override
  public void applicationFoundAutoSaveFiles(XDocumentApplication<?> application, File[] files) {

  }

  @Override
  public void applicationWillExit(XDocumentApplication<?> application) {

  }

}
