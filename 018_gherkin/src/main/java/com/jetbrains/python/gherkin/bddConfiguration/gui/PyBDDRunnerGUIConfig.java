package com.jetbrains.python.gherkin.bddConfiguration.gui;

import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.run.AbstractPythonRunConfigurationParams;
import com.jetbrains.python.run.PyCommonOptionsForm;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.util.Arrays;

/**
 * Form of a BDD run configuration: the common Python settings, the feature files or folders to run, the scenarios to run
 * (one per line each; none for all) and the framework's additional arguments.
 */
public class PyBDDRunnerGUIConfig {
  @NotNull
  private final JPanel myMainPanel = new JPanel();
  @NotNull
  private final PyCommonOptionsForm myForm = new PyCommonOptionsForm();
  @NotNull
  private final JTextArea myToRun = new JTextArea(3, 40);
  @NotNull
  private final JTextArea myScenarioNames = new JTextArea(3, 40);
  @NotNull
  private final JTextField myAdditionalParams = new JTextField();

  public PyBDDRunnerGUIConfig(@NotNull final PyBDDRunConfiguration<?> configuration) {
    // The Y axis stacks each label above its field in the order added, with the common Python
    // options last.
    myMainPanel.setLayout(new BoxLayout(myMainPanel, BoxLayout.Y_AXIS));
    addField("Feature files or folders to run (one per line):", myToRun);
    addField("Scenarios to run (one per line, none for all):", myScenarioNames);
    addField("Additional arguments:", myAdditionalParams);
    myMainPanel.add(myForm.getMainPanel());
  }

  private void addField(@NotNull final String text, @NotNull final javax.swing.JComponent field) {
    final JLabel label = new JLabel(text);
    // This binds the label to its field, so assistive tools and mnemonics reach the field through
    // the label.
    label.setLabelFor(field);
    myMainPanel.add(label);
    myMainPanel.add(field);
  }

  @NotNull
  public AbstractPythonRunConfigurationParams getForm() {
    return myForm;
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @NotNull
  public JTextField getAdditionalParams() {
    return myAdditionalParams;
  }

  /**
   * Each entry becomes one line of the area, so getToRun returns the same values. Blank entries
   * are dropped on the way back: ("a", " b ", "") reads back as ["a", "b"].
   */
  public void setToRun(@NotNull final String... toRun) {
    myToRun.setText(String.join("\n", toRun));
  }

  @NotNull
  public String[] getToRun() {
    return lines(myToRun);
  }

  public void setScenarioNames(@NotNull final String... scenarioNames) {
    myScenarioNames.setText(String.join("\n", scenarioNames));
  }

  @NotNull
  public String[] getScenarioNames() {
    return lines(myScenarioNames);
  }

  @NotNull
  private static String[] lines(@NotNull final JTextArea area) {
    // Trims and drops blank lines, so an empty area gives an empty array, which for scenarios
    // means all of them. "a\n  b \n\n" gives ["a", "b"]. The trim also removes a trailing "\r".
    return Arrays.stream(area.getText().split("\n")).map(String::trim).filter(line -> !line.isEmpty()).toArray(String[]::new);
  }
}
