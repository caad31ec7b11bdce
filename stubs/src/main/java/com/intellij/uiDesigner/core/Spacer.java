// Stand-in for the host IDE's form layout: an empty component taking up the space of its cells.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
