// Stand-in for XXPermissions' OnPermission (com.hjq.permissions): the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all permissions granted; all is true when every requested one is. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions denied; quick is true when the system refused without asking. */
    void noPermission(List<String> denied, boolean quick);
}
