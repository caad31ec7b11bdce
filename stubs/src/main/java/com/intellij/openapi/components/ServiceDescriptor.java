// Stand-in for the host IDE's platform: the bean of applicationService and projectService: serviceInterface (optional) and serviceImplementation.
package com.intellij.openapi.components;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;

public class ServiceDescriptor extends AbstractExtensionPointBean {
  public String serviceInterface;
  public String serviceImplementation;
  public String headlessImplementation;
  public boolean overrides;

  /** The class name the service is asked for by. */
  public String getInterface() { return serviceInterface != null && !serviceInterface.isEmpty() ? serviceInterface : serviceImplementation; }

  public String getImplementation() {
    // The headless class is always preferred here, where the platform uses it only when running
    // headless.
    return headlessImplementation != null && !headlessImplementation.isEmpty() ? headlessImplementation : serviceImplementation;
  }
}
