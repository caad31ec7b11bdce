// Stand-in for the host IDE's platform: Swing helpers, with only the members the parts call.
package com.intellij.util.ui;

import com.intellij.openapi.util.Key;
import com.intellij.util.containers.JBIterable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintGraphics;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterGraphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class UIUtil {
  private UIUtil() {
  }

  /** Runs on the event dispatch thread: now when called there, else later. */
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (java.awt.EventQueue.isDispatchThread()) runnable.run(); else java.awt.EventQueue.invokeLater(runnable);
  }

  /** Runs the runnable on the event dispatch thread and waits for it (at once when on it). */
  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(runnable);
  }

  public static java.awt.Color getActiveTextColor() { return java.awt.Color.BLACK; }

  public static java.awt.Color getLabelForeground() { return java.awt.Color.BLACK; }

  public static java.awt.Font getLabelFont() {
    java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
    return font != null ? font : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
  }

  /** A style element giving the HTML's body the font and colour (and links the link colour). */
  public static String getCssFontDeclaration(java.awt.Font font, java.awt.Color fgColor, java.awt.Color linkColor, String liImg) {
    StringBuilder css = new StringBuilder("<style>body, div, td, p {");
    if (font != null) css.append("font-family: ").append(font.getFamily()).append("; font-size: ").append(font.getSize()).append("pt;");
    if (fgColor != null) css.append(" color: #").append(com.intellij.ui.ColorUtil.toHex(fgColor)).append(';');
    css.append('}');
    if (linkColor != null) css.append(" a {color: #").append(com.intellij.ui.ColorUtil.toHex(linkColor)).append(";}");
    if (liImg != null) css.append(" ul {list-style-image: url('").append(liImg).append("');}");
    return css.append("</style>").toString();
  }

  public static java.awt.Color getLabelDisabledForeground() { return java.awt.Color.GRAY; }

  /** Whether the dark theme is on (this host paints the light one). */
  public static boolean isUnderDarcula() { return false; }

  public enum FontSize { NORMAL, SMALL, MINI }

  /** The font of the size, from the base font. */
  public static java.awt.Font getFont(FontSize size, java.awt.Font base) {
    if (base == null) base = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    return size == FontSize.NORMAL ? base : base.deriveFont(base.getSize2D() - (size == FontSize.SMALL ? 2 : 4));
  }

  public static int getListCellHPadding() { return 7; }

  /** The text without the mnemonic's ampersand ("&&" stays one "&"). */
  public static String replaceMnemonicAmpersand(String value) {
    return value == null ? null : value.replace("&&", "\u0000").replace("&", "").replace('\u0000', '&');
  }

  public static java.awt.Color getListBackground() { return java.awt.Color.WHITE; }

  public static java.awt.Color getInactiveTextColor() { return java.awt.Color.GRAY; }

  public static java.awt.Color getToolbarBackground() { return new java.awt.Color(0xF2F2F2); }

  public static JBIterable<Component> uiTraverser(Component root) {
    List<Component> result = new ArrayList<>();
    collect(root, result);
    return JBIterable.from(result);
  }

  private static void collect(Component c, List<Component> result) {
    result.add(c);
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        collect(child, result);
      }
    }
  }

  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }

  /** Whether the look is the default one of macOS (never here). */
  public static boolean isUnderDefaultMacTheme() { return false; }

  public static boolean isPrinting(Graphics g) {
    return g instanceof PrintGraphics || g instanceof PrinterGraphics;
  }

  public static void drawImage(Graphics g, Image image, int x, int y, ImageObserver observer) {
    g.drawImage(image, x, y, observer);
  }

  /** Enables or disables the component and, when recursively, every component below it. */
  public static void setEnabled(Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) setEnabled(child, enabled, true);
    }
  }

  /** The icon of a warning balloon (a blank placeholder of 16x16). */
  public static javax.swing.Icon getBalloonWarningIcon() { return EmptyIcon.create(16); }

  public static javax.swing.Icon getBalloonErrorIcon() { return EmptyIcon.create(16); }

  public static javax.swing.Icon getBalloonInformationIcon() { return EmptyIcon.create(16); }

  /** A tree's expand (or collapse) handle. */
  public static javax.swing.Icon getTreeNodeIcon(boolean expanded, boolean selected, boolean focused) { return EmptyIcon.create(9); }

  public static java.awt.image.BufferedImage createImage(JBUI.ScaleContext context, int width, int height, int type,
                                                         com.intellij.ui.paint.PaintUtil.RoundingMode roundingMode) {
    return createImage(context, (double)width, (double)height, type, roundingMode);
  }

  /** An image of the size (the scale context's scale: none here). */
  public static java.awt.image.BufferedImage createImage(JBUI.ScaleContext context, double width, double height, int type,
                                                         com.intellij.ui.paint.PaintUtil.RoundingMode roundingMode) {
    return new java.awt.image.BufferedImage(Math.max(1, (int)Math.floor(width)), Math.max(1, (int)Math.floor(height)), type);
  }

  /** Computes on the event dispatch thread (at once when already there) and gives the result. */
  public static <T> T invokeAndWaitIfNeeded(com.intellij.openapi.util.Computable<T> computable) {
    Object[] result = new Object[1];
    invokeAndWaitIfNeeded((Runnable)() -> result[0] = computable.compute());
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** The component's direct children. */
  public static JBIterable<Component> uiChildren(Component component) {
    return component instanceof java.awt.Container ? JBIterable.of(((java.awt.Container)component).getComponents()) : JBIterable.empty();
  }

  /** Takes the border off a scroll pane. */
  public static void removeScrollBorder(Component c) {
    if (c instanceof javax.swing.JScrollPane) ((javax.swing.JScrollPane)c).setBorder(null);
  }

  public static javax.swing.text.html.HTMLEditorKit getHTMLEditorKit() { return new javax.swing.text.html.HTMLEditorKit(); }

  public static java.awt.Color getPanelBackground() { return new java.awt.Color(0xF2F2F2); }

  public static java.awt.Color getInactiveTextFieldBackgroundColor() { return new java.awt.Color(0xF2F2F2); }

  public static boolean isAncestor(Component ancestor, Component c) {
    return ancestor != null && c != null && (ancestor == c || javax.swing.SwingUtilities.isDescendingFrom(c, ancestor));
  }
}
