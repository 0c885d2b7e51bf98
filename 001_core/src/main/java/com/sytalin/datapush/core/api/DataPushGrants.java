/*
 * Declares the two grant types data push checks in a session: configuring, typed on a model alone,
 * and pushing, typed on a model together with a matrix.
 */
package com.sytalin.datapush.core.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.subx.general.core.api.role.XGrant;

/**
 * The session grants for data push: configuring it on a model, and pushing a matrix of a model.
 */
public final class DataPushGrants {
    public static final XGrant.Type<QModel, Void> cDataPushConfig = new XGrant.Type<>("DataPushConfig"); //$NON-NLS-1$

    public static final XGrant.Type<QModel, QMatrix> cDataPushPush = new XGrant.Type<>("DataPushPush"); //$NON-NLS-1$

    private DataPushGrants() {
    }
}
