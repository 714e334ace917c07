// Stand-in for the host's OSGi bundle framework: org.osgi.framework.BundleContext as the host
// gives it, whose getBundleContext() is the host's Android Context. Interface only; the host app
// implements it.
package org.osgi.framework;

import android.content.Context;

public interface BundleContext {
    /**
     * Not in standard OSGi, whose BundleContext has getBundle instead.
     */
    Context getBundleContext();
}
