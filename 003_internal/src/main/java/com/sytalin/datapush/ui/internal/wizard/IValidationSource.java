/*
 * Implementers report a problem through validate as a Validation, which is either an Error or a
 * Warning with its message.
 */
package com.sytalin.datapush.ui.internal.wizard;

/**
 * Answers the current validation, or null when all is well.
 */
public interface IValidationSource {
    Validation validate();
}
