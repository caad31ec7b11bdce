package com.intellij.database.model.basic;

import com.intellij.database.script.CompositeText;

import org.jetbrains.annotations.Nullable;

public interface BasicModSourceAware extends BasicSourceAware, BasicModElement {
  /**
   * Keeps the text in the model's text storage and its length in the element.
   */
  default void setSourceText(@Nullable CompositeText text) {
    BasicModModel model = getModel();
    if (model != null) model.getTextStorage().save(this, text);
    // A null text records length 0; otherwise the length is counted in chars of the text string.
    setSourceTextLength(text == null ? 0 : text.getText().length());
  }

  default void setSourceTextLength(int sourceTextLength) {}

  default void setInvalid(boolean invalid) {}
}
