// Stand-in for the host IDE's platform: which dialogs may be open while queued work runs (no dialog is ever open here).
package com.intellij.openapi.application;

public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private ModalityState() { }

  /** The state of the dialogs open now. */
  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    // Unlike the host, any() here is NON_MODAL itself.
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  /** The state of the dialogs the component is shown in. */
  public static ModalityState stateForComponent(java.awt.Component component) {
    return NON_MODAL;
  }
}
