package com.intellij.database.view.ui;

import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Advanced" tab of a data source page: the driver's properties (name and value), the options and the environment of
 * the driver's process ("NAME=VALUE;..." pairs).
 */
public class AdvancedPropertiesPanel {
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final DefaultTableModel myModel = new DefaultTableModel(new Object[]{"Name", "Value"}, 0);
  private final JBTextField myVmOptionsField = new JBTextField();
  private final JBTextField myVmEnvField = new JBTextField();

  public AdvancedPropertiesPanel(@NotNull Project project, @NotNull Map<String, String> properties,
                                 @NotNull DataSourceConfigurable configurable, @NotNull DatabaseConfigEditor controller) {
    setProperties(properties);
    myPanel.add(new JBScrollPane(new JTable(myModel)), BorderLayout.CENTER);
    JPanel fields = new JPanel(new GridLayout(0, 2));
    JBLabel vmOptionsLabel = new JBLabel("VM options:");
    vmOptionsLabel.setLabelFor(myVmOptionsField);
    fields.add(vmOptionsLabel);
    fields.add(myVmOptionsField);
    JBLabel vmEnvLabel = new JBLabel("VM environment:");
    vmEnvLabel.setLabelFor(myVmEnvField);
    fields.add(vmEnvLabel);
    fields.add(myVmEnvField);
    myPanel.add(fields, BorderLayout.SOUTH);
  }

  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  private void setProperties(@NotNull Map<String, String> properties) {
    // Rows are cleared first, so each call replaces the table's content instead of appending to
    // it.
    myModel.setRowCount(0);
    for (Map.Entry<String, String> entry : properties.entrySet()) {
      myModel.addRow(new Object[]{entry.getKey(), entry.getValue()});
    }
  }

  /** Puts the properties of the table (those with a name) into the map. */
  public void saveProperties(@NotNull Map<String, String> properties) {
    // The map is cleared, so rows deleted from the table are dropped from it as well.
    properties.clear();
    for (int row = 0; row < myModel.getRowCount(); row++) {
      // Names are trimmed and rows with an empty name are skipped; a missing value becomes "".
      String name = StringUtil.trim((String)myModel.getValueAt(row, 0));
      if (StringUtil.isEmpty(name)) continue;
      // Of several rows with the same trimmed name, the last one wins.
      properties.put(name, StringUtil.notNullize((String)myModel.getValueAt(row, 1)));
    }
  }

  /** The properties the old driver sets by default and the user left as they were give way to the new driver's. */
  public void migrateDriver(@Nullable DatabaseDriver oldDriver, @Nullable DatabaseDriver newDriver) {
    // LinkedHashMap keeps the table's row order.
    Map<String, String> properties = new LinkedHashMap<>();
    saveProperties(properties);
    if (oldDriver != null) {
      for (Map.Entry<String, String> entry : oldDriver.getDriverProperties().entrySet()) {
        // Only values still equal to the old driver's default are removed: with old default a=1, a
        // row a=1 goes while a=2 stays.
        if (Comparing.equal(properties.get(entry.getKey()), entry.getValue())) properties.remove(entry.getKey());
      }
    }
    if (newDriver != null) {
      for (Map.Entry<String, String> entry : newDriver.getDriverProperties().entrySet()) {
        // putIfAbsent keeps what the user set; new defaults fill only names that are absent.
        properties.putIfAbsent(entry.getKey(), entry.getValue());
      }
    }
    setProperties(properties);
  }

  @NotNull
  public String getVmOptions() {
    return myVmOptionsField.getText();
  }

  public void setVmOptions(@Nullable String options) {
    myVmOptionsField.setText(StringUtil.notNullize(options));
  }

  @NotNull
  public Map<String, String> getVmEnv() {
    Map<String, String> env = new LinkedHashMap<>();
    // "A=1; B=x=y;C" gives A=1 and B=x=y; "C" has no '=' and "=v" has an empty name, so both are
    // dropped.
    for (String pair : myVmEnvField.getText().split(";")) {
      int eq = pair.indexOf('=');
      // Only the name is trimmed, and the value keeps its spaces; a later duplicate name wins.
      if (eq > 0) env.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    return env;
  }

  public void setVmEnv(@NotNull Map<String, String> env) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : env.entrySet()) {
      if (text.length() > 0) text.append(';');
      // Pairs are joined with ';' and not escaped, the format getVmEnv reads back.
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    myVmEnvField.setText(text.toString());
  }
}
