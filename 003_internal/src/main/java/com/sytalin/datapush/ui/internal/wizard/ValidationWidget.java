/*
 * Shows a small icon that reflects the latest result of an IValidationSource. An Error result
 * shows the stop icon, any other type shows the warning icon, and a null result shows nothing; the
 * validation message becomes the tooltip. Each update call asks the source again.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.ui.internal.Images;
import com.subx.general.ui.api.actions.IUpdatable;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Show the state of the data
 */
public class ValidationWidget extends JLabel
        implements IUpdatable {
    private static final Icon cWarningIcon = Images.instance().getIcon("warning.png"); //$NON-NLS-1$
    private static final Icon cErrorIcon = com.subx.general.ui.iapi.Images.instance().getIcon("stop.png"); //$NON-NLS-1$

    protected IValidationSource source;
    protected Validation validation;

    public ValidationWidget(IValidationSource source) {
        this.source = source;

        setBorder(new EmptyBorder(1, 1, 1, 1));
        // size to fit the largest icon to keep it from 'resizing'
        setPreferredSize(new Dimension(cErrorIcon.getIconWidth() + 2, cErrorIcon.getIconHeight() + 2));
    }

    public void update() {
        Validation newValidation = source.validate();

        // Objects.equals also handles null, so an unchanged result, including null followed by
        // null, leaves the icon and tooltip as they are.
        if (!Objects.equals(validation, newValidation)) {
            this.validation = newValidation;

            if (validation != null) {
                if (validation.getType() == Validation.Type.Error) {
                    setIcon(cErrorIcon);
                } else {
                    setIcon(cWarningIcon);
                }
                setToolTipText(validation.getMessage());
            } else {
                setIcon(null);
                setToolTipText(null);
            }
        }
    }
}
