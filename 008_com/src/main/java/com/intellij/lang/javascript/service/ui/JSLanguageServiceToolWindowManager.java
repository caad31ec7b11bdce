package com.intellij.lang.javascript.service.ui;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a language service's tool window shows: the errors last logged and the progress text.
 */
public class JSLanguageServiceToolWindowManager {
  private volatile List<JSAnnotationError> myErrors = new ArrayList<>();
  private volatile String myProgressText;
  private volatile String myName;
  private volatile Condition<Object> myInitCondition;

  public void logCurrentErrors(@NotNull List<? extends JSAnnotationError> errors, boolean activate) {
    // Copied so that later changes to the caller's list do not reach here. The field is replaced
    // whole, so readers see either the old list or the new one.
    myErrors = new ArrayList<>(errors);
  }

  public void logCurrentErrors(@NotNull JSAnnotationError error, boolean activate) {
    // A one-element list that cannot be changed.
    myErrors = List.of(error);
  }

  /** Sets up the tool window once it is wanted: when the condition holds at that time. */
  public void lazyInit(@NotNull Condition<Object> shouldInit) {
    // Only stored here; the condition is not checked at this point.
    myInitCondition = shouldInit;
  }

  /** The name shown on the tool window (the service's version). */
  public void setName(@Nullable String name) {
    myName = name;
  }

  public void setProgressText(@Nullable String text) {
    myProgressText = text;
  }
}
