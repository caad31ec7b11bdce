// Stand-in for the host IDE's platform: the application: services and components, its message bus, the event dispatch
// thread, write actions and the pool of background threads.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  /** Runs the action holding write access (on the event dispatch thread, as the host requires). */
  void runWriteAction(Runnable action);

  /** Runs the action holding read access. */
  default void runReadAction(Runnable action) { action.run(); }

  /** Computes holding read access and gives the result. */
  default <T> T runReadAction(com.intellij.openapi.util.Computable<T> computation) {
    Object[] result = new Object[1];
    runReadAction((Runnable)() -> result[0] = computation.compute());
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** The host runs in its makers' internal mode (never here). */
  default boolean isInternal() { return false; }

  boolean isDispatchThread();

  /** Throws unless called on the event dispatch thread. */
  void assertIsDispatchThread();

  /** Throws unless called inside a write action. */
  void assertWriteAccessAllowed();

  /** Throws unless reading is allowed: in this host every thread may read the model. */
  default void assertReadAccessAllowed() { }

  void invokeLater(Runnable runnable);

  /** Runs the runnable later on the event dispatch thread once the dialogs the state names are closed (this host shows none). */
  default void invokeLater(Runnable runnable, ModalityState state) { invokeLater(runnable); }

  /** Runs it later on the event thread unless the condition holds by then (e.g. the project was disposed). */
  default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(() -> { if (!expired.value(null)) runnable.run(); });
  }

  /** Both: later on the event thread once the state's dialogs are closed, unless the condition holds by then. */
  default void invokeLater(Runnable runnable, ModalityState state, com.intellij.openapi.util.Condition<?> expired) {
    // The state is dropped here, though the host waits for the dialogs it names.
    invokeLater(runnable, expired);
  }

  /** The state of the dialogs the component is shown in. */
  default ModalityState getModalityStateForComponent(java.awt.Component component) { return ModalityState.NON_MODAL; }

  /** Runs the runnable on the event dispatch thread and waits for it. */
  default void invokeAndWait(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    }
  }

  Future<?> executeOnPooledThread(Runnable action);

  /** Whether tests run the application (then work queued for later runs at once). */
  default boolean isUnitTestMode() { return Boolean.getBoolean("idea.is.unit.test"); }

  /** Whether this is an early-access build (it is not). */
  default boolean isEAP() { return false; }

  default boolean isHeadlessEnvironment() { return java.awt.GraphicsEnvironment.isHeadless(); }

  /** Reading is always allowed here (no read-write lock). */
  default boolean isReadAccessAllowed() { return true; }
}
