package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.property.IPropertyObject;
import com.subx.general.core.api.property.XProperty;

import java.awt.Component;
import java.awt.Graphics;

public class DataPushIconDecorator implements IIconDecorator {

  public static final String cDataPushDecorationIcon = "Matrix_DataPushDecorator.png";
  private QDecoratedIcon icon;
  private IPropertyObject.Mutable.Listener listener = createListener();

  /**
   * Create a listener which listens on changes to the data push property of a matrix
   * and will trigger an update on the icon
   * 
   * @return the listener
   */
  protected IPropertyObject.Mutable.Listener createListener() {
    return new IPropertyObject.Mutable.Listener() {
      @Override
      public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
          XProperty<? super T, V> property, V oldValue, V newValue) {
        // Only changes to the data push property of a matrix matter; all other property changes
        // are ignored.
        if (property == DataPushConfig.cDataPushProperty && object instanceof QInternalMatrix)
          updateDecoration((QInternalMatrix) object);
      }

      /**
       * Notifies the {@link IHasDecoratedIcon} attached to the {@link QDecoratedIcon} that the
       * decoration changed, or stops listening on the matrix if the icon has no owner anymore
       * 
       * @param object the matrix whose data push property changed
       */
      private void updateDecoration(QInternalMatrix object) {
        // An icon without an owner no longer needs updates, so the listener removes itself from
        // the matrix that fired it.
        IHasDecoratedIcon target = icon.getOwner();
        if (target != null)
          target.iconDecorationChanged(DataPushIconDecorator.this);
        else
          object.removeListener(this);
      }
    };
  }

  @Override
  public void setup(QDecoratedIcon icon) {
    this.icon = icon;
    QModelingMatrixView view =
        (QModelingMatrixView) AdaptableUtilities.getInterface(icon.getOwner(),
            QModelingMatrixView.class);
    // Listening starts only when the owner adapts to a modeling matrix view; other owners get no
    // decoration updates.
    if (view != null)
      view.getProjection().getMatrix().addListener(listener);
  }


  @Override
  public void paintIcon(QDecoratedIcon sourceIcon, Component component, Graphics graphics, int x, int y) {
    IHasDecoratedIcon iconSource = sourceIcon.getOwner();
    // check if source matrix has a data push
    QModelingMatrixView view =
        (QModelingMatrixView) AdaptableUtilities.getInterface(iconSource,
            QModelingMatrixView.class);
    // Nothing is painted without an owner or matrix view, and the overlay is drawn only when the
    // matrix has a data push.
    if (iconSource == null || view == null)
      return;
    if (DataPushManager.getDataPush(view.getProjection().getMatrix()) != null)
      Images.instance().getIcon(cDataPushDecorationIcon).paintIcon(component, graphics, x, y);
  }

  @Override
  public boolean canDecorate(IHasDecoratedIcon source) {
    return AdaptableUtilities.getInterface(source, QModelingMatrixView.class) != null;
  }

  @Override
  public DataPushIconDecorator clone() {
    try {
      // super.clone() copies fields shallowly, so the clone would share this instance's listener
      // and icon; a fresh listener and a null icon leave the clone waiting for its own setup call.
      DataPushIconDecorator clone = (DataPushIconDecorator) super.clone();
      clone.listener = clone.createListener();
      clone.icon = null;
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
