package com.sytalin.datapush.core.api;

import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.util.List;

/**
 * The caller's side of a push: credentials for the connection, and values for Prompt custom
 * fields.
 */
public interface IDataPushContext extends IAuthInfoContext {
    /**
     * Asks for the values of the given Prompt fields and sets them on the fields.
     * 
     * @return false to cancel the push
     */
    boolean promptForCustomFields(List<? extends QCustomField> fields);
}
