/* Stand-in for the WPS Office service API (not the real library; the real one is served by the installed WPS app):
 * the service handle; with no WPS app on the device asInterface gives null. */
package cn.wps.moffice.service;

import android.os.IBinder;

public interface OfficeService {

    abstract class Stub {
        public static OfficeService asInterface(IBinder binder) {
            return binder instanceof OfficeService ? (OfficeService) binder : null;
        }
    }
}
