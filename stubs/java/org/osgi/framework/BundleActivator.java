// Stand-in for the host's OSGi bundle framework: org.osgi.framework.BundleActivator, which the
// host calls to start and stop a plug-in bundle. Interface only; the host app implements it.
package org.osgi.framework;

public interface BundleActivator {
    void start(BundleContext context) throws Exception;

    void stop(BundleContext context) throws Exception;
}
