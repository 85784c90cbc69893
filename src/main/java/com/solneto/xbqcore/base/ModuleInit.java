/*
 * Contract for a module to run its own setup with a Context.
 */
package com.solneto.xbqcore.base;

import android.content.Context;

public interface ModuleInit {
    void onCreate(Context context);
}
