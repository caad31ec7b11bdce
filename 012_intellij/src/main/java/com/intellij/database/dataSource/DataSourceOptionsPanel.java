package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.CodeStyleScheme;
import com.intellij.psi.impl.source.codeStyle.CodeStyleSchemesImpl;
import com.intellij.sql.SqlFileType;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.ExpandableEditorSupport;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.ui.SortedComboBoxModel;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class DataSourceOptionsPanel {
  private final DataSourceConfigurable myConfigurable;
  private JBScrollPane myRoot;
  private JBCheckBox myGenericIntrospector;
  private ComboBox<DBIntrospectionOptions.SourceLoading> mySourceLoading;
  private ComboBox<DatabaseDriver.SchemaControl> mySwitchControlBox;
  private JBCheckBox mySingleDatabase;
  private ComboBox<String> myCodeStyleComboBox;
  private JBCheckBox mySingleConnectionCheckBox;
  private JBCheckBox myCheckOutdatedCheckBox;
  private JBCheckBox myKeepAliveEnable;
  private JBTextField myKeepAliveTimeout;
  private JBCheckBox myAutoCloseEnable;
  private EditorTextField myInitScript;
  private JBTextField myAutoCloseTimeout;
  private JBCheckBox myAutoSyncCheckBox;
  private JBCheckBox myReadOnlyCheckBox;
  private JPanel myTxControlPanel;
  private JPanel myTxControlHolder;
  private final DataSourceGeneralPanel.MyTxIsolationSelector mySelector = new DataSourceGeneralPanel.MyTxIsolationSelector();

  public DataSourceOptionsPanel(@NotNull DataSourceConfigurable configurable) {
    myConfigurable = configurable;
    $$$setupUI$$$();
    mySourceLoading.setModel(new EnumComboBoxModel<>(DBIntrospectionOptions.SourceLoading.class));
    mySourceLoading.setRenderer(new ListCellRendererWrapper<DBIntrospectionOptions.SourceLoading>() {
      @Override
      public void customize(JList list, DBIntrospectionOptions.SourceLoading value, int index, boolean selected, boolean hasFocus) {
        String text = "None";
        if (value == DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES) {
          text = "All schemas";
        }
        if (value == DBIntrospectionOptions.SourceLoading.USER_SOURCES) {
          text = "All excl. system schemas";
        }
        setText(text);
      }
    });
    mySwitchControlBox.setModel(new EnumComboBoxModel<>(DatabaseDriver.SchemaControl.class));
    mySwitchControlBox.setRenderer(new ListCellRendererWrapper<DatabaseDriver.SchemaControl>() {
      @Override
      public void customize(JList list, DatabaseDriver.SchemaControl value, int index, boolean selected, boolean hasFocus) {
        String name = ObjectUtils.notNull(value, DatabaseDriver.SchemaControl.AUTOMATIC).displayName();
        setText(StringUtil.capitalize(StringUtil.toLowerCase(name)));
      }
    });
    LocalDataSource dataSource = myConfigurable.getDataSource();
    myGenericIntrospector.setVisible(DBIntrospectorFactory.hasNativeIntrospector(dataSource.getDbms()));
    mySingleDatabase.setVisible(JdbcUrlParserUtil.isDatabaseBounded(dataSource));
    new ExpandableEditorSupport(myInitScript);
    DatabaseDialogsHelper.setTextFieldLanguage(myInitScript, DbSqlUtil.getSqlDialect(dataSource));
    myKeepAliveEnable.addActionListener(this::update);
    myAutoCloseEnable.addActionListener(this::update);
    SortedComboBoxModel<String> codeStyleNamesModel = new SortedComboBoxModel<>(String.CASE_INSENSITIVE_ORDER);
    List<CodeStyleScheme> allSchemes = CodeStyleSchemesImpl.getSchemeManager().getAllSchemes();
    for (CodeStyleScheme scheme : allSchemes) codeStyleNamesModel.add(scheme.getName());
    myCodeStyleComboBox.setModel(codeStyleNamesModel);
    JComponent txComponent =
      DbUIUtil.createActionComponent(new DataSourceGeneralPanel.DataSourceTxModeAction(mySelector, dataSource.getDbms()));
    myTxControlPanel.setLayout(new BorderLayout());
    myTxControlPanel.add(txComponent, BorderLayout.CENTER);
    myTxControlHolder.setVisible(TransactionAction.isTransactionsSupported(dataSource.getDbms()));
    DatabaseDialogsHelper.setupEnclosingScrollPane(myRoot);
    new UiNotifyConnector(myRoot, new Activatable() {
      @Override
      public void showNotify() {
        DatabaseDialogsHelper.setTextFieldLanguage(myInitScript, DbSqlUtil.getSqlDialect(myConfigurable.getTempDataSource()));
      }

      @Override
      public void hideNotify() {  }
    });
  }

  private void createUIComponents() {
    myInitScript = new EditorTextField("", myConfigurable.getProject(), SqlFileType.INSTANCE);
  }

  private void update(ActionEvent ignore) {
    myKeepAliveTimeout.setEnabled(myKeepAliveEnable.isSelected());
    myAutoCloseTimeout.setEnabled(myAutoCloseEnable.isSelected());
  }

  public void setSourceLoading(@NotNull DBIntrospectionOptions.SourceLoading mode) {
    mySourceLoading.setSelectedItem(mode);
  }

  public JComponent getComponent() {
    return myRoot;
  }

  public void saveData(@NotNull LocalDataSource dataSource) {
    dataSource.setAutoCommit(mySelector.isAuto());
    dataSource.setTxIsolation(mySelector.getIsolation().getIsolation());
    dataSource.setAutoSynchronize(myAutoSyncCheckBox.isSelected());
    dataSource.setReadOnly(myReadOnlyCheckBox.isSelected());
    dataSource.setUseLegacyIntrospector(myGenericIntrospector.isSelected());
    dataSource.setRewriteBounds(!mySingleDatabase.isSelected());
    dataSource.setSourceLoading(ObjectUtils.notNull((DBIntrospectionOptions.SourceLoading)mySourceLoading.getSelectedItem(), DBIntrospectionOptions.SourceLoading.NO_SOURCES));
    dataSource.setSchemaControl(ObjectUtils.notNull((DatabaseDriver.SchemaControl)mySwitchControlBox.getSelectedItem(), DatabaseDriver.SchemaControl.AUTOMATIC));
    dataSource.setCodeStyleName(StringUtil.nullize((String)myCodeStyleComboBox.getSelectedItem(), "Default"));
    dataSource.setSingleConnection(mySingleConnectionCheckBox.isSelected());
    dataSource.setCheckOutdated(myCheckOutdatedCheckBox.isSelected());
    dataSource.setInitScript(myInitScript.getText());
    dataSource.setKeepAlive(myKeepAliveEnable.isSelected());
    dataSource.setAutoClose(myAutoCloseEnable.isSelected());
    dataSource.setKeepAliveTimeout(StringUtil.parseInt(myKeepAliveTimeout.getText(), 0));
    dataSource.setAutoCloseTimeout(StringUtil.parseInt(myAutoCloseTimeout.getText(), 0));
  }

  public void reset(LocalDataSource dataSource) {
    mySelector.toggle(null, dataSource.isAutoCommit());
    mySelector.select(TransactionAction.TxIsolation.of(dataSource.getTxIsolation()), null);
    myAutoSyncCheckBox.setSelected(dataSource.isAutoSynchronize());
    myReadOnlyCheckBox.setSelected(dataSource.isReadOnly());
    mySourceLoading.setSelectedItem(dataSource.getSourceLoading());
    mySwitchControlBox.setSelectedItem(dataSource.getSchemaControl());
    myGenericIntrospector.setSelected(dataSource.useLegacyIntrospector());
    mySingleDatabase.setSelected(!dataSource.isRewriteBounds());
    myCodeStyleComboBox.setSelectedItem(StringUtil.notNullize(dataSource.getCodeStyleName(), "Default"));
    mySingleConnectionCheckBox.setSelected(dataSource.isSingleConnection());
    myCheckOutdatedCheckBox.setSelected(dataSource.shouldCheckOutdated());
    myInitScript.setText(dataSource.getInitScript());
    myKeepAliveEnable.setSelected(dataSource.isKeepAlive());
    myAutoCloseEnable.setSelected(dataSource.isAutoClose());
    myKeepAliveTimeout.setText(String.valueOf(dataSource.getKeepAliveTimeout()));
    myAutoCloseTimeout.setText(String.valueOf(dataSource.getAutoCloseTimeout()));
    update(null);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    final JBScrollPane rootScrollPane;
    rootScrollPane = new JBScrollPane();
    myRoot = rootScrollPane;
    final JPanel contentPanel;
    contentPanel = new JPanel();
    contentPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootScrollPane.setViewportView(contentPanel);
    final Spacer bottomSpacer;
    bottomSpacer = new Spacer();
    contentPanel.add(bottomSpacer, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel connectionPanel;
    connectionPanel = new JPanel();
    connectionPanel.setLayout(new GridLayoutManager(8, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    connectionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    contentPanel.add(connectionPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    connectionPanel.setBorder(com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Connection", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JBCheckBox keepAliveCheckBox;
    keepAliveCheckBox = new JBCheckBox();
    myKeepAliveEnable = keepAliveCheckBox;
    keepAliveCheckBox.setText("Run keep-alive query each");
    connectionPanel.add(keepAliveCheckBox, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBTextField keepAliveField;
    keepAliveField = new JBTextField();
    myKeepAliveTimeout = keepAliveField;
    connectionPanel.add(keepAliveField, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBLabel keepAliveUnitLabel;
    keepAliveUnitLabel = new JBLabel();
    keepAliveUnitLabel.setText("sec.");
    connectionPanel.add(keepAliveUnitLabel, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox autoCloseCheckBox;
    autoCloseCheckBox = new JBCheckBox();
    myAutoCloseEnable = autoCloseCheckBox;
    autoCloseCheckBox.setText("Auto-disconnect after ");
    connectionPanel.add(autoCloseCheckBox, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBTextField autoCloseField;
    autoCloseField = new JBTextField();
    myAutoCloseTimeout = autoCloseField;
    connectionPanel.add(autoCloseField, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer connectionSpacer;
    connectionSpacer = new Spacer();
    connectionPanel.add(connectionSpacer, new GridConstraints(4, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    final JBLabel autoCloseUnitLabel;
    autoCloseUnitLabel = new JBLabel();
    autoCloseUnitLabel.setText("sec.");
    connectionPanel.add(autoCloseUnitLabel, new GridConstraints(5, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel switchSchemaLabel;
    switchSchemaLabel = new JLabel();
    switchSchemaLabel.setText("Switch schema:");
    connectionPanel.add(switchSchemaLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final ComboBox switchSchemaComboBox;
    switchSchemaComboBox = new ComboBox();
    mySwitchControlBox = switchSchemaComboBox;
    connectionPanel.add(switchSchemaComboBox, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel initScriptLabel;
    initScriptLabel = new JLabel();
    initScriptLabel.setText("Startup script:");
    connectionPanel.add(initScriptLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final EditorTextField initScriptField;
    initScriptField = myInitScript;
    connectionPanel.add(initScriptField, new GridConstraints(7, 1, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox readOnlyCheckBox;
    readOnlyCheckBox = new JBCheckBox();
    myReadOnlyCheckBox = readOnlyCheckBox;
    readOnlyCheckBox.setText("Read-only");
    connectionPanel.add(readOnlyCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox singleConnectionCheckBox;
    singleConnectionCheckBox = new JBCheckBox();
    mySingleConnectionCheckBox = singleConnectionCheckBox;
    singleConnectionCheckBox.setText("Single connection mode");
    connectionPanel.add(singleConnectionCheckBox, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox singleDatabaseCheckBox;
    singleDatabaseCheckBox = new JBCheckBox();
    mySingleDatabase = singleDatabaseCheckBox;
    singleDatabaseCheckBox.setText("Single database mode");
    singleDatabaseCheckBox.setMnemonic('S');
    singleDatabaseCheckBox.setDisplayedMnemonicIndex(0);
    connectionPanel.add(singleDatabaseCheckBox, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel txControlHolder;
    txControlHolder = new JPanel();
    myTxControlHolder = txControlHolder;
    txControlHolder.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    connectionPanel.add(txControlHolder, new GridConstraints(1, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel txControlLabel;
    txControlLabel = new JLabel();
    txControlLabel.setText("Transaction control:");
    txControlHolder.add(txControlLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel txControlPanel;
    txControlPanel = new JPanel();
    myTxControlPanel = txControlPanel;
    txControlPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    txControlHolder.add(txControlPanel, new GridConstraints(0, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JPanel otherPanel;
    otherPanel = new JPanel();
    otherPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    otherPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    contentPanel.add(otherPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    otherPanel.setBorder(com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Other", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JBLabel codeStyleLabel;
    codeStyleLabel = new JBLabel();
    codeStyleLabel.setText("Code style:");
    otherPanel.add(codeStyleLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final ComboBox codeStyleComboBox;
    codeStyleComboBox = new ComboBox();
    myCodeStyleComboBox = codeStyleComboBox;
    codeStyleComboBox.setEnabled(true);
    otherPanel.add(codeStyleComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel introspectionPanel;
    introspectionPanel = new JPanel();
    introspectionPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    introspectionPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    contentPanel.add(introspectionPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    introspectionPanel.setBorder(com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Introspection", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JBCheckBox genericIntrospectorCheckBox;
    genericIntrospectorCheckBox = new JBCheckBox();
    myGenericIntrospector = genericIntrospectorCheckBox;
    genericIntrospectorCheckBox.setText("Introspect using JDBC metadata");
    genericIntrospectorCheckBox.setMnemonic('M');
    genericIntrospectorCheckBox.setDisplayedMnemonicIndex(22);
    introspectionPanel.add(genericIntrospectorCheckBox, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox checkOutdatedCheckBox;
    checkOutdatedCheckBox = new JBCheckBox();
    myCheckOutdatedCheckBox = checkOutdatedCheckBox;
    checkOutdatedCheckBox.setText("Warn when editing an outdated DDL");
    introspectionPanel.add(checkOutdatedCheckBox, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final ComboBox sourceLoadingComboBox;
    sourceLoadingComboBox = new ComboBox();
    mySourceLoading = sourceLoadingComboBox;
    sourceLoadingComboBox.setModel(new DefaultComboBoxModel());
    introspectionPanel.add(sourceLoadingComboBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBCheckBox autoSyncCheckBox;
    autoSyncCheckBox = new JBCheckBox();
    myAutoSyncCheckBox = autoSyncCheckBox;
    autoSyncCheckBox.setText("Auto sync");
    introspectionPanel.add(autoSyncCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JBLabel sourceLoadingLabel;
    sourceLoadingLabel = new JBLabel();
    sourceLoadingLabel.setText("Load sources for:");
    introspectionPanel.add(sourceLoadingLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    switchSchemaLabel.setLabelFor(switchSchemaComboBox);
    initScriptLabel.setLabelFor(initScriptField);
    codeStyleLabel.setLabelFor(codeStyleComboBox);
    sourceLoadingLabel.setLabelFor(sourceLoadingComboBox);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myRoot;
  }
}
