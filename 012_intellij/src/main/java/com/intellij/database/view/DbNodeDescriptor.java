package com.intellij.database.view;

import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.NotNull;

/**
 * The presentation of the database view's nodes: what the descriptions after a node's name are written in.
 */
public final class DbNodeDescriptor {
  /**
   * Only static members; never instantiated.
   */
  private DbNodeDescriptor() {
  }

  /**
   * The grey of the text after a node's name.
   */
  public static @NotNull SimpleTextAttributes getGrayAttrs() {
    return SimpleTextAttributes.GRAY_ATTRIBUTES;
  }
}
