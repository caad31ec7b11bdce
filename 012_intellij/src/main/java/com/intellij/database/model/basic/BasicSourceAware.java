package com.intellij.database.model.basic;

import com.intellij.database.script.CompositeText;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a source text (routine, view, trigger).
 */
public interface BasicSourceAware extends BasicElement {
  /**
   * The source text, kept in the model's text storage.
   */
  default @Nullable CompositeText getSourceText() {
    BasicModel model = getModel();
    // Null when the element has no model; otherwise it is whatever the text storage returns.
    return model == null ? null : model.getTextStorage().load(this);
  }

  /**
   * The default 0 is also what setSourceText records for a null text.
   */
  default int getSourceTextLength() {
    return 0;
  }

  /**
   * Whether the database reports the object as not valid (it failed to compile).
   */
  default boolean isInvalid() {
    return false;
  }
}
