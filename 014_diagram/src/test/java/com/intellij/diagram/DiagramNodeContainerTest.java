package com.intellij.diagram;

import backend.start.Start;
import com.intellij.diagram.DiagramTestSupport.TestBuilder;
import com.intellij.diagram.DiagramTestSupport.TestNode;
import com.intellij.diagram.components.DiagramNodeContainer;
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.Gray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiagramNodeContainerTest {
  @Test
  void paintsHeaderAboveBodyFadesUnselectedAndCachesTheImage(@TempDir Path dir) {
    Project project = Start.boot(dir);
    LightVirtualFile file = new LightVirtualFile("Foo.txt");
    FileStatusManager.getInstance(project).setStatus(file, FileStatus.MODIFIED);
    Color tab = new Color(200, 220, 255);
    LightVirtualFile greyFile = new LightVirtualFile("Grey.txt");
    FileStatusManager.getInstance(project).setStatus(greyFile, FileStatus.MODIFIED);
    // An array so the lambda can count; every count is one real paint of a header, so a cache hit
    // leaves it unchanged.
    int[] colourings = {0};
    EditorTabColorProvider tabColors = (p, f) -> {
      colourings[0]++;
      return f == file ? tab : f == greyFile ? Color.GRAY : null;
    };
    // Unregistered in finally so the provider cannot leak into later tests.
    EditorTabColorProvider.EP_NAME.getPoint().registerExtension(tabColors);
    try {
      TestBuilder builder = new TestBuilder(project);
      TestNode node = new TestNode(file);
      builder.add(node);
      node.putUserData(DiagramNode.SELECTED_NODE_KEY, true);
      DiagramNodeContainer container = new DiagramNodeContainer(node, builder, new Point());
      layOut(container, 0, 0);
      assertTrue(container.getHeader().getHeight() > 0 && container.getBody().getHeight() > 0);
      assertEquals(container.getHeader().getHeight(), container.getBody().getY());

      // header in the file's tab colour with the file status as text colour, over a dark rule;
      // body in the scheme's background
      BufferedImage selected = paint(container, 1);
      // Near the right edge, clear of the centred title and icon.
      int x = container.getWidth() - 2;
      int bodyY = container.getBody().getY() + container.getBody().getHeight() / 2;
      assertEquals(tab.getRGB(), selected.getRGB(x, 1));
      // The header's last row is the dark rule.
      assertEquals(Gray._90.getRGB(), selected.getRGB(x, container.getHeader().getHeight() - 1));
      assertEquals(Color.WHITE.getRGB(), selected.getRGB(x, bodyY));
      assertEquals(FileStatus.MODIFIED.getColor(), ((JLabel)container.getHeader().getComponent(0)).getForeground());

      // unselected: the node, then its header, are painted at 0.4 alpha (the header is light) over
      // the black of a fresh image
      node.putUserData(DiagramNode.SELECTED_NODE_KEY, false);
      Color faded = new Color(paint(container, 1).getRGB(x, 1));
      for (int[] channel : new int[][]{{tab.getRed(), faded.getRed()}, {tab.getBlue(), faded.getBlue()}}) {
        // With alpha 0.4 over black, each channel is at least 0.4 of the tab's; the header's
        // second pass adds at most 0.6 × 0.4 × 255 = 61.2. Red 200 must land in (80, 142.2].
        assertTrue(channel[1] > 0.4 * channel[0] && channel[1] <= 0.4 * channel[0] + 0.6 * 0.4 * 255 + 1, faded.toString());
      }
      // The selected paint and the unselected one each coloured once.
      assertEquals(2, colourings[0]);

      // the same key paints from the cached image; a new width, height, scale or icon paints again
      paint(container, 1);
      assertEquals(2, colourings[0]);
      layOut(container, 10, 0);
      paint(container, 1);
      layOut(container, 10, 10);
      paint(container, 1);
      paint(container, 2);
      node.icon = new ImageIcon();
      paint(container, 2);
      // A new width, height, scale and icon each painted once more: 2 + 4 = 6.
      assertEquals(6, colourings[0]);
      // a node as large as the visible view is painted directly, every time
      builder.getView().getJComponent().setSize(container.getWidth(), 1000);
      paint(container, 2);
      paint(container, 2);
      assertEquals(8, colourings[0]);

      // a header colour that hardly contrasts with the status colour takes the scheme's text colour
      DiagramNodeContainer grey = new DiagramNodeContainer(new TestNode(greyFile), builder, new Point());
      layOut(grey, 0, 0);
      paint(grey, 1);
      // Grey against the MODIFIED colour fails the contrast check, so the title takes the scheme's
      // text colour, black.
      assertEquals(Color.BLACK, grey.getHeader().getForeground());
    }
    finally {
      EditorTabColorProvider.EP_NAME.getPoint().unregisterExtension(tabColors);
    }
  }

  /** Gives the container its preferred size (plus extra) and lays out the tree, as a showing parent would. */
  private static void layOut(Container container, int extraWidth, int extraHeight) {
    container.setSize(container.getPreferredSize().width + extraWidth, container.getPreferredSize().height + extraHeight);
    doLayout(container);
  }

  /**
   * Nothing is showing, so each container of the tree is laid out by hand.
   */
  private static void doLayout(Component c) {
    if (!(c instanceof Container)) return;
    ((Container)c).doLayout();
    for (Component child : ((Container)c).getComponents()) doLayout(child);
  }

  private static BufferedImage paint(Component c, int scale) {
    // A fresh TYPE_INT_RGB image is all black, which the fade bounds rely on. Its size is the
    // component's times the scale.
    BufferedImage image = new BufferedImage(c.getWidth() * scale, c.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // The component paints in its own coordinates; the scale only multiplies pixels.
    g.scale(scale, scale);
    try {
      c.paint(g);
    }
    finally {
      g.dispose();
    }
    return image;
  }
}
