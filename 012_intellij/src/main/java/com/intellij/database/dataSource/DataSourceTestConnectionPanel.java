/*
 * Builds a panel with a test-connection button, a troubleshooting link, a status icon, a copy
 * toolbar and a read-only HTML message area that reports the outcome of a connection test. The
 * constructor builds the widgets through $$$setupUI$$$ (which calls createUIComponents first) and
 * binds the button to the configurable's test action. It then adds the copy toolbar and calls
 * applyState. Callers report results through setState, and applyState derives the visibility,
 * icon, colour and message text from the single shared myStatus field. setWidget places an extra
 * component above the message area.
 */
package com.intellij.database.dataSource;

import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.labels.ActionLink;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.TextTransferable;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceTestConnectionPanel {
  private JPanel myPanel;

  private JButton myTestConnectionButton;
  private JEditorPane myMessagePane;
  private JLabel myIcon;
  private ActionLink myVisitTroubleshootingPageActionLink;
  private JBScrollPane myMessageScroll;
  private JPanel myContent;
  private JPanel myActions;
  /**
   * Null means no result to show; applyState then hides the icon, toolbar, link and message.
   */
  private Status myStatus;
  private JComponent myWidget;
  /**
   * Assigned only after $$$setupUI$$$ and before applyState, which dereferences it, so the
   * applyState call must stay after this assignment.
   */
  private final ActionToolbar myToolbar;

  public DataSourceTestConnectionPanel(@NotNull DataSourceConfigurable configurable) {
    // Must run first: it creates every component that the following lines configure.
    $$$setupUI$$$();
    myTestConnectionButton.setAction(configurable.getTestAction());
    myIcon.setBorder(JBUI.Borders.emptyTop(6));
    myMessageScroll.setBorder(JBUI.Borders.empty());
    myMessagePane.setBackground(UIUtil.getPanelBackground());
    // The HTML kit lets the "<html>…<br/>" text built in applyState render as markup rather than
    // as literal tags.
    myMessagePane.setEditorKit(UIUtil.getHTMLEditorKit());

    // Replaces the BorderLayout set during setup with a vertical box, so the icon already added
    // stays on top and the toolbar stacks below it; both use alignmentX 0.5f to centre
    // horizontally.
    myActions.setLayout(new BoxLayout(myActions, BoxLayout.Y_AXIS));
    myToolbar =
      ActionManager.getInstance().createActionToolbar("toolbar", new DefaultActionGroup(
        new AnAction("Copy To Clipboard", null, AllIcons.Actions.Copy) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            String html = myMessagePane.getText();
            // The plain-text flavour gets the raw details, not the escaped HTML, or "" when no
            // status is set.
            String text = myStatus == null ? "" : myStatus.details;
            CopyPasteManager.getInstance().setContents(new TextTransferable(html, text));
          }
        }
      ), false);
    myToolbar.getComponent().setAlignmentX(0.5f);
    myActions.add(myToolbar.getComponent());
    // The status is still null here, so the panel starts with all result widgets hidden.
    applyState();
  }

  public void setWidget(@NotNull JComponent w) {
    myWidget = w;
    // The message scroll occupies CENTER of myContent, so the widget appears above it.
    myContent.add(myWidget, BorderLayout.NORTH);
  }

  public void setState(@Nullable Status status) {
    // Identity check: re-passing the same immutable Status skips the refresh, while an equal but
    // distinct instance still reapplies.
    if (myStatus == status) return;
    myStatus = status;
    applyState();
  }

  private void applyState() {
    // Example: Status(true, "a<b\nc") gives the error icon, a visible link, FAIL_COLOR and the
    // text "<html>a&lt;b<br/>\nc</html>".
    boolean failed = myStatus != null && myStatus.fail;
    // Null details become "" so the escape and replace below always get a string.
    String details = StringUtil.notNullize(myStatus == null ? null : myStatus.details);
    myIcon.setVisible(myStatus != null);
    // The icon is chosen even when hidden; the visibility below decides whether it shows.
    myIcon.setIcon(failed ? AllIcons.General.Error : AllIcons.General.InspectionsOK);
    myToolbar.getComponent().setVisible(myStatus != null);
    myVisitTroubleshootingPageActionLink.setVisible(failed);
    myMessageScroll.setVisible(myStatus != null);
    myMessagePane.setVisible(myStatus != null);
    myMessagePane.setForeground(failed ? Status.FAIL_COLOR : Status.OK_COLOR);
    // Escaping happens before the newline replacement, so only the inserted <br/> tags act as
    // markup and any markup in the details shows as text.
    myMessagePane.setText("<html>" + StringUtil.escapeXmlEntities(details).replace("\n", "<br/>\n") + "</html>");
    // Visibility changes alter the layout, so the container must be laid out and painted again.
    myContent.revalidate();
    myContent.repaint();
  }

  public JComponent getComponent() {
    return myPanel;
  }

  /**
   * Called at the very start of $$$setupUI$$$ to build the components that need custom
   * construction before the layout code uses them.
   */
  private void createUIComponents() {
    myPanel = new JPanel();
    UIUtil.putClientProperty(myPanel, DatabaseConfigEditor.DO_NOT_WATCH, true);

    // The label is empty here; $$$setupUI$$$ sets the visible text afterwards.
    myVisitTroubleshootingPageActionLink = new ActionLink("", new AnAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataSourceUiUtil.showTroubleshooting();
      }
    });
    myMessagePane = new JEditorPane();
  }

  /**
   * Immutable test result: fail selects the icon, colour and link visibility, and details is both
   * displayed and copied.
   */
  public static class Status {
    public static final JBColor FAIL_COLOR = new JBColor(0xa7000b, 0xc44b51);
    public static final JBColor OK_COLOR = JBColor.GRAY;

    public final boolean fail;
    @Nullable
    public final String details;

    public Status(boolean fail, @Nullable String details) {
      this.fail = fail;
      this.details = details;
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    // Two rows by six columns: column 0 holds a spacer in row 0 and the icon/toolbar column in row
    // 1, and columns 1–5 hold the button row above the content area.
    myPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myPanel.add(panel1, new GridConstraints(0, 1, 1, 5, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                            GridConstraints.SIZEPOLICY_WANT_GROW,
                                            GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, true));
    myTestConnectionButton = new JButton();
    myTestConnectionButton.setText("Test Connection");
    panel1.add(myTestConnectionButton, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0,
                                                           true));
    myVisitTroubleshootingPageActionLink.setText("Visit troubleshooting page");
    panel1.add(myVisitTroubleshootingPageActionLink,
               new GridConstraints(0, 2, 1, 3, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, true));
    myContent = new JPanel();
    myContent.setLayout(new BorderLayout(0, 0));
    myPanel.add(myContent, new GridConstraints(1, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                               GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                               null, 0, true));
    // The message scroll takes CENTER, leaving NORTH free for setWidget.
    myMessageScroll = new JBScrollPane();
    myContent.add(myMessageScroll, BorderLayout.CENTER);
    myMessagePane.setEditable(false);
    myMessageScroll.setViewportView(myMessagePane);
    myActions = new JPanel();
    myActions.setLayout(new BorderLayout(0, 0));
    // Fixed-width, unfilled cell anchored to the top right, so the icon and toolbar stay at their
    // natural size next to the message.
    myPanel.add(myActions, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHEAST, GridConstraints.FILL_NONE,
                                               GridConstraints.SIZEPOLICY_FIXED,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null,
                                               0, true));
    myIcon = new JLabel();
    myIcon.setAlignmentX(0.5f);
    myIcon.setText("");
    myActions.add(myIcon, BorderLayout.CENTER);
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The Dimension(40, 10) passed here is the spacer's minimum size, which keeps column 0 at
    // least 40 wide even while the icon and toolbar are hidden.
    myPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_FIXED,
                                            GridConstraints.SIZEPOLICY_FIXED,
                                            new Dimension(40, 10), null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }
}
