// Stand-in for the host IDE's platform: a step of a list popup: its values and what choosing one does (the final step runs the popup's work).
package com.intellij.openapi.ui.popup;

import java.util.List;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  String getTitle();

  List<T> getValues();

  String getTextFor(T value);

  /** The next step, or FINAL_CHOICE. */
  PopupStep onChosen(T selectedValue, boolean finalChoice);

  /** The work to run once the popup closed on a final choice, or null. */
  Runnable getFinalRunnable();
}
