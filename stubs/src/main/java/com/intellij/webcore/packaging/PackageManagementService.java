// Stand-in for the host IDE's platform: the package management service of an interpreter (its listener and error).
package com.intellij.webcore.packaging;

import org.jetbrains.annotations.Nullable;

public abstract class PackageManagementService {
  /** Told when an install or removal of a package starts and ends. */
  public interface Listener {
    void operationStarted(String packageName);

    void operationFinished(String packageName, @Nullable ErrorDescription errorDescription);
  }

  /** What went wrong in an operation. */
  public static class ErrorDescription {
    private final String myMessage;

    public ErrorDescription(String message) {
      myMessage = message;
    }

    public String getMessage() {
      return myMessage;
    }
  }
}
