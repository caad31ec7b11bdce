// Stand-in for the host IDE's platform: access to application and project services.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

public final class ServiceManager {
  private ServiceManager() { }

  public static <T> T getService(Class<T> serviceClass) { return ApplicationManager.getApplication().getService(serviceClass); }

  /** The project's service of the class. */
  public static <T> T getService(com.intellij.openapi.project.Project project, Class<T> serviceClass) { return project.getService(serviceClass); }
}
