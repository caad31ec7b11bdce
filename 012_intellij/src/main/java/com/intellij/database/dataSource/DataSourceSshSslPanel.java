/*
 * Builds the SSH/SSL tab of a data source dialog as one scroll pane: an embedded SSH panel, a "Use
 * SSL" checkbox with three certificate and key path fields, a "Copy from..." link and a
 * test-connection panel. The constructor first creates and lays out every widget, then loads
 * values through reset. reset passes the SSH part to the SSH panel and fills the SSL fields from
 * the source's SSL configuration; saveData does the reverse, turning the field texts and checkbox
 * into a new configuration. The checkbox drives whether the path fields are enabled and whether
 * the copy link is shown.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.labels.LinkListener;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Consumer;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceSshSslPanel {
  private final Project myProject;
  private final LocalDataSource myDataSource;
  private final DataSourceConfigurable myDialog;
  private JBScrollPane myRoot;
  private JBCheckBox myUseSSLJBCheckBox;
  private JPanel mySslPanel;
  private LinkLabel mySslCopyFrom;
  private TextFieldWithBrowseButton myCaCertFileField;
  private TextFieldWithBrowseButton myClientCertFileField;
  private TextFieldWithBrowseButton myClientKeyFileField;
  /**
   * Anonymous subclass that takes the data source and host/port from the owning dialog rather than
   * from its own state.
   */
  private DataSourceSshPanel mySshPanel;
  private DataSourceTestConnectionPanel myTestConnectionPanel;

  public DataSourceSshSslPanel(@NotNull final Project project, @NotNull LocalDataSource dataSource, @NotNull DataSourceConfigurable dialog) {
    myProject = project;
    myDataSource = dataSource;
    myDialog = dialog;

    // Must come first: it creates every component field, and reset and the listener calls below
    // dereference them.
    $$$setupUI$$$();

    DatabaseDialogsHelper.setupEnclosingScrollPane(myRoot);
    // The false flag is handed on to the SSH panel's reset.
    reset(myDataSource, false);

    myUseSSLJBCheckBox.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        updateSslPanel();
      }
    });

    addActionListener("Choose SSL Certificate Authority File", myCaCertFileField);
    addActionListener("Choose Client Certificate File", myClientCertFileField);
    addActionListener("Choose Client Key File", myClientKeyFileField);

    // The change listener is attached after reset, so the checkbox state loaded there has not been
    // applied yet; this call applies it once.
    updateSslPanel();
  }

  public void updateSslPanel() {
    boolean enabled = myUseSSLJBCheckBox.isSelected();
    // Passing true also enables or disables the nested labels and path fields, not just the
    // container.
    UIUtil.setEnabled(mySslPanel, enabled, true);
    mySslCopyFrom.setVisible(myUseSSLJBCheckBox.isSelected());
  }

  private static void addActionListener(String title, TextFieldWithBrowseButton field) {
    // The chooser picks a single file, with no folders and no multiple selection.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, true, false, false);
    // The chosen path replaces the field's whole text; no project is given to the chooser.
    field.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<>(title, "",
                                                                                       field, null, descriptor,
                                                                                       TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));
  }

  @NotNull
  protected JComponent getComponent() {
    return myRoot;
  }

  @NotNull
  public DataSourceTestConnectionPanel getTestConnectionPanel() {
    return myTestConnectionPanel;
  }

  /**
   * Runs inside the layout method before anything is added, so it must create each component that
   * the layout places but does not build itself.
   */
  private void createUIComponents() {
    myTestConnectionPanel = new DataSourceTestConnectionPanel(myDialog);
    mySshPanel = new DataSourceSshPanel(myProject, myDataSource, myDialog.getSecretService(), myDialog) {
      @Override
      protected LocalDataSource getActualDataSource(LocalDataSource dataSource) {
        // When the controller has a configurable open for that source, its temporary connection
        // data source is used; otherwise the superclass result is returned.
        DataSourceConfigurable configurable = DataSourceSshSslPanel.this.myDialog.getController().getConfigurable(dataSource, false, DataSourceConfigurable.class);
        return configurable != null ? configurable.getTempDataSourceForConnection() : super.getActualDataSource(dataSource);
      }

      @Nullable
      @Override
      protected Pair<String, String> getActualHostPort() {
        String url = DataSourceSshSslPanel.this.myDialog.getUrl();
        DatabaseDriver driver = DataSourceSshSslPanel.this.myDialog.getDriver();
        // The host and port are parsed from the dialog's current URL with the driver's URL
        // parsers; either value missing gives null.
        return url == null || driver == null ? null : JdbcUrlParserUtil.extractHostPort(driver.getJDBCUrlParsers(), url, null);
      }
    };
    // copies the certificate paths of the chosen data source and turns SSL on
    mySslCopyFrom = createLabel(ds -> ds.getSslCfg() != null, dataSource -> {
      DataSourceSslConfiguration ssl = dataSource.getSslCfg();
      if (ssl == null) return;
      // Only the three paths are taken from the source; its enabled flag is replaced by true.
      DataSourceSslConfiguration c = new DataSourceSslConfiguration(ssl.myCaCertPath, ssl.myClientCertPath, ssl.myClientKeyPath, true);
      setupFromSslCfg(c);
    }, "No data sources with SSL");
  }

  @NotNull
  private LinkLabel createLabel(@NotNull Condition<LocalDataSource> condition,
                                @NotNull Consumer<LocalDataSource> processor,
                                @NotNull String emptyText) {

    // The text given here is later replaced with "Copy from..." by the layout method.
    LinkLabel link = new LinkLabel("Copy from ...", null, new LinkListener<Void>() {
      @Override
      public void linkSelected(LinkLabel src, Void data) {
        // The candidate list is rebuilt on every click, so it follows the project's current data
        // sources.
        List<LocalDataSource> sources = findAvailableDataSources(condition);
        JBList<LocalDataSource> list = new JBList<>(sources);
        if (sources.isEmpty()) {
          // With no candidates, a one-item popup shows emptyText; it has no chosen callback, so
          // picking the item does nothing.
          JBList<String> emptyList = new JBList<>(emptyText);
          emptyList.installCellRenderer((Object dom) -> {
            JBLabel label = new JBLabel((String)dom, null, SwingConstants.LEFT);
            label.setBorder(JBUI.Borders.empty(2, 4));
            return label;
          });
          JBPopupFactory.getInstance().createListPopupBuilder(emptyList).setRequestFocus(true).createPopup().showUnderneathOf(src);
        }
        else {
          list.installCellRenderer((Object ds) -> {
            JBLabel label = new JBLabel(((LocalDataSource)ds).getName(), ((LocalDataSource)ds).getBaseIcon(), SwingConstants.LEFT);
            label.setBorder(JBUI.Borders.empty(2, 4));
            return label;
          });
          JBPopupFactory.getInstance().createListPopupBuilder(list)
            .setRequestFocus(true).setItemChoosenCallback(() -> {
            // The JBList wraps the same sources list, so the selected index maps straight into it;
            // a negative index means nothing is selected.
            int i = list.getSelectedIndex();
            if (i < 0) return;
            LocalDataSource source = sources.get(i);
            processor.consume(source);
          }).createPopup().showUnderneathOf(src);
        }
      }
    });
    return link;
  }

  @NotNull
  private List<LocalDataSource> findAvailableDataSources(Condition<LocalDataSource> condition) {
    List<DbDataSource> dataSources = DbPsiFacade.getInstance(myProject).getDataSources();
    // Each DbDataSource is unwrapped to its delegate, only LocalDataSource instances are kept, the
    // source being edited is dropped by identity, then the caller's condition is applied. Example:
    // three sources, one being edited and one without an SSL configuration, leaves one.
    return JBIterable.from(dataSources).map(DbElement::getDelegate).filter(LocalDataSource.class).filter(ds -> ds != myDataSource)
      .filter(condition).toList();
  }

  private void setupFromSslCfg(@Nullable DataSourceSslConfiguration ssl) {
    // A null configuration leaves every SSL widget as it was, so resetting to a source without SSL
    // keeps the previous field values.
    if (ssl == null) return;
    myUseSSLJBCheckBox.setSelected(ssl.myEnabled);
    myCaCertFileField.setText(ssl.myCaCertPath);
    myClientCertFileField.setText(ssl.myClientCertPath);
    myClientKeyFileField.setText(ssl.myClientKeyPath);
  }

  public void reset(@NotNull LocalDataSource ds, boolean resetCredentials) {
    mySshPanel.reset(ds, resetCredentials);

    // The SSH fields are loaded first, then the SSL widgets.
    setupFromSslCfg(ds.getSslCfg());
  }

  public void saveData(@NotNull LocalDataSource ds, boolean copyCredentials) {
    mySshPanel.saveData(ds, copyCredentials);

    DataSourceSslConfiguration newSsl = getSslCfg();
    // Example traces: no stored SSL and isEmpty true leaves the source untouched; stored SSL and
    // isEmpty true clears it to null; isEmpty false always stores the new object.
    if (ds.getSslCfg() != null || !newSsl.isEmpty()) ds.setSslCfg(newSsl.isEmpty() ? null : newSsl);
  }

  @NotNull
  public DataSourceSslConfiguration getSslCfg() {
    // A fresh object is built on each call from the current widget state, so it never holds edits
    // made afterwards.
    return new DataSourceSslConfiguration(
      getCaCertFilePath(), getClientCertFilePath(), getClientKeyFilePath(), getUseSsl()
    );
  }

  @NotNull
  public String getCaCertFilePath() {
    return myCaCertFileField.getText();
  }

  @NotNull
  public String getClientCertFilePath() {
    return myClientCertFileField.getText();
  }

  @NotNull
  public String getClientKeyFilePath() {
    return myClientKeyFileField.getText();
  }

  public boolean getUseSsl() {
    return myUseSSLJBCheckBox.isSelected();
  }

  public void onApply() {
    // Only the SSH panel takes part in apply; the SSL values are written solely through saveData.
    mySshPanel.onApply();
  }

  @NotNull
  public DataSourceSshPanel getSshPanel() {
    return mySshPanel;
  }

  /**
   * Builds a six-row grid: row 0 the SSH panel, 1 a separator, 2 the checkbox and copy link, 3 the
   * SSL sub-panel, 4 another separator, 5 the test-connection panel.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    JBScrollPane pane = new JBScrollPane();
    myRoot = pane;
    JPanel content = new JPanel();
    content.setLayout(new GridLayoutManager(6, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    pane.setViewportView(content);
    content.add(new TitledSeparator(), new GridConstraints(1, 0, 1, 4, 0, 1, 3, 0, null, null, null, 0, true));
    JBCheckBox useSslBox = new JBCheckBox();
    myUseSSLJBCheckBox = useSslBox;
    useSslBox.setText("Use SSL");
    useSslBox.setMnemonic('L');
    // Index 6 of "Use SSL" is the L, which is underlined to match the mnemonic.
    useSslBox.setDisplayedMnemonicIndex(6);
    content.add(useSslBox, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null, 0, true));
    JPanel sslPanel = new JPanel();
    mySslPanel = sslPanel;
    sslPanel.setLayout(new GridLayoutManager(3, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The SSL sub-panel has its own three-row grid, one row each for CA, client certificate and
    // client key, with labels in column 0 and fields spanning columns 1 to 3.
    content.add(sslPanel, new GridConstraints(3, 0, 1, 4, 0, 3, 3, 3, null, null, null, 0, true));
    JBLabel caLabel = new JBLabel();
    caLabel.setText("CA file:");
    caLabel.setDisplayedMnemonic('A');
    caLabel.setDisplayedMnemonicIndex(1);
    sslPanel.add(caLabel, new GridConstraints(0, 0, 1, 1, 0, 1, 0, 0, null, null, null, 0, true));
    JBLabel clientCertLabel = new JBLabel();
    clientCertLabel.setText("Client certificate file:");
    clientCertLabel.setDisplayedMnemonic('C');
    clientCertLabel.setDisplayedMnemonicIndex(0);
    sslPanel.add(clientCertLabel, new GridConstraints(1, 0, 1, 1, 0, 1, 0, 0, null, null, null, 0, true));
    TextFieldWithBrowseButton caField = new TextFieldWithBrowseButton();
    myCaCertFileField = caField;
    sslPanel.add(caField, new GridConstraints(0, 1, 1, 3, 0, 1, 6, 0, null, null, null, 0, true));
    TextFieldWithBrowseButton clientCertField = new TextFieldWithBrowseButton();
    myClientCertFileField = clientCertField;
    sslPanel.add(clientCertField, new GridConstraints(1, 1, 1, 3, 0, 1, 6, 0, null, null, null, 0, true));
    TextFieldWithBrowseButton clientKeyField = new TextFieldWithBrowseButton();
    myClientKeyFileField = clientKeyField;
    sslPanel.add(clientKeyField, new GridConstraints(2, 1, 1, 3, 0, 1, 6, 0, null, null, null, 0, true));
    JBLabel clientKeyLabel = new JBLabel();
    clientKeyLabel.setText("Client key file:");
    clientKeyLabel.setDisplayedMnemonic('K');
    clientKeyLabel.setDisplayedMnemonicIndex(7);
    sslPanel.add(clientKeyLabel, new GridConstraints(2, 0, 1, 1, 0, 1, 0, 0, null, null, null, 0, true));
    mySslCopyFrom.setText("Copy from...");
    // 1 is SwingConstants.TOP, so the link aligns with the top of its cell next to the checkbox.
    mySslCopyFrom.setVerticalAlignment(1);
    // Shares row 2 with the checkbox, taking the remaining three columns.
    content.add(mySslCopyFrom, new GridConstraints(2, 1, 1, 3, 4, 0, 0, 0, null, null, null, 0, true));
    content.add(new TitledSeparator(), new GridConstraints(4, 0, 1, 4, 0, 1, 3, 0, null, null, null, 0, true));
    content.add(mySshPanel.$$$getRootComponent$$$(),
                new GridConstraints(0, 0, 1, 4, 0, 3, 7, 0, null, null, null, 0, true));
    content.add(myTestConnectionPanel.$$$getRootComponent$$$(),
                new GridConstraints(5, 0, 1, 4, 0, 3, 3, 7, null, null, null));
    // Binding each label to its field lets the label's mnemonic move focus into that field.
    caLabel.setLabelFor(caField);
    clientCertLabel.setLabelFor(clientCertField);
    clientKeyLabel.setLabelFor(clientKeyField);
  }

  public JComponent $$$getRootComponent$$$() {
    // Returns the same scroll pane as getComponent.
    return myRoot;
  }
}
