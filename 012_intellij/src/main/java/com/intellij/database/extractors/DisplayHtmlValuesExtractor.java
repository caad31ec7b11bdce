package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

/**
 * An HTML table for showing values, drawn with the given border color.
 */
public class DisplayHtmlValuesExtractor extends HtmlValuesExtractor {
  private final Color myColor;

  public DisplayHtmlValuesExtractor(@Nullable Color color, @NotNull ObjectFormatter formatter) {
    super(formatter);
    myColor = color;
  }

  @NotNull
  @Override
  protected String tableStart() {
    if (myColor == null) return super.tableStart();
    // The mask drops the alpha byte and leaves six hex digits. For example, opaque red 0xFFFF0000
    // gives #ff0000.
    return String.format("<table style=\"border: 1px solid #%06x\">\n", myColor.getRGB() & 0xFFFFFF);
  }
}
