package com.intellij.database.diff;

import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a diff as synchronized scrolling sees it: its scrolling, and the mapping between its lines and points.
 */
public interface DiffSupport {
  @NotNull ScrollingModel getScrollingModel();

  /**
   * Converts between points and line/column positions in this side's coordinates.
   */
  @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point point);

  @NotNull Point logicalPositionToXY(@NotNull LogicalPosition position);

  /**
   * Lines may differ in height, so the height is asked per line.
   */
  int getLineHeight(int line);

  /** The height above the first line that is not part of the scrolled lines (a header). */
  int getHeaderOffset();
}
