/*
 * Decides whether data push may be used: it counts as licensed whenever the running application is
 * not the viewer application, and assertLicensed turns a failed check into a RuntimeException
 * quoting the license manager's status.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.license.QLicenseManager;

public class DataPushLicensee {

    public static void assertLicensed() {
        if (!isLicensed()) {
            throw new RuntimeException("DataPush is not licensed: " + getLicenseManager().licenseStatus()); //$NON-NLS-1$
        }
    }

    /**
     * @return the license manager
     */
    public static QLicenseManager getLicenseManager() {
        return QInternalModelDocumentApplication.cFactory.getInstance().getLicenseManager();

    }

    public static boolean isLicensed() {
        return !QInternalModelDocumentApplication.cFactory.getInstance().isViewerApplication();
    }

    private DataPushLicensee() {
        // no instances.
    }
}
