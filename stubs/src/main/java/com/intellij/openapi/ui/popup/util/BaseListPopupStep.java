// Stand-in for the host IDE's platform: a list popup's step over a list of values (shown by their text and icon).
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.PopupStep;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class BaseListPopupStep<T> implements PopupStep<T> {
  private final String myTitle;
  private final List<T> myValues;
  private Runnable myFinalRunnable;

  public BaseListPopupStep(String title, List<? extends T> values) {
    myTitle = title;
    myValues = new ArrayList<>(values);
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  @Override
  public List<T> getValues() {
    return myValues;
  }

  public Icon getIconFor(T value) {
    return null;
  }

  @Override
  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public PopupStep onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  /** Ends the popup; the runnable runs once it closed. */
  public PopupStep doFinalStep(Runnable runnable) {
    myFinalRunnable = runnable;
    return FINAL_CHOICE;
  }

  @Override
  public Runnable getFinalRunnable() {
    return myFinalRunnable;
  }
}
