package com.sytalin.datapush.ui.internal;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.sytalin.ui.iapi.locking.MatricesLockEntry;
import com.subx.general.core.api.property.IPropertyObject;
import com.subx.general.core.api.property.XProperty;

/**
 * Lock entry listening for QModelingMatrix objects with a data push defined
 *
 */
public class DataPushMatricesLockEntry extends MatricesLockEntry {

  /**
   * Keeps membership in step with the data push property: a matrix becomes a child when a push is
   * set and is dropped when it is cleared.
   */
  protected IPropertyObject.Mutable.Listener linkCreationListener = new IPropertyObject.Mutable.ListenerAdapter() {
    @Override
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
        XProperty<? super T, V> property, V oldValue, V newValue) {
      if (property == DataPushConfig.cDataPushProperty) {
        QInternalMatrix matrix = (QInternalMatrix) object;
        // Removal goes through super, so the listener stays on the matrix and a later data push
        // adds it again.
        if (matrix.get(DataPushConfig.cDataPushProperty) != null)
          DataPushMatricesLockEntry.this.addMatrix(matrix);
        else
          DataPushMatricesLockEntry.super.removeChildWithTarget(matrix);
      }
    }
  };

  /**
   * Adds a matrix to the lock entry target
   * <p>
   * This method adds a listener to the matrix that adds or removes it as a child when a data push
   * is added to or removed from it
   * </p>
   */
  @Override
  public void addMatrix(QInternalMatrix matrix) {
    // The listener is added even when the matrix has no push yet, so a push set later makes it a
    // child.
    matrix.addListener(linkCreationListener);
    // addMatrix runs again from the listener, so the children check keeps a matrix from being
    // added twice.
    if (DataPushManager.getDataPush(matrix) != null && matrixNotInChildren(matrix))
      super.addMatrix(matrix);
  }

  protected boolean matrixNotInChildren(QMatrix matrix) {
    for (LockEntry<?> child : children)
      if (child.getTarget() == matrix)
        return false;
    return true;
  }

  /**
   * Unlike the listener path, this also removes the listener, so the matrix is no longer tracked
   * at all.
   */
  @Override
  public void removeChildWithTarget(Object target) {
    ((QMatrix) target).removeListener(linkCreationListener);
    super.removeChildWithTarget(target);
  }
}
