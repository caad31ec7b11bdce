package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.ui.CellRendererPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The header of a diagram node: the node's icon and its element's title, centred, in the scheme's
 * bold font. The header's foreground is the title's colour.
 */
public class DiagramNodeHeaderComponent extends CellRendererPanel {
  /**
   * Final, yet still null while the superclass constructor runs; setForeground may be called then.
   */
  private final JLabel myTitle;

  public DiagramNodeHeaderComponent(DiagramBuilder builder, DiagramNode node) {
    setLayout(new BorderLayout());
    String title = builder.getProvider().getElementManager().getElementTitle(node.getIdentifyingElement());
    // A null icon leaves the title alone in the centre.
    myTitle = new JLabel(title, node.getIcon(), SwingConstants.CENTER);
    myTitle.setFont(builder.getColorScheme().getFont(EditorFontType.BOLD));
    myTitle.setBorder(new EmptyBorder(2, 4, 2, 4));
    // Takes the foreground the panel already has.
    myTitle.setForeground(getForeground());
    add(myTitle, BorderLayout.CENTER);
  }

  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    // The look and feel sets a foreground while the panel is built, before the title exists.
    if (myTitle != null) myTitle.setForeground(fg);
  }
}
