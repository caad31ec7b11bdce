// Stand-in for the host IDE's remote-SDK plug-in: the remote SDK form; here only how a language's plug-in gives it its messages.
package com.jetbrains.plugins.remotesdk.ui;

public final class CreateRemoteSdkForm {
  private CreateRemoteSdkForm() { }

  /** The messages of the language's plug-in. */
  public interface BundleAccessor {
    String message(String key, Object... params);

    String messageOrNull(String key, Object... params);
  }
}
