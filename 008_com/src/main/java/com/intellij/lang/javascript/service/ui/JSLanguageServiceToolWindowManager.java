package com.intellij.lang.javascript.service.ui;

import com.intellij.lang.javascript.integration.JSAnnotationError;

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

  public void logCurrentErrors(@NotNull List<? extends JSAnnotationError> errors, boolean activate) {
    myErrors = new ArrayList<>(errors);
  }

  public void logCurrentErrors(@NotNull JSAnnotationError error, boolean activate) {
    myErrors = List.of(error);
  }

  public void setProgressText(@Nullable String text) {
    myProgressText = text;
  }
}
