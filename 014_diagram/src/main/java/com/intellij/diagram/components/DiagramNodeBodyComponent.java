package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.SimpleColoredText;

import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * The body of a diagram node: one row per item the element manager lists for the node's element,
 * named by the manager. It is transparent, so the node's body background shows through.
 */
public class DiagramNodeBodyComponent extends CellRendererPanel {
  /**
   * @param location the node's place in the view; the rows do not depend on it
   */
  public DiagramNodeBodyComponent(DiagramNode node, DiagramBuilder builder, Point location) {
    // Transparent so the body background painted under it shows through.
    setOpaque(false);
    // Rows stack from the top with no gaps, each stretched to the body's width.
    setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
    DiagramElementManager manager = builder.getProvider().getElementManager();
    // No items leaves the body without rows.
    for (Object item : manager.getNodeItems(node.getIdentifyingElement())) {
      // A null name still takes a row, so rows line up with items.
      SimpleColoredText name = manager.getItemName(item, builder.getPresentation());
      JLabel row = new JLabel(name == null ? "" : name.toString());
      // 1 pixel above and below, 4 at each side.
      row.setBorder(new EmptyBorder(1, 4, 1, 4));
      add(row);
    }
  }
}
