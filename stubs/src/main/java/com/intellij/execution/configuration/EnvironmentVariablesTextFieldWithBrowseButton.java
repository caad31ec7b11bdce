// Stand-in for the host IDE's platform: a field of a run's environment variables (NAME=value;...) with a browse button.
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnvironmentVariablesTextFieldWithBrowseButton extends TextFieldWithBrowseButton {
  private EnvironmentVariablesData myData = EnvironmentVariablesData.DEFAULT;

  public EnvironmentVariablesData getData() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : getText().split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    return EnvironmentVariablesData.create(envs, myData.isPassParentEnvs());
  }

  public void setData(EnvironmentVariablesData data) {
    myData = data;
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : data.getEnvs().entrySet()) {
      if (text.length() > 0) text.append(';');
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    setText(text.toString());
  }

  public Map<String, String> getEnvs() { return getData().getEnvs(); }

  public void setEnvs(Map<String, String> envs) { setData(EnvironmentVariablesData.create(envs, myData.isPassParentEnvs())); }

  public boolean isPassParentEnvs() { return myData.isPassParentEnvs(); }

  public void setPassParentEnvs(boolean passParentEnvs) { myData = EnvironmentVariablesData.create(getEnvs(), passParentEnvs); }
}
