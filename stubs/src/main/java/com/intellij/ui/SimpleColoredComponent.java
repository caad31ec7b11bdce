// Stand-in for the host IDE's platform: a component showing an icon and pieces of text, each in its own style and colour.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;

public class SimpleColoredComponent extends JComponent {
  private static final int ICON_GAP = 2;
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private Icon myIcon;
  /** Where the text after the padding starts (pixels from the left), or -1. */
  private int myPaddingAt = -1;
  private int myPaddingFragment = -1;

  public SimpleColoredComponent() {
    setOpaque(true);
  }

  public void append(String fragment) { append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES); }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
    revalidate();
    repaint();
  }

  /** The text appended after this starts at the padding (pixels from the left); the alignment is not modelled. */
  public void appendTextPadding(int padding, int alignment) {
    myPaddingAt = padding;
    myPaddingFragment = myFragments.size();
  }

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myIcon = null;
    myPaddingAt = -1;
    myPaddingFragment = -1;
    repaint();
  }

  public Icon getIcon() { return myIcon; }

  /** The padding around the text and icon. */
  public void setIpad(java.awt.Insets ipad) { setBorder(javax.swing.BorderFactory.createEmptyBorder(ipad.top, ipad.left, ipad.bottom, ipad.right)); }

  public void setMyBorder(javax.swing.border.Border border) { setBorder(border); }

  public void setIcon(Icon icon) { myIcon = icon; }

  /** The text of all the pieces. */
  @Override
  public String toString() { return String.join("", myFragments); }

  /** The pieces of text, in order. */
  public List<String> getFragments() { return new ArrayList<>(myFragments); }

  private Font fontOf(SimpleTextAttributes attributes) {
    Font font = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
    return font.deriveFont(attributes.getFontStyle());
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    int width = myIcon == null ? 0 : myIcon.getIconWidth() + ICON_GAP;
    int height = myIcon == null ? 0 : myIcon.getIconHeight();
    for (int i = 0; i < myFragments.size(); i++) {
      if (i == myPaddingFragment) width = Math.max(width, myPaddingAt);
      FontMetrics metrics = getFontMetrics(fontOf(myAttributes.get(i)));
      width += metrics.stringWidth(myFragments.get(i));
      height = Math.max(height, metrics.getHeight());
    }
    if (myFragments.isEmpty()) height = Math.max(height, getFontMetrics(fontOf(SimpleTextAttributes.REGULAR_ATTRIBUTES)).getHeight());
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    int x = insets.left;
    if (myIcon != null) {
      myIcon.paintIcon(this, g, x, insets.top + (getHeight() - insets.top - insets.bottom - myIcon.getIconHeight()) / 2);
      x += myIcon.getIconWidth() + ICON_GAP;
    }
    for (int i = 0; i < myFragments.size(); i++) {
      if (i == myPaddingFragment) x = Math.max(x, myPaddingAt);
      SimpleTextAttributes attributes = myAttributes.get(i);
      Font font = fontOf(attributes);
      FontMetrics metrics = getFontMetrics(font);
      g.setFont(font);
      Color color = attributes.getFgColor();
      g.setColor(color != null ? color : getForeground() != null ? getForeground() : Color.BLACK);
      int baseline = insets.top + (getHeight() - insets.top - insets.bottom - metrics.getHeight()) / 2 + metrics.getAscent();
      g.drawString(myFragments.get(i), x, baseline);
      x += metrics.stringWidth(myFragments.get(i));
    }
  }
}
