// Stand-in for the host IDE: the start's "show ID [--png FILE]" verb: creates a registered settings page (a projectConfigurable or
// applicationConfigurable of that id, or a child page of a registered one) as the Settings dialog would, or opens the project's tool
// window of that id, and
// prints its (shown) fields and their values, or paints it (no window: headless) into a PNG; "show ID --set FIELD=VALUE..." sets fields and applies the page as its OK button would.
package backend.start;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Collections;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

final class ShowVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }
  private static final ExtensionPointName<ConfigurableEP> PROJECT_CONFIGURABLE = ExtensionPointName.create("com.intellij.projectConfigurable");
  /** Application-level pages: the settings store keeps their state in the config folder. */
  private static final ExtensionPointName<ConfigurableEP> APPLICATION_CONFIGURABLE = ExtensionPointName.create("com.intellij.applicationConfigurable");

  private ShowVerb() { }

  static boolean run(Project project, String id, Path png) {
    boolean[] result = new boolean[1];
    try {
      SwingUtilities.invokeAndWait(() -> result[0] = show(project, id, png));
    }
    catch (InterruptedException | InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      out().println("Cannot show " + id + ": " + reason(cause));
      return false;
    }
    return result[0];
  }

  /**
   * Sets the page's fields (each named as print names it: its label, a check box's text, else its kind) to the values (a combo box's item shown as the
   * value, a text, a check box's true or false), applies the page when it is modified and prints it again; the settings store keeps
   * what the page stored.
   */
  static boolean set(Project project, String id, java.util.Map<String, String> values) {
    boolean[] result = new boolean[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        Page page = filled(project, id, values);
        if (page == null) return;
        Configurable configurable = page.configurable();
        JComponent component = page.component();
        try {
          if (configurable.isModified()) configurable.apply();
        }
        catch (com.intellij.openapi.options.ConfigurationException e) {
          out().println("Cannot apply " + id + ": " + e.getMessage());
          return;
        }
        // Resetting after the apply reloads the fields from what the page stored, so the print
        // that follows shows the stored values rather than the typed ones.
        configurable.reset();
        out().println("Settings page '" + configurable.getDisplayName() + "' (" + id + ", " + configurable.getClass().getName() + "), applied:");
        print(component, "  ");
        result[0] = true;
      });
    }
    catch (InterruptedException | InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      out().println("Cannot set " + id + ": " + reason(cause));
      return false;
    }
    return result[0];
  }

  /**
   * Sets the page's fields (as set does, without applying the page), presses its button of that text, waits for the work the
   * button started and prints the page (e.g. a data source page's "Test Connection": its result shows on the page).
   */
  static boolean press(Project project, String id, java.util.Map<String, String> values, String button) {
    Page[] shown = new Page[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        Page page = filled(project, id, values);
        if (page == null) return;
        javax.swing.AbstractButton pressed = button(page.component(), button);
        if (pressed == null) {
          out().println("No button " + button + " on the settings page " + id);
          return;
        }
        pressed.doClick();
        shown[0] = page;
      });
      if (shown[0] == null) return false;
      Background.awaitQuiet(true);
      SwingUtilities.invokeAndWait(() -> {
        Configurable configurable = shown[0].configurable();
        out().println("Settings page '" + configurable.getDisplayName() + "' (" + id + ", " + configurable.getClass().getName() + "), " + button + " pressed:");
        print(shown[0].component(), "  ");
      });
      return true;
    }
    catch (InterruptedException | InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      out().println("Cannot press " + button + " on " + id + ": " + reason(cause));
      return false;
    }
  }

  /** A created settings page and its component. */
  private record Page(Configurable configurable, JComponent component) { }

  /**
   * The page of the id, created as show creates it, with its fields set to the values; null (said why) where no page is registered
   * as the id or a field does not take its value.
   */
  private static Page filled(Project project, String id, java.util.Map<String, String> values) {
    Configurable configurable = find(project, id);
    if (configurable == null) {
      out().println("No settings page registered as " + id);
      return null;
    }
    // The page's disposeUIResources is never called here, unlike the Settings dialog, which calls
    // it for each page it created when it closes.
    JComponent component = configurable.createComponent();
    configurable.reset();
    for (java.util.Map.Entry<String, String> value : values.entrySet()) {
      Component field = field(component, value.getKey());
      if (field == null || !setValue(field, value.getValue())) {
        out().println("No field " + value.getKey() + " takes '" + value.getValue() + "' on the settings page " + id);
        return null;
      }
    }
    return new Page(configurable, component);
  }

  private static javax.swing.AbstractButton button(Component c, String text) {
    if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton)c).getText())) return (javax.swing.AbstractButton)c;
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        javax.swing.AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The field print names so: the one a label of that text is for, else the first unlabelled one of that name (fieldName). */
  static Component field(Component c, String name) {
    if (c instanceof JLabel && name.equals(((JLabel)c).getText()) && ((JLabel)c).getLabelFor() != null) return ((JLabel)c).getLabelFor();
    if ((c instanceof JTextComponent || c instanceof JCheckBox || c instanceof JComboBox) && !isLabelled(c) && fieldName(c).equals(name)) return c;
    if (c instanceof javax.swing.JRadioButton && name.equals(((javax.swing.JRadioButton)c).getText())) return c;
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        Component found = field(child, name);
        if (found != null) return found;
      }
    }
    return null;
  }

  static boolean setValue(Component field, String value) {
    if (field instanceof com.intellij.openapi.ui.ComponentWithBrowseButton) field = ((com.intellij.openapi.ui.ComponentWithBrowseButton<?>)field).getChildComponent();
    if (field instanceof JTextComponent) ((JTextComponent)field).setText(value);
    else if (field instanceof JCheckBox) ((JCheckBox)field).setSelected(Boolean.parseBoolean(value));
    else if (field instanceof javax.swing.JRadioButton && Boolean.parseBoolean(value)) ((javax.swing.JRadioButton)field).doClick();
    else if (field instanceof JComboBox) {
      JComboBox<?> combo = (JComboBox<?>)field;
      for (int i = 0; i < combo.getItemCount(); i++) {
        if (String.valueOf(combo.getItemAt(i)).equals(value)) {
          combo.setSelectedIndex(i);
          return true;
        }
      }
      // an editable one takes any text
      if (!combo.isEditable()) return false;
      combo.getEditor().setItem(value);
      return true;
    }
    else return false;
    return true;
  }

  private static boolean show(Project project, String id, Path png) {
    Configurable configurable;
    try {
      configurable = find(project, id);
    }
    catch (RuntimeException | LinkageError e) {
      out().println("Cannot create " + id + ": " + reason(e));
      return false;
    }
    if (configurable == null) {
      com.intellij.openapi.wm.ToolWindow toolWindow = com.intellij.openapi.wm.ex.ToolWindowManagerEx.getInstanceEx(project).getToolWindow(id);
      if (toolWindow != null) return showToolWindow(toolWindow, png);
      com.jetbrains.python.sdk.add.PyAddSdkView page = AddInterpreterDialog.findPage(project, id);
      if (page != null) return AddInterpreterDialog.printPage(page);
      out().println("No settings page, tool window, dialog or editor registered as " + id);
      return false;
    }
    JComponent component;
    try {
      component = configurable.createComponent();
      configurable.reset();
    }
    catch (RuntimeException | LinkageError e) {
      out().println("Settings page " + id + " (" + configurable.getClass().getName() + ") cannot be shown: " + reason(e));
      return false;
    }
    out().println("Settings page '" + configurable.getDisplayName() + "' (" + id + ", " + configurable.getClass().getName() + ")");
    if (png != null) return paint(component, png);
    if (component != null) print(component, "  ");
    if (configurable instanceof Configurable.Composite) {
      for (Configurable child : ((Configurable.Composite)configurable).getConfigurables()) {
        String childId = child instanceof SearchableConfigurable ? ((SearchableConfigurable)child).getId() : null;
        String childName;
        try {
          childName = child.getDisplayName();
        }
        catch (RuntimeException e) {
          // a page that names itself from its own fields has no name before its component is made
          childName = childId;
        }
        out().println("  child page '" + childName + "'" + (childId != null ? " (" + childId + ")" : ""));
      }
    }
    return true;
  }

  /** A tool window of the project (registered by the parts for it): its contents, each with its fields, trees and tabs. */
  private static boolean showToolWindow(com.intellij.openapi.wm.ToolWindow toolWindow, Path png) {
    out().println("Tool window '" + toolWindow.getId() + "'" + (toolWindow.isAvailable() ? "" : " (not available)"));
    com.intellij.ui.content.Content[] contents = toolWindow.getContentManager().getContents();
    // Only the first content is painted; an empty tool window paints nothing and gives false.
    if (png != null) return contents.length > 0 && paint(contents[0].getComponent(), png);
    for (com.intellij.ui.content.Content content : contents) {
      out().println("  content '" + content.getDisplayName() + "'");
      printShown(content.getComponent(), "    ");
    }
    return true;
  }

  /** The page registered with the id, or the child page of that id of a registered page. */
  private static Configurable find(Project project, String id) {
    java.util.List<ConfigurableEP> pages = new java.util.ArrayList<>(PROJECT_CONFIGURABLE.getExtensionList());
    pages.addAll(APPLICATION_CONFIGURABLE.getExtensionList());
    // Project pages are searched before application pages, and the first id that matches wins.
    for (ConfigurableEP ep : pages) {
      if (id.equals(ep.id)) return ep.createConfigurable(project);
    }
    for (ConfigurableEP ep : pages) {
      Configurable parent;
      try {
        parent = ep.createConfigurable(project);
      }
      catch (RuntimeException | LinkageError e) {
        continue;
      }
      if (!(parent instanceof Configurable.Composite)) continue;
      for (Configurable child : ((Configurable.Composite)parent).getConfigurables()) {
        if (child instanceof SearchableConfigurable && id.equals(((SearchableConfigurable)child).getId())) return child;
      }
    }
    return null;
  }

  /** Each field with its value (a label names the field it is for), tree nodes, tabs and buttons, depth first. */
  static void print(Component c, String indent) {
    if (c.isVisible()) printShown(c, indent);
  }

  /** Prints the component as shown (a tab's component is hidden by its tabbed pane while another tab is selected). */
  private static void printShown(Component c, String indent) {
    if (c instanceof javax.swing.JScrollBar) return;
    if (c instanceof JLabel) {
      JLabel label = (JLabel)c;
      Component field = label.getLabelFor();
      if (field != null) out().println(indent + label.getText() + ": " + value(field));
      else if (label.getText() != null && !label.getText().isEmpty()) out().println(indent + label.getText());
      return;
    }
    if (c instanceof JTextComponent || c instanceof JCheckBox || c instanceof JComboBox) {
      if (!isLabelled(c)) out().println(indent + fieldName(c) + ": " + value(c));
      return;
    }
    if (c instanceof javax.swing.JRadioButton) {
      out().println(indent + (((AbstractButton)c).isSelected() ? "(x) " : "( ) ") + ((AbstractButton)c).getText());
      return;
    }
    if (c instanceof AbstractButton) {
      out().println(indent + "[" + ((AbstractButton)c).getText() + "]");
      return;
    }
    if (c instanceof JComponent && ((JComponent)c).getClientProperty(com.intellij.openapi.graph.view.Graph2DView.class) != null) {
      printGraph((com.intellij.openapi.graph.view.Graph2DView)((JComponent)c).getClientProperty(com.intellij.openapi.graph.view.Graph2DView.class), indent);
      return;
    }
    if (c instanceof JTree) {
      JTree tree = (JTree)c;
      Object root = tree.getModel().getRoot();
      if (root instanceof TreeNode) {
        if (tree.isRootVisible()) printNode(tree, (TreeNode)root, indent);
        else for (TreeNode child : Collections.list(((TreeNode)root).children())) printNode(tree, child, indent);
      }
      else if (root != null) {
        // a model of its own nodes: walked through the model, each node as the tree's renderer shows it
        if (tree.isRootVisible()) printModelNode(tree, root, indent);
        else for (int i = 0; i < tree.getModel().getChildCount(root); i++) printModelNode(tree, tree.getModel().getChild(root, i), indent);
      }
      if (tree.getSelectionPath() != null) out().println(indent + "selected: " + tree.getSelectionPath().getLastPathComponent());
      return;
    }
    if (c instanceof javax.swing.JTable) {
      javax.swing.JTable table = (javax.swing.JTable)c;
      java.util.List<String> columns = new java.util.ArrayList<>();
      for (int column = 0; column < table.getColumnCount(); column++) columns.add(table.getColumnName(column));
      out().println(indent + "table: " + String.join(" | ", columns));
      for (int row = 0; row < table.getRowCount(); row++) {
        java.util.List<String> cells = new java.util.ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) cells.add(cellText(table, row, column));
        out().println(indent + "  " + String.join(" | ", cells));
      }
      return;
    }
    if (c instanceof JTabbedPane) {
      JTabbedPane tabs = (JTabbedPane)c;
      for (int i = 0; i < tabs.getTabCount(); i++) {
        out().println(indent + "tab " + tabs.getTitleAt(i) + (i == tabs.getSelectedIndex() ? " (selected)" : ""));
        printShown(tabs.getComponentAt(i), indent + "  ");
      }
      return;
    }
    if (c instanceof Container) for (Component child : ((Container)c).getComponents()) print(child, indent);
  }

  private static void printNode(JTree tree, TreeNode node, String indent) {
    boolean bold = false;
    try {
      bold = Boolean.TRUE.equals(node.getClass().getMethod("isDisplayInBold").invoke(node));
    }
    catch (ReflectiveOperationException ignored) {
    }
    out().println(indent + nodeText(tree, node) + (bold ? " (bold)" : ""));
    for (TreeNode child : Collections.list(node.children())) printNode(tree, child, indent + "  ");
  }

  private static void printModelNode(JTree tree, Object node, String indent) {
    boolean leaf = tree.getModel().isLeaf(node);
    Component renderer = tree.getCellRenderer() == null ? null
      : tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, leaf, 0, false);
    out().println(indent + (renderer instanceof com.intellij.ui.SimpleColoredComponent ? coloredText((com.intellij.ui.SimpleColoredComponent)renderer)
                            : renderer instanceof JLabel ? ((JLabel)renderer).getText() : String.valueOf(node)));
    if (leaf) return;
    for (int i = 0; i < tree.getModel().getChildCount(node); i++) printModelNode(tree, tree.getModel().getChild(node, i), indent + "  ");
  }

  /** The text the cell shows: its renderer's pieces of coloured text, else its value. */
  static String cellText(javax.swing.JTable table, int row, int column) {
    Component renderer = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
    return renderer instanceof com.intellij.ui.SimpleColoredComponent ? coloredText((com.intellij.ui.SimpleColoredComponent)renderer)
                                                                       : String.valueOf(table.getValueAt(row, column));
  }

  /** The pieces of coloured text, a space between two that do not end or begin with one. */
  private static String coloredText(com.intellij.ui.SimpleColoredComponent component) {
    StringBuilder text = new StringBuilder();
    for (String fragment : component.getFragments()) {
      if (text.length() > 0 && !fragment.isEmpty() && !Character.isWhitespace(text.charAt(text.length() - 1)) &&
          !Character.isWhitespace(fragment.charAt(0))) {
        text.append(' ');
      }
      text.append(fragment);
    }
    return text.toString();
  }

  /** The text the node shows: its renderer's pieces of coloured text, else the node itself. */
  static String nodeText(JTree tree, TreeNode node) {
    Component renderer = tree.getCellRenderer() == null ? null
      : tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, node.isLeaf(), 0, false);
    return renderer instanceof com.intellij.ui.SimpleColoredComponent ? coloredText((com.intellij.ui.SimpleColoredComponent)renderer) : String.valueOf(node);
  }

  /** A graph view: its nodes (each as its renderer shows it) and edges (from node to node, by the first text each node shows). */
  private static void printGraph(com.intellij.openapi.graph.view.Graph2DView view, String indent) {
    com.intellij.openapi.graph.view.Graph2D graph = view.getGraph2D();
    java.util.Map<com.intellij.openapi.graph.base.Node, String> names = new java.util.HashMap<>();
    out().println(indent + "graph:");
    for (com.intellij.openapi.graph.base.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      com.intellij.openapi.graph.view.NodeRealizer realizer = graph.getRealizer(nc.node());
      if (realizer == null || realizer.getCellRenderer() == null) continue;
      JComponent component = realizer.getCellRenderer().getRendererComponent(view, realizer, null, graph.isSelected(nc.node()));
      java.util.List<String> texts = new java.util.ArrayList<>();
      texts(component, texts);
      names.put(nc.node(), texts.isEmpty() ? "?" : texts.get(0));
      out().println(indent + "  node" + (graph.isSelected(nc.node()) ? " (selected)" : "") + ": " + String.join(" ", texts));
    }
    for (com.intellij.openapi.graph.base.EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      out().println(indent + "  edge: " + names.get(ec.edge().source()) + " -> " + names.get(ec.edge().target()));
    }
  }

  private static void texts(Component c, java.util.List<String> texts) {
    if (c instanceof JLabel && ((JLabel)c).getText() != null && !((JLabel)c).getText().isEmpty()) {
      String text = ((JLabel)c).getText();
      texts.add(text.startsWith("<html>") ? text.replaceAll("<[^>]*>", "").replace("&times;", "x") : text);
    }
    if (c instanceof Container) for (Component child : ((Container)c).getComponents()) texts(child, texts);
  }

  /** An unlabelled field's name: a check box's own text, else its kind. */
  private static String fieldName(Component c) {
    String text = c instanceof JCheckBox ? ((JCheckBox)c).getText() : null;
    return text != null && !text.isEmpty() ? text : c.getClass().getSimpleName();
  }

  private static boolean isLabelled(Component c) {
    for (Component sibling : c.getParent() == null ? new Component[0] : c.getParent().getComponents()) {
      if (sibling instanceof JLabel && ((JLabel)sibling).getLabelFor() == c) return true;
    }
    return false;
  }

  private static String value(Component c) {
    if (c instanceof com.intellij.openapi.ui.ComponentWithBrowseButton) c = ((com.intellij.openapi.ui.ComponentWithBrowseButton<?>)c).getChildComponent();
    if (c instanceof javax.swing.JPasswordField) return ((JTextComponent)c).getText().isEmpty() ? "''" : "'***'";
    if (c instanceof JTextComponent) return "'" + ((JTextComponent)c).getText() + "'";
    if (c instanceof JCheckBox) return ((JCheckBox)c).isSelected() ? "[x]" : "[ ]";
    // an editable combo box (a text with a history) shows the text typed in it
    if (c instanceof JComboBox && ((JComboBox<?>)c).isEditable()) return "'" + ((JComboBox<?>)c).getEditor().getItem() + "'";
    if (c instanceof JComboBox) return String.valueOf(((JComboBox<?>)c).getSelectedItem());
    return c.getClass().getSimpleName();
  }

  /** Lays the component out at its preferred size (at least 400x300) and paints it into the PNG. */
  static boolean paint(JComponent component, Path png) {
    Dimension size = component.getPreferredSize();
    // A component whose preferred size is 0x0 still paints at 400x300, and a preferred size of
    // 250x500 paints at 400x500.
    component.setSize(Math.max(400, size.width), Math.max(300, size.height));
    layout(component);
    BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    component.printAll(g);
    g.dispose();
    try {
      ImageIO.write(image, "png", png.toFile());
    }
    catch (IOException e) {
      out().println("Cannot write " + png + ": " + e.getMessage());
      return false;
    }
    out().println("Painted " + image.getWidth() + "x" + image.getHeight() + " into " + png);
    return true;
  }

  private static void layout(Component c) {
    if (c instanceof Container) {
      ((Container)c).doLayout();
      for (Component child : ((Container)c).getComponents()) layout(child);
    }
  }

  private static String reason(Throwable t) {
    while (t.getCause() != null && t.getCause() != t) t = t.getCause();
    return t.getMessage() != null ? t.getMessage() : t.toString();
  }
}
