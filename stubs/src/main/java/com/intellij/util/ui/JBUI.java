// Stand-in for the host IDE's platform: scaled UI sizes and borders, with only the members the parts call.
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class JBUI {
  private JBUI() {
  }

  public static java.awt.Insets insets(int all) { return new java.awt.Insets(all, all, all, all); }

  public static java.awt.Insets insetsRight(int right) { return new JBInsets(0, 0, 0, right); }

  public static java.awt.Insets insets(int top, int left, int bottom, int right) { return new JBInsets(top, left, bottom, right); }

  public static java.awt.Insets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

  /** The scale of a font of the size against the default font size (12). */
  public static float getFontScale(float fontSize) { return fontSize / 12f; }
  /** The size scaled for the screen (this host: unscaled). */
  public static int scale(int size) { return size; }

  /** The scale of what is painted (1 here). */
  public static final class ScaleContext {
    public static ScaleContext create() { return new ScaleContext(); }

    public double getScale() { return 1; }
  }

  public static final class Panels {
    private Panels() {
    }

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel() {
      return new com.intellij.util.ui.components.BorderLayoutPanel();
    }
  }

  public static final class Borders {
    private Borders() {
    }

    /** A line of the colour, of the given width on each side. */
    public static Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }

    public static Border empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }
    public static Border empty(int offsets) {
      return new EmptyBorder(offsets, offsets, offsets, offsets);
    }
    public static Border empty(int topAndBottom, int leftAndRight) {
      return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }
    public static Border emptyTop(int offset) {
      return new EmptyBorder(offset, 0, 0, 0);
    }
    public static Border empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(top, left, bottom, right);
    }
  }
}
