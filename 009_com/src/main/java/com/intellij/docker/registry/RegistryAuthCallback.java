package com.intellij.docker.registry;

/**
 * Told whether signing in to a registry succeeded.
 */
public interface RegistryAuthCallback {
  void succeeded();

  /**
   * Called when signing in fails, with the reason as text.
   */
  void errorOccurred(String message);
}
