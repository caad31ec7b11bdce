// Stand-in for the host IDE's platform: the application with its internal state.
package com.intellij.openapi.application.ex;

public final class ApplicationManagerEx {
  private ApplicationManagerEx() { }

  public static ApplicationEx getApplicationEx() {
    return () -> false;
  }

  /** The application's state for the IDE's own developers: this host never runs in internal mode. */
  public interface ApplicationEx {
    boolean isInternal();
  }
}
