// Stand-in for the IDE's Python plug-in: the form of the common settings of Python runs (interpreter, its options, working folder,
// environment variables as NAME=VALUE separated by ";", whether the host's variables are passed on).
package com.jetbrains.python.run;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.LinkedHashMap;
import java.util.Map;

public class PyCommonOptionsForm implements AbstractPythonRunConfigurationParams {
  private final JPanel myPanel = new JPanel();
  private final JTextField mySdkHome = new JTextField();
  private final JTextField myInterpreterOptions = new JTextField();
  private final JTextField myWorkingDirectory = new JTextField();
  private final JTextField myEnvs = new JTextField();
  private final JCheckBox myPassParentEnvs = new JCheckBox("Include system environment variables", true);

  public PyCommonOptionsForm() {
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    add("Python interpreter:", mySdkHome);
    add("Interpreter options:", myInterpreterOptions);
    add("Working directory:", myWorkingDirectory);
    add("Environment variables:", myEnvs);
    myPanel.add(myPassParentEnvs);
  }

  private void add(String label, JComponent field) {
    JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(field);
    myPanel.add(jLabel);
    myPanel.add(field);
  }

  public JComponent getMainPanel() { return myPanel; }

  @Override public String getInterpreterOptions() { return myInterpreterOptions.getText(); }
  @Override public void setInterpreterOptions(String interpreterOptions) { myInterpreterOptions.setText(interpreterOptions); }
  @Override public String getWorkingDirectory() { return myWorkingDirectory.getText(); }
  @Override public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory.setText(workingDirectory); }
  @Override public String getSdkHome() { return mySdkHome.getText(); }
  @Override public void setSdkHome(String sdkHome) { mySdkHome.setText(sdkHome); }
  @Override public boolean isPassParentEnvs() { return myPassParentEnvs.isSelected(); }
  @Override public void setPassParentEnvs(boolean passParentEnvs) { myPassParentEnvs.setSelected(passParentEnvs); }

  @Override
  public Map<String, String> getEnvs() {
    Map<String, String> envs = new LinkedHashMap<>();
    // Unlike the plug-in's environment table, a value cannot hold ";" here, and a pair with
    // nothing before "=" is dropped.
    for (String pair : myEnvs.getText().split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    return envs;
  }

  @Override
  public void setEnvs(Map<String, String> envs) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> env : envs.entrySet()) sb.append(sb.length() == 0 ? "" : ";").append(env.getKey()).append('=').append(env.getValue());
    myEnvs.setText(sb.toString());
  }
}
