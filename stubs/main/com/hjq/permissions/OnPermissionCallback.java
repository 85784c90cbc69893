// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called with the granted ones; all is true when every asked permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the refused ones; never is true when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
