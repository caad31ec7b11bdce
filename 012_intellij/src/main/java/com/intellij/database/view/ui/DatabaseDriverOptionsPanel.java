/*
 * Builds and drives a Swing options form for one database driver: connection settings,
 * introspection flags, SQL dialect, code style and, for user-defined drivers, an icon. The
 * constructor first calls $$$setupUI$$$ to create and lay out every control, then installs models,
 * renderers and listeners on them. reset copies a driver's values into the controls and saveData
 * writes them back, so a caller pairs the two around user edits. The SQL startup script and
 * keep-alive editors are kept in the driver's SQL dialect, both on reset and whenever the dialect
 * combo changes. Transaction control and icon sections are hidden when they do not apply.
 */
package com.intellij.database.view.ui;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.database.run.ui.DescriptionPopup.TxPopup.TxSelector;
import com.intellij.database.run.ui.DescriptionPopup.TxPopup.TxSelectorImpl;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.database.view.ui.DatabaseDriverGeneralPanel.DriverTxModeAction;
import com.intellij.lang.Language;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.CodeStyleScheme;
import com.intellij.psi.impl.source.codeStyle.CodeStyleSchemesImpl;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.ExpandableEditorSupport;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.ui.SortedComboBoxModel;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

import static com.intellij.database.dataSource.DatabaseDriver.OPTION_AUTO_COMMIT;
import static com.intellij.database.dataSource.DatabaseDriver.OPTION_AUTO_SYNC;
import static com.intellij.database.dataSource.DatabaseDriver.OPTION_FORMAT_SOURCES_ON_SYNC;
import static com.intellij.database.dataSource.DatabaseDriver.OPTION_SCHEMA_CONTROL;
import static com.intellij.database.dataSource.DatabaseDriver.OPTION_SEND_APP_INFO;
import static com.intellij.database.dataSource.DatabaseDriver.OPTION_SOURCE_LOADING;
import static com.intellij.database.view.DatabaseDialogsHelper.setupEnclosingScrollPane;
import static com.intellij.util.ObjectUtils.notNull;
import static java.util.Comparator.comparing;

public class DatabaseDriverOptionsPanel {
  /**
   * Must be assigned before $$$setupUI$$$ runs, because createUIComponents reads its project to
   * build the SQL editors.
   */
  private final DatabaseDriverConfigurable myConfigurable;
  private JBScrollPane myRoot;
  private ComboBox<DatabaseDriver.SchemaControl> mySwitchControlBox;
  private EditorTextField myInitScript;
  private ComboBox<String> myCodeStyleComboBox;
  private ComboBox<DBIntrospectionOptions.SourceLoading> mySourceLoading;
  private JBCheckBox myAutoSyncCheckBox;
  /**
   * Raw combo filled by DbImplUtil.initLanguageComboBox; saveData only stores the selection when
   * it is a Language.
   */
  private ComboBox myDialect;
  private JBCheckBox myFormatSourcesOnSyncCheckBox;
  private JCheckBox mySendAppInfo;
  private EditorTextField myKeepAliveQuery;
  private JPanel myTxControlHolder;
  private JPanel myTxControlPanel;
  private ComboBox<Icon> myIcon;
  private JPanel myIconPanel;

  /**
   * Holds the auto-commit choice; the DriverTxModeAction button edits it, and reset and saveData
   * read and write it directly.
   */
  private final TxSelector mySelector = new TxSelectorImpl();

