/*
 * Draws a diagram node as a header panel stacked above a body panel, and usually paints it through
 * an offscreen image cached per node. The constructor builds both panels and puts the node's body
 * component into the body. paint either draws straight into the given graphics or reuses the
 * cached image, which is keyed by size, device scale, selection state and icon. The image is
 * redrawn when the key changes or when a volatile image turns incompatible, is restored or loses
 * its contents. Both routes end in the same private painting method, which picks the colors and
 * fades nodes that are explicitly unselected.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.reference.SoftReference;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.Gray;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramNodeContainer extends CellRendererPanel {
  private final CellRendererPanel myHeader;
  private final CellRendererPanel myBody;
  private final DiagramNode myNode;
  private final DiagramBuilder myBuilder;

  /**
   * Held softly, so the image can be reclaimed under memory pressure, and paint then draws a new
   * one. myCacheKey records the key that this image was drawn for.
   */
  private SoftReference<Image> myCache;
  private CacheKey myCacheKey;

  public DiagramNodeContainer(DiagramNode node, DiagramBuilder builder, Point location) {
    myBuilder = builder;
    setLayout(new BorderLayout(0, 0));
    setFocusable(false);
    setBorder(JBUI.Borders.empty());
    setFont(myBuilder.getColorScheme().getFont(EditorFontType.PLAIN));
    myNode = node;

    myHeader = new DiagramNodeHeaderComponent(builder, node);

    myBody = new CellRendererPanel();
    myBody.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
    myBody.setBorder(JBUI.Borders.empty());
    DiagramNodeBodyComponent comp = new DiagramNodeBodyComponent(myNode, builder, location);
    myBody.add(comp);

    // A one-pixel bottom line separates the header from the body, with a different gray in print
    // mode.
    myHeader.setBorder(new CustomLineBorder(GraphViewUtil.isPrintMode() ? Gray._168: Gray._90, 0, 0, 1, 0));

    add(getHeader(), BorderLayout.NORTH);
    // The body holds the component added above, so it is placed in the center. Without that
    // component, the header alone would fill the node.
    if (getBody().getComponentCount() > 0) {
      add(getBody(), BorderLayout.CENTER);
    }
    for (JComponent c: UIUtil.uiTraverser(this).filter(JComponent.class)) {
      UIUtil.putClientProperty(c, IdeBackgroundUtil.NO_BACKGROUND, true);
    }
  }

  @NotNull
  public JPanel getHeader() {
    return myHeader;
  }

  @NotNull
  public JPanel getBody() {
    return myBody;
  }


  @Override
  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    // A zero-sized node has nothing to draw and would also give a zero-sized cache image.
    if (w <= 0 || h <= 0) return;

    Boolean selected = myNode.getUserData(DiagramNode.SELECTED_NODE_KEY);
    Rectangle visible = myBuilder.getView().getVisibleRect();
    // True when the node is at least as wide or as tall as the visible view. For example, with a
    // view of 800x600, a node of 900x100 gives true, and the node is painted directly instead of
    // into an image at least that large.
    boolean realSizeProblem = visible.width <= w || visible.height <= h;
    // Print and export output, printing graphics, nodes shown as a cell editor and oversized nodes
    // are all painted straight into g, without reading or updating the cache.
    if (GraphViewUtil.isPrintMode() || GraphViewUtil.isExportMode() || realSizeProblem || UIUtil.isPrinting(g) || getClientProperty("cell.editor") == Boolean.TRUE) {
      doPaint(g, selected);
      return;
    }

    Icon icon = myNode.getIcon();
    Graphics2D g2d = (Graphics2D)g;
    double scaleX = g2d.getTransform().getScaleX();
    double scaleY = g2d.getTransform().getScaleY();
    // as a cache key, use the (current physical) pixel size of the original picture
    CacheKey key = new CacheKey(w, h, scaleX, scaleY, selected, icon);
    int scaledWidth = key.widthScaled();
    int scaledHeight = key.heightScaled();
    // Rounding can reach zero at small zoom: a width of 1 at scale 0.3 rounds to 0.
    if (scaledWidth <= 0 || scaledHeight <= 0) return;

    // This is null before the first cached paint or after the soft reference is cleared.
    Image image = SoftReference.dereference(myCache);
    // A VolatileImage can lose its contents while it is being drawn, so the validate, draw and
    // blit steps repeat until contentsLost reports false.
    do {
      GraphicsConfiguration graphicsConfiguration = ((Graphics2D)g).getDeviceConfiguration();
      // -1 when the cached image is not a VolatileImage and needs no validation
      int status = image instanceof VolatileImage
                   ? ((VolatileImage)image).validate(graphicsConfiguration)
                   : -1;
      // An image that is incompatible with the current device is dropped, and the next check
      // creates a new one.
      if (status == VolatileImage.IMAGE_INCOMPATIBLE) {
        if (image != null) image.flush();
        image = null;
      }
      // A change in size, zoom, selection or icon makes the key unequal, so a new image is drawn
      // and stored with its key.
      if (image == null || !key.equals(myCacheKey)) {
        image = createImage(key, graphicsConfiguration);
        doPaint(image, key);
        myCache = new SoftReference<>(image);
        myCacheKey = key;
      }
      else if (status == VolatileImage.IMAGE_RESTORED) {
        // After a restore the surface still exists but its pixels are undefined, so it is redrawn
        // with the same key.
        doPaint(image, key);
      }

      // disable scaling on graphics but we draw at the current physical pixel size
      ((Graphics2D)g).scale(1/scaleX, 1/scaleY);
      // The scale was undone just before this, so the image lands pixel for pixel at physical
      // resolution. The scale is applied again afterwards, so g stays as the caller left it.
      UIUtil.drawImage(g, image, 0, 0, null);
      ((Graphics2D)g).scale(scaleX, scaleY);
    } while (image instanceof VolatileImage && ((VolatileImage)image).contentsLost());
  }

  /**
   * Tries an accelerated, opaque VolatileImage for the current device. If AWT refuses the
   * capabilities, it falls back to an opaque RGB BufferedImage of the same pixel size.
   */
  @NotNull
  private static Image createImage(CacheKey key, GraphicsConfiguration configuration) {
    Image image;
    int w = key.widthScaled();
    int h = key.heightScaled();
    try {
      image = configuration.createCompatibleVolatileImage(w, h, new ImageCapabilities(true), Transparency.OPAQUE);
    }
    catch (AWTException e) {
      image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    }
    return image;
  }

  /**
   * Double buffering is switched off while painting into the image, which is itself the buffer,
   * and is restored afterwards. Scaling by the key's scale maps the component's logical
   * coordinates onto the image's physical pixels.
   */
  private void doPaint(@NotNull Image image, @NotNull CacheKey key) {
    boolean wasDoubleBuffered = isDoubleBuffered();
    if (wasDoubleBuffered) setDoubleBuffered(false);
    Graphics2D g = (Graphics2D)image.getGraphics();
    g.scale(key.scaleX, key.scaleY);
    try {
      GraphicsUtil.setupAAPainting(g);
      GraphicsUtil.setupAntialiasing(g);
      doPaint(g, key.selected);
    } finally {
      g.dispose();
    }
    if (wasDoubleBuffered) setDoubleBuffered(true);
  }

  /**
   * The text color comes from the element's file status, or from the scheme default when there is
   * none. If it does not contrast with the header background, the current theme's default
   * foreground is used, but only when that one does contrast. In print mode the status color and
   * both backgrounds are skipped.
   */
  private void doPaint(@NotNull Graphics g, @Nullable Boolean selected) {
    boolean printMode = GraphViewUtil.isPrintMode();
    DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
    Object object = myNode.getIdentifyingElement();
    Color color = printMode ? null : DiagramUtils.getFileTabForeground(myBuilder, object);
    if (color == null) {
      color = myBuilder.getColorScheme().getDefaultForeground();
    }
    Color headerColor = printMode ? null : colorManager.getNodeHeaderBackground(myBuilder, myNode, object);
    if (headerColor != null) {
      if (!ColorUtil.areContrasting(headerColor, color)) {
        Color defaultColor = EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground();
        if (ColorUtil.areContrasting(headerColor, defaultColor)) {
          color = defaultColor;
        }
      }
    }
    Color bodyColor = printMode ? null : colorManager.getNodeBackground(myBuilder, myNode, object, false);

    myHeader.setForeground(color);
    myHeader.setForcedBackground(headerColor);
    myBody.setForcedBackground(bodyColor);

    // The font is set again on every paint, so a change to the scheme font shows up on the next
    // repaint.
    setFont(myBuilder.getColorScheme().getFont(EditorFontType.PLAIN));
    // Only an explicit FALSE fades the node; a missing value draws it fully opaque. The alpha is
    // 0.8 on a dark background and 0.4 on a light one, and it applies to everything super.paint
    // draws.
    if (Boolean.FALSE.equals(selected)) {
      Color bg = headerColor != null ? headerColor : myBuilder.getColorScheme().getDefaultBackground();
      boolean isDark = ColorUtil.isDark(bg);
      AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, isDark ? 0.8f : 0.4f);
      ((Graphics2D)g).setComposite(ac);
    }
    super.paint(g);
  }

  /**
   * Equality covers all six fields. Scales are compared exactly with Double.compare, so any change
   * in zoom gives a new image.
   */
  private static class CacheKey {
    final int width;
    final int height;
    final double scaleX;
    final double scaleY;
    final Boolean selected;
    final Icon icon;

    CacheKey(int width, int height, double scaleX, double scaleY, Boolean selected, Icon icon) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.width = width;
      this.height = height;
      this.selected = selected;
      this.icon = icon;
    }

    /**
     * Multiplies and rounds: a width of 101 at scale 1.25 gives round(126.25) = 126.
     */
    int widthScaled() {
      return (int)Math.round(width * scaleX);
    }

    int heightScaled() {
      return (int)Math.round(height * scaleY);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CacheKey cacheKey = (CacheKey)o;

      if (width != cacheKey.width) return false;
      if (height != cacheKey.height) return false;
      if (Double.compare(cacheKey.scaleX, scaleX) != 0) return false;
      if (Double.compare(cacheKey.scaleY, scaleY) != 0) return false;
      if (selected != null ? !selected.equals(cacheKey.selected) : cacheKey.selected != null) return false;
      //noinspection RedundantIfStatement
      if (icon != null ? !icon.equals(cacheKey.icon) : cacheKey.icon != null) return false;

      return true;
    }
  }
}
