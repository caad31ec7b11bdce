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

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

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
    int[] colourings = {0};
    EditorTabColorProvider tabColors = (p, f) -> {
      colourings[0]++;
      return f == file ? tab : null;
    };
    EditorTabColorProvider.EP_NAME.getPoint().registerExtension(tabColors);
    try {
      TestBuilder builder = new TestBuilder(project);
      TestNode node = new TestNode(file);
      builder.add(node);
      node.putUserData(DiagramNode.SELECTED_NODE_KEY, true);
      DiagramNodeContainer container = new DiagramNodeContainer(node, builder, new Point());
      layOut(container, 0);
      assertTrue(container.getHeader().getHeight() > 0 && container.getBody().getHeight() > 0);
      assertEquals(container.getHeader().getHeight(), container.getBody().getY());

      // header in the file's tab colour with the file status as text colour, body in the scheme's background
      BufferedImage selected = paint(container);
      int x = container.getWidth() - 2;
      int bodyY = container.getBody().getY() + container.getBody().getHeight() / 2;
      assertEquals(tab.getRGB(), selected.getRGB(x, 1));
      assertEquals(Color.WHITE.getRGB(), selected.getRGB(x, bodyY));
      assertEquals(FileStatus.MODIFIED.getColor(), container.getHeader().getForeground());

      // unselected: the node is painted translucent over the black of a fresh image, so darker
      node.putUserData(DiagramNode.SELECTED_NODE_KEY, false);
      Color faded = new Color(paint(container).getRGB(x, 1));
      assertTrue(faded.getRed() < tab.getRed() && faded.getGreen() < tab.getGreen() && faded.getBlue() < tab.getBlue());
      assertEquals(2, colourings[0]);

      // the same key paints from the cached image; a new size paints again
      paint(container);
      assertEquals(2, colourings[0]);
      layOut(container, 10);
      paint(container);
      assertEquals(3, colourings[0]);
    }
    finally {
      EditorTabColorProvider.EP_NAME.getPoint().unregisterExtension(tabColors);
    }
  }

  /** Gives the container its preferred size (plus extra width) and lays out the tree, as a showing parent would. */
  private static void layOut(Container container, int extraWidth) {
    container.setSize(container.getPreferredSize().width + extraWidth, container.getPreferredSize().height);
    doLayout(container);
  }

  private static void doLayout(Component c) {
    if (!(c instanceof Container)) return;
    ((Container)c).doLayout();
    for (Component child : ((Container)c).getComponents()) doLayout(child);
  }

  private static BufferedImage paint(Component c) {
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    try {
      c.paint(g);
    }
    finally {
      g.dispose();
    }
    return image;
  }
}