  public DatabaseDriverOptionsPanel(final DatabaseDriverConfigurable configurable) {
    myConfigurable = configurable;

    // Creates every control field; nothing below may touch a component before this call, or it
    // would still be null.
    $$$setupUI$$$();

    mySwitchControlBox.setModel(new EnumComboBoxModel<>(DatabaseDriver.SchemaControl.class));
    mySwitchControlBox.setRenderer(new ListCellRendererWrapper<DatabaseDriver.SchemaControl>() {
      @Override
      public void customize(JList list, DatabaseDriver.SchemaControl value, int index, boolean selected, boolean hasFocus) {
        // A null value is shown as AUTOMATIC; the name is lowercased then capitalized, so a
        // display name such as "MANUAL SWITCH" renders as "Manual switch".
        String name = notNull(value, DatabaseDriver.SchemaControl.AUTOMATIC).displayName();
        setText(StringUtil.capitalize(StringUtil.toLowerCase(name)));
      }
    });

    myDialect.setEditable(false);
    DbImplUtil.initLanguageComboBox(myDialect, true);
    // The new dialect is taken from the configurable's temp driver rather than from the selected
    // item, so the SQL editors follow whatever that driver reports.
    myDialect.addActionListener(e -> resetSQLFieldsDialect(DbSqlUtil.getSqlDialect(configurable.getTempDriver())));

    new ExpandableEditorSupport(myInitScript);
    new ExpandableEditorSupport(myKeepAliveQuery);

    // Replaces the empty placeholder model that $$$setupUI$$$ installed.
    mySourceLoading.setModel(new EnumComboBoxModel<>(DBIntrospectionOptions.SourceLoading.class));
    mySourceLoading.setRenderer(new ListCellRendererWrapper<DBIntrospectionOptions.SourceLoading>() {
      @Override
      public void customize(JList list, DBIntrospectionOptions.SourceLoading value, int index, boolean selected, boolean hasFocus) {
        // Any value other than the two named constants, including null, is shown as "None".
        String text = "None";
        if (value == DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES) text = "All schemas";
        if (value == DBIntrospectionOptions.SourceLoading.USER_SOURCES) text = "All excl. system schemas";
        setText(text);
      }
    });
    // Scheme names are added in scheme manager order but the model keeps them sorted ignoring
    // case, so "alpha" precedes "Beta".
    SortedComboBoxModel<String> codeStyleNamesModel = new SortedComboBoxModel<>(String.CASE_INSENSITIVE_ORDER);
    for (CodeStyleScheme scheme : CodeStyleSchemesImpl.getSchemeManager().getAllSchemes()) {
      codeStyleNamesModel.add(scheme.getName());
    }
    myCodeStyleComboBox.setModel(codeStyleNamesModel);
    
    JComponent component = DbUIUtil.createActionComponent(new DriverTxModeAction(mySelector));
    myTxControlPanel.setLayout(new BorderLayout());
    myTxControlPanel.add(component, BorderLayout.CENTER);
    // Checked against the saved driver's DBMS, not the temp driver, so the section's visibility is
    // fixed when the panel is built.
    myTxControlHolder.setVisible(TransactionAction.isTransactionsSupported(DbImplUtil.getDbms(configurable.getDriver())));


    // Predefined drivers get no icon choice; saveData and reset test this same visibility flag to
    // skip the icon.
    if (myConfigurable.getDriver().isPredefined()) {
      myIconPanel.setVisible(false);
    }
    else {
      // Insertion order becomes the combo's item order, and putIfAbsent keeps the first label
      // given to an icon that appears again.
      Map<Icon, String> iconNames = new LinkedHashMap<>();
      int genericCount = 1;
      iconNames.put(DatabaseIcons.UserDriver, "Generic " + genericCount++);

      // Reads, by reflection, every declared field of DatabaseIcons whose name starts with
      // "Driver" as a static Icon; the JDK does not promise any particular field order.
      JBIterable<Icon> genericIcons = JBIterable
          .of(DatabaseIcons.class.getDeclaredFields())
          .filter(f -> f.getName().startsWith("Driver"))
          .map(f -> ReflectionUtil.getStaticFieldValue(DatabaseIcons.class, Icon.class, f.getName()));
      // The counter advances even when putIfAbsent inserts nothing: if the first Driver field is
      // new it gets "Generic 2", and a second one holding an already listed icon still consumes 3,
      // so the next new one is "Generic 4".
      for (Icon icon : genericIcons) {
        iconNames.putIfAbsent(icon, "Generic " + genericCount++);
      }

      // DBMS entries come after the generic ones, sorted by display name with UNKNOWN skipped; a
      // DBMS whose icon is already listed keeps its generic label.
      for (Dbms dbms : JBIterable.from(Dbms.allValues()).sort(comparing(Dbms::getDisplayName))) {
        if (dbms == Dbms.UNKNOWN) continue;
        iconNames.putIfAbsent(dbms.getIcon(), dbms.getDisplayName());
      }

      final CollectionComboBoxModel<Icon> model = new CollectionComboBoxModel<>(new ArrayList<>(iconNames.keySet()));
      myIcon.setModel(model);
      myIcon.setRenderer(new ColoredListCellRenderer<Icon>() {
        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends Icon> list, Icon value, int index, boolean selected, boolean hasFocus) {
          setIcon(value);
          // An icon with no entry in the map, such as a driver icon outside the list, is labelled
          // "Generic".
          append(StringUtil.notNullize(iconNames.get(value), "Generic"));
        }
      });
    }

