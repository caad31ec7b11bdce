package com.jetbrains.python.gherkin.gui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.api.PyGherkinApi;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings page for one module: a combo box of BDD frameworks whose first entry is a placeholder
 * meaning no preferred framework is chosen.
 */
class PyBDDModuleConfigurable implements Configurable, ActionListener {

  // Should be initialized before everything (Because it can be used by other methods)
  @NotNull
  private final Module myModule;

  // The rest elements file as UI form
  private JPanel myMainPanel;
  private JComboBox myList;
  private JBLabel myError;

  private String myInitialItem;


  PyBDDModuleConfigurable(@NotNull final Module module) {
    myModule = module;
    setupUI();
  }


  @Nls
  @Override
  public String getDisplayName() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.module.display-name", myModule.getName());
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    // We should use this item as placeholder if usert did not choose prefered framework right now
    myList.addItem(PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.prefered"));
    final PyGherkinApi api = new PyGherkinApi(myModule);
    final List<PyBDDFramework> frameworks = api.getAllFrameworks();
    // With no frameworks the page shows only the error label. The listener is not attached and
    // loadFromApi is not run on this path.
    if (frameworks.isEmpty()) {
      myError.setVisible(true);
      return myError;
    }
    for (final PyBDDFramework framework : frameworks) {
      myList.addItem(framework.getFrameworkName());
    }

    // The listener is attached after the list is filled, so adding items does not call
    // ensureInstalled.
    myList.addActionListener(this);

    // The stored choice is loaded before ensureInstalled, so the check runs against that choice
    // and not the placeholder.
    loadFromApi();

    // Detect if selected is installed
    ensureInstalled();

    return myMainPanel;
  }


  /**
   * Compares display names against the baseline that loadFromApi last recorded.
   */
  @Override
  public boolean isModified() {
    // Modified if user selects different item in list then one stored in config
    return !myList.getSelectedItem().equals(myInitialItem);
  }

  /**
   * Apply changes to API if any
   */
  @Override
  public void apply() throws ConfigurationException {
    final PyGherkinApi api = new PyGherkinApi(myModule);
    final PyBDDFramework framework = api.findFrameworkByName(getSelectedFrameworkName());
    api.setPreferedFramework(framework);

    // Reloading after saving resets the baseline, so isModified returns false until the selection
    // changes again.
    loadFromApi();
  }

  @Override
  public void reset() {
    loadFromApi();
  }

  @Override
  public void disposeUIResources() {

  }

  /**
   * Handle action to control combobox
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    ensureInstalled();
  }

  /**
   * Shows the error label if the chosen framework is not installed, hides it otherwise
   */
  private void ensureInstalled() {
    final PyGherkinApi api = new PyGherkinApi(myModule);
    final PyBDDFramework framework = api.findFrameworkByName(getSelectedFrameworkName());
    // When the selected name matches no framework, the error label stays hidden.
    if (framework != null) {
      myError.setVisible(!api.isInstalledFramework(framework));
    } else {
      myError.setVisible(false);
    }
  }

  @NotNull
  private String getSelectedFrameworkName() {
    return myList.getSelectedItem().toString();
  }

  /**
   * Load value from API and bind it to elements
   */
  private void loadFromApi() {
    final PyGherkinApi api = new PyGherkinApi(myModule);
    final PyBDDFramework framework = api.getPreferedFramework();
    if (framework != null) {
      myList.setSelectedItem(framework.getFrameworkName());
    } else {
      // Index 0 is the placeholder that createComponent adds first.
      myList.setSelectedIndex(0);
    }
    // Baseline for isModified. It is set on every load, reset and apply.
    myInitialItem = myList.getSelectedItem().toString();
  }

  // Init ui

  private void setupUI() {
    /*
   * Init mainPanel 
   */
    final JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // Two rows by five columns. Row 0 holds the label in column 1, the combo in column 2 and the
    // error label in column 4. Row 1 is a vertical spacer across all five columns.
    mainPanel.setLayout(new GridLayoutManager(2, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
    mainPanel.add(spacer1, new GridConstraints(1, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                               1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                               null, null, null));
    /*
     * Init choose framework label
     */
    final JBLabel jBLabel1 = new JBLabel();

    // Set the value from resources for properties
    loadLabelText(jBLabel1, ResourceBundle.getBundle("com/jetbrains/python/gherkin/PyBDDBundle").getString("com.jetbrains.python.gherkin.configuration.choose_framework"));

    mainPanel.add(jBLabel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                null));
    /*
     * Init "does not exist" label
     */
    final JBLabel jBLabel2 = new JBLabel();
    myError = jBLabel2;
    jBLabel2.setEnabled(true);
    // Set the value from resources for properties
    loadLabelText(jBLabel2, ResourceBundle.getBundle("com/jetbrains/python/gherkin/PyBDDBundle").getString("com.jetbrains.python.gherkin.configuration.framework_does_not_exist"));
    // Hidden until ensureInstalled finds the selected framework is not installed, or
    // createComponent finds no frameworks.
    jBLabel2.setVisible(false);
    mainPanel.add(jBLabel2, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                null));
    /*
     * Init list
     */
    final JComboBox comboBox1 = new JComboBox();
    myList = comboBox1;
    mainPanel.add(comboBox1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                 null));
  }


  /**
   * Returns the same panel that createComponent returns when frameworks exist.
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Load label text from some resource (the character after the first single &amp; becomes the keyboard mnemonic)
   *
   * @param label label to load
   * @param text  value of the label's content
   */
  private void loadLabelText(final JLabel label, final String text) {
    // "&&" becomes a literal '&', and a trailing lone '&' is dropped. Only the first single '&'
    // sets the mnemonic; later ones are only removed. "&Run" gives "Run" with mnemonic 'R' at 0.
    // "A&&B" gives "A&B" with no mnemonic.
    final StringBuffer buffer = new StringBuffer();
    boolean isMnemonicSet = false;
    char mnemonic = 0;
    int mnemonicPos = -1;
    for (int pos = 0; pos < text.length(); pos++) {
      if (text.charAt(pos) == '&') {
        // A '&' at the very end has nothing to mark, so it is left out.
        if (++pos == text.length()) {
          break;
        }
        if (!isMnemonicSet && text.charAt(pos) != '&') {
          isMnemonicSet = true;
          // The position is in the stripped text, not the source. For "Save &As" it is 5.
          mnemonicPos = buffer.length();
          mnemonic = text.charAt(pos);
        }
      }
      buffer.append(text.charAt(pos));
    }
    label.setText(buffer.toString());
    if (isMnemonicSet) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicPos);
    }
  }

}
