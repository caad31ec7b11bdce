// Stand-in for the host IDE's platform: the application: services, components, and how tasks run (here all on the calling thread
// or a plain pool; read and write access need no lock).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  boolean isUnitTestMode();
  boolean isHeadlessEnvironment();
  boolean isCommandLine();
  boolean isDispatchThread();
  boolean isInternal();
  void invokeLater(Runnable runnable);
  void invokeAndWait(Runnable runnable);
  void runReadAction(Runnable action);
  <T> T runReadAction(Computable<T> computation);
  void runWriteAction(Runnable action);
  <T> T runWriteAction(Computable<T> computation);
  Future<?> executeOnPooledThread(Runnable action);
  default boolean isReadAccessAllowed() { return true; }
  default boolean isWriteAccessAllowed() { return true; }
  default void assertReadAccessAllowed() { }
  default void assertWriteAccessAllowed() { }
  default void assertIsDispatchThread() { }
}
