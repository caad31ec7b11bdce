// Stand-in for the host IDE's platform: the built-in web server's settings: whether requests without the IDE's token are served
// (yes here: the server listens on the loopback address only).
package org.jetbrains.builtInWebServer;

public final class BuiltInServerOptions {
  private static final BuiltInServerOptions ourInstance = new BuiltInServerOptions();

  public boolean allowUnsignedRequests = true;

  public static BuiltInServerOptions getInstance() { return ourInstance; }
}
