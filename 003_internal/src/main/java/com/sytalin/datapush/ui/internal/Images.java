/*
 * Shares one image set through instance(), whose image path is images.
 */
package com.sytalin.datapush.ui.internal;

import com.subx.render.iapi.AbstractImages;

public class Images extends AbstractImages {

  final static Images instance = new Images();

  public static Images instance() {
    return instance;
  }

  @Override
  public String getImagePath() {
    return "images"; //$NON-NLS-1$
  }

}
