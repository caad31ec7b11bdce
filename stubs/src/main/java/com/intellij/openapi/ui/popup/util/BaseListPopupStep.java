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

  private List<? extends Icon> myIcons;
  private int myDefaultOptionIndex = -1;

  public BaseListPopupStep(String title, List<? extends T> values) {
    myTitle = title;
    myValues = new ArrayList<>(values);
  }

  /** The values, each with its icon (by position). */
  public BaseListPopupStep(String title, List<? extends T> values, List<? extends Icon> icons) {
    this(title, values);
    myIcons = icons;
  }

  public boolean isSpeedSearchEnabled() {
    return false;
  }

  /** The value selected when the popup opens (-1: none). */
  public int getDefaultOptionIndex() {
    return myDefaultOptionIndex;
  }

  public void setDefaultOptionIndex(int index) {
    myDefaultOptionIndex = index;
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
    int index = myIcons == null ? -1 : myValues.indexOf(value);
    return index < 0 || index >= myIcons.size() ? null : myIcons.get(index);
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