    // Applied after all content exists so the scroll pane wraps the finished form.
    setupEnclosingScrollPane(myRoot);
  }

  public JComponent getComponent() {
    return myRoot;
  }

  /**
   * Called from $$$setupUI$$$ before layout; the two SQL editors need the project, which plain
   * Swing construction cannot supply.
   */
  private void createUIComponents() {
    myInitScript = new EditorTextField("", myConfigurable.getProject(), SqlFileType.INSTANCE);
    myKeepAliveQuery = new EditorTextField("", myConfigurable.getProject(), SqlFileType.INSTANCE);
  }

  public void saveData(@NotNull DatabaseDriverImpl driver) {
    Object item = myDialect.getSelectedItem();
    // Anything that is not a Language, including no selection, clears the stored dialect to null.
    driver.setSqlDialect(item instanceof Language ? ((Language)item).getID() : null);
    // Taken from the shared selector, not from a control in this form.
    driver.setOption(OPTION_AUTO_COMMIT, mySelector.isAuto());
    driver.setOption(OPTION_AUTO_SYNC, myAutoSyncCheckBox.isSelected());
    driver.setOption(OPTION_FORMAT_SOURCES_ON_SYNC, myFormatSourcesOnSyncCheckBox.isSelected());
    driver.setOption(OPTION_SEND_APP_INFO, mySendAppInfo.isSelected());
    driver.setOption(OPTION_SOURCE_LOADING, (DBIntrospectionOptions.SourceLoading)mySourceLoading.getSelectedItem());
    driver.setOption(OPTION_SCHEMA_CONTROL, (DatabaseDriver.SchemaControl)mySwitchControlBox.getSelectedItem());
    // nullize turns an empty name or "Default" into null, the inverse of reset: a stored null
    // shows "Default" and saves back as null.
    driver.setCodeStyleName(StringUtil.nullize((String)myCodeStyleComboBox.getSelectedItem(), "Default"));
    driver.setInitScript(myInitScript.getText());
    driver.setKeepAliveQuery(myKeepAliveQuery.getText());
    // The icon is written only for user-defined drivers, leaving a predefined driver's icon
    // untouched.
    if (myIconPanel.isVisible()) {
      driver.setIcon((Icon)myIcon.getSelectedItem());
    }
  }

  public void reset(@NotNull DatabaseDriverImpl driver) {
    // A dialect ID that matches no language yields null, leaving the combo without a matching
    // entry.
    myDialect.setSelectedItem(Language.findLanguageByID(driver.getSqlDialect()));
    // Restores the auto-commit mode into the selector that the transaction action reads.
    mySelector.toggle(null, driver.getOption(OPTION_AUTO_COMMIT));
    myAutoSyncCheckBox.setSelected(driver.getOption(OPTION_AUTO_SYNC));
    myFormatSourcesOnSyncCheckBox.setSelected(driver.getOption(OPTION_FORMAT_SOURCES_ON_SYNC));
    mySwitchControlBox.setSelectedItem(driver.getOption(OPTION_SCHEMA_CONTROL));
    mySourceLoading.setSelectedItem(driver.getOption(OPTION_SOURCE_LOADING));
    mySendAppInfo.setSelected(driver.getOption(OPTION_SEND_APP_INFO));
    // Mirrors saveData's handling of "Default", so a missing code style name selects the "Default"
    // entry.
    myCodeStyleComboBox.setSelectedItem(StringUtil.notNullize(driver.getCodeStyleName(), "Default"));
    myInitScript.setText(driver.getInitScript());
    myKeepAliveQuery.setText(driver.getKeepAliveQuery());
    if (myIconPanel.isVisible()) {
      myIcon.setSelectedItem(driver.getIcon(0));
    }

    // Runs last so the editors filled above are switched to the dialect of the driver being
    // loaded, not the temp driver used by the combo listener.
    resetSQLFieldsDialect(DbSqlUtil.getSqlDialect(driver));
  }

  void resetSQLFieldsDialect(@NotNull SqlLanguageDialect dialect) {
    DatabaseDialogsHelper.setTextFieldLanguage(myInitScript, dialect);
    DatabaseDialogsHelper.setTextFieldLanguage(myKeepAliveQuery, dialect);
  }

  // Builds the form: connection, introspection and other sections inside a scroll pane
  private void $$$setupUI$$$() {
    // Must come first: myInitScript and myKeepAliveQuery are added to the layout below and would
    // be null otherwise.
    createUIComponents();
    myRoot = new JBScrollPane();
    JPanel content = new JPanel();
    // Four rows: Connection in row 0, Introspection in 1, Other in 2 and a growing spacer in 3
    // that absorbs spare height.
    content.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myRoot.setViewportView(content);

    JPanel connectionPanel = new JPanel();
    connectionPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    connectionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    // In these constraints 8 is the west anchor and 3 is fill both; the last two numbers are the
    // horizontal and vertical size policies.
    content.add(connectionPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    connectionPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Connection", 0, 0, null, null));
    JLabel switchSchemaLabel = new JLabel();
    switchSchemaLabel.setText("Switch schema:");
    connectionPanel.add(switchSchemaLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    mySwitchControlBox = new ComboBox<>();
    connectionPanel.add(mySwitchControlBox, new GridConstraints(1, 1, 1, 1, 8, 0, 2, 0, null, null, null));
    JLabel startupScriptLabel = new JLabel();
    startupScriptLabel.setText("Startup script:");
    connectionPanel.add(startupScriptLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    // Fill horizontal with horizontal policy 6 (can grow and want grow) lets the SQL editors take
    // the rest of the row's width.
    connectionPanel.add(myInitScript, new GridConstraints(2, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    myTxControlHolder = new JPanel();
    myTxControlHolder.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The extra arguments give indent 0 and use-parent-layout true, so the label and control
    // inside share the connection grid's columns and stay aligned with the rows below.
    connectionPanel.add(myTxControlHolder, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null, 0, true));
    JLabel txControlLabel = new JLabel();
    txControlLabel.setText("Transaction control:");
    myTxControlHolder.add(txControlLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myTxControlPanel = new JPanel();
    myTxControlPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myTxControlHolder.add(myTxControlPanel, new GridConstraints(0, 1, 1, 1, 8, 2, 3, 3, null, null, null));
    JLabel keepAliveLabel = new JLabel();
    keepAliveLabel.setText("Keep-alive query:");
    connectionPanel.add(keepAliveLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    connectionPanel.add(myKeepAliveQuery, new GridConstraints(3, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    // Policy 6 in the vertical slot makes this spacer take the leftover height, keeping the
    // sections at the top.
    content.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

    JPanel otherPanel = new JPanel();
    otherPanel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    otherPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    content.add(otherPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    otherPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Other", 0, 0, null, null));
    JBLabel codeStyleLabel = new JBLabel();
    codeStyleLabel.setText("Code style:");
    otherPanel.add(codeStyleLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myCodeStyleComboBox = new ComboBox<>();
    myCodeStyleComboBox.setEnabled(true);
    otherPanel.add(myCodeStyleComboBox, new GridConstraints(2, 1, 1, 2, 8, 0, 2, 0, null, null, null));
    JBLabel dialectLabel = new JBLabel();
    dialectLabel.setText("Dialect:");
    otherPanel.add(dialectLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myDialect = new ComboBox();
    otherPanel.add(myDialect, new GridConstraints(1, 1, 1, 1, 0, 1, 2, 0, null, null, null));
    myFormatSourcesOnSyncCheckBox = new JBCheckBox();
    myFormatSourcesOnSyncCheckBox.setText("Format synced sources");
    otherPanel.add(myFormatSourcesOnSyncCheckBox, new GridConstraints(3, 0, 1, 3, 8, 0, 2, 0, null, null, null));
    myIconPanel = new JPanel();
    myIconPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Also uses the parent grid's columns, so the icon row lines up with Dialect and Code style
    // and can be hidden without disturbing them.
    otherPanel.add(myIconPanel, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null, 0, true));
    JBLabel iconLabel = new JBLabel();
    iconLabel.setText("Icon:");
    myIconPanel.add(iconLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myIcon = new ComboBox<>();
    myIconPanel.add(myIcon, new GridConstraints(0, 1, 1, 1, 0, 1, 2, 0, null, null, null));
    // Fills the third column so the Dialect and Icon combos do not stretch across the whole width.
    otherPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));

    JPanel introspectionPanel = new JPanel();
    introspectionPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    introspectionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    content.add(introspectionPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    introspectionPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Introspection", 0, 0, null, null));
    JBLabel loadSourcesLabel = new JBLabel();
    loadSourcesLabel.setText("Load sources for:");
    introspectionPanel.add(loadSourcesLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    mySourceLoading = new ComboBox<>();
    // Placeholder only; the constructor swaps in the enum model.
    mySourceLoading.setModel(new DefaultComboBoxModel<>());
    introspectionPanel.add(mySourceLoading, new GridConstraints(1, 1, 1, 1, 8, 0, 2, 0, null, null, null));
    myAutoSyncCheckBox = new JBCheckBox();
    myAutoSyncCheckBox.setText("Auto sync");
    introspectionPanel.add(myAutoSyncCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    mySendAppInfo = new JCheckBox();
    mySendAppInfo.setText("Send application info");
    introspectionPanel.add(mySendAppInfo, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 3, null, null, null));

    // Links each label to its control so label focus and accessibility target the right component.
    switchSchemaLabel.setLabelFor(mySwitchControlBox);
    startupScriptLabel.setLabelFor(myInitScript);
    keepAliveLabel.setLabelFor(myKeepAliveQuery);
    codeStyleLabel.setLabelFor(myCodeStyleComboBox);
    dialectLabel.setLabelFor(myDialect);
    iconLabel.setLabelFor(myIcon);
    loadSourcesLabel.setLabelFor(mySourceLoading);
  }

  /**
   * Returns the same scroll pane as getComponent.
   */
  public JComponent $$$getRootComponent$$$() {
    return myRoot;
  }
}
