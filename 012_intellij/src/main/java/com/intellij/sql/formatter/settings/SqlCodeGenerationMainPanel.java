/*
 * Code-style settings tab that edits three SQL name templates: primary key, foreign key and index.
 * resetImpl copies the stored templates from SqlCodeStyleSettings into the text fields, isModified
 * compares the fields with the stored values, and apply writes the field text back. The tab has no
 * preview: no highlighter, no preview text and a right margin of 0. The constructor must call
 * $$$setupUI$$$ before it touches myPanel, because that method creates the panel and the fields.
 */
package com.intellij.sql.formatter.settings;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.formatter.SqlFormatUtil;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.sql.util.NameTemplate;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SqlCodeGenerationMainPanel extends CodeStyleAbstractPanel {
  /**
   * The three template fields are built in createUIComponents as TemplateEditorWithHelp instances,
   * each bound to its own template kind.
   */
  private JBTextField myPrimaryKeyTemplate;
  private JBTextField myForeignKeyTemplate;
  private JBTextField myIndexTemplate;
  /**
   * Root panel, which stays null until $$$setupUI$$$ assigns it.
   */
  private JPanel myPanel;

  protected SqlCodeGenerationMainPanel(CodeStyleSettings oldSettings) {
    super(SqlLanguage.INSTANCE, null, oldSettings);
    // Must run before the next line, which dereferences myPanel.
    $$$setupUI$$$();
    // JBUI.Borders.empty(4, 10) gives 4 pixels at top and bottom and 10 at left and right, scaled
    // for the display.
    myPanel.setBorder(JBUI.Borders.empty(4, 10));
  }

  @Override
  protected int getRightMargin() {
    // 0 since the tab shows no preview editor to draw a margin in.
    return 0;
  }

  @Nullable
  @Override
  protected EditorHighlighter createHighlighter(EditorColorsScheme scheme) {
    return null;
  }

  @NotNull
  @Override
  protected FileType getFileType() {
    return SqlFileType.INSTANCE;
  }

  @Nullable
  @Override
  protected String getPreviewText() {
    return null;
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // The three writes change the SQL settings object held by the given settings container.
    SqlCodeStyleSettings cgSettings = SqlFormatUtil.getSqlSettings(settings);
    cgSettings.FOREIGN_KEY_NAME_TEMPLATE = myForeignKeyTemplate.getText();
    cgSettings.PRIMARY_KEY_NAME_TEMPLATE = myPrimaryKeyTemplate.getText();
    cgSettings.INDEX_NAME_TEMPLATE = myIndexTemplate.getText();
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    SqlCodeStyleSettings cgSettings = SqlFormatUtil.getSqlSettings(settings);
    // Comparing.equal treats two nulls as equal, but a null stored template against an empty field
    // ("") counts as modified. The checks return at the first mismatch.
    if (!Comparing.equal(cgSettings.FOREIGN_KEY_NAME_TEMPLATE, myForeignKeyTemplate.getText())) return true;
    if (!Comparing.equal(cgSettings.PRIMARY_KEY_NAME_TEMPLATE, myPrimaryKeyTemplate.getText())) return true;
    if (!Comparing.equal(cgSettings.INDEX_NAME_TEMPLATE, myIndexTemplate.getText())) return true;

    // Reached only when all three templates match their fields.
    return false;
  }

  @Nullable
  @Override
  public JComponent getPanel() {
    return myPanel;
  }

  @Override
  protected String getTabTitle() {
    return "Code Generation";
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    SqlCodeStyleSettings cgSettings = SqlFormatUtil.getSqlSettings(settings);
    myForeignKeyTemplate.setText(cgSettings.FOREIGN_KEY_NAME_TEMPLATE);
    myPrimaryKeyTemplate.setText(cgSettings.PRIMARY_KEY_NAME_TEMPLATE);
    myIndexTemplate.setText(cgSettings.INDEX_NAME_TEMPLATE);
  }

  private void createUIComponents() {
    // Each editor gets the NameTemplate of its kind.
    myPrimaryKeyTemplate = new TemplateEditorWithHelp(new NameTemplate.PrimaryKeyNameTemplate());
    myForeignKeyTemplate = new TemplateEditorWithHelp(new NameTemplate.ForeignKeyNameTemplate());
    myIndexTemplate = new TemplateEditorWithHelp(new NameTemplate.IndexNameTemplate());
  }

  // Lays out the template fields with their labels in a grid.
  private void $$$setupUI$$$() {
    // Must come first, because the fields are added to the grid below and would be null otherwise.
    createUIComponents();
    JPanel panel = new JPanel();
    myPanel = panel;
    // 4 rows by 3 columns. Labels sit in column 0, the fields in column 1 and a spacer in column
    // 2, and row 3 holds a filler spacer.
    panel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // This spacer spans rows 0 to 2 in column 2, beside all three fields.
    panel.add(new Spacer(), new GridConstraints(0, 2, 3, 1, 0, 1, 6, 1, null, null, null));
    panel.add(myPrimaryKeyTemplate, new GridConstraints(0, 1, 1, 1, 0, 1, 7, 3, null, null, null));
    panel.add(myForeignKeyTemplate, new GridConstraints(1, 1, 1, 1, 0, 1, 7, 3, null, null, null));
    panel.add(myIndexTemplate, new GridConstraints(2, 1, 1, 1, 0, 1, 7, 3, null, null, null));
    JBLabel primaryKeyLabel = new JBLabel();
    primaryKeyLabel.setText("Primary key:");
    primaryKeyLabel.setDisplayedMnemonic('P');
    // The mnemonic is shown under the label's first character.
    primaryKeyLabel.setDisplayedMnemonicIndex(0);
    panel.add(primaryKeyLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JBLabel foreignKeyLabel = new JBLabel();
    foreignKeyLabel.setText("Foreign key:");
    foreignKeyLabel.setDisplayedMnemonic('F');
    foreignKeyLabel.setDisplayedMnemonicIndex(0);
    panel.add(foreignKeyLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JBLabel indexLabel = new JBLabel();
    indexLabel.setText("Index:");
    indexLabel.setDisplayedMnemonic('I');
    indexLabel.setDisplayedMnemonicIndex(0);
    panel.add(indexLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    // The last-row spacer takes up leftover vertical space below the three rows.
    panel.add(new Spacer(), new GridConstraints(3, 1, 1, 1, 0, 2, 1, 6, null, null, null));
  }

  /**
   * Returns the same root panel as getPanel.
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }
}
