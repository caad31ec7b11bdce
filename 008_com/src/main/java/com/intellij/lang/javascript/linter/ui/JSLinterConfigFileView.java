package com.intellij.lang.javascript.linter.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration file part of a linter's settings: whether a file of the user's choice is used, and its path.
 */
public class JSLinterConfigFileView {
  private final JCheckBox myUseCustomConfig;
  private final TextFieldWithBrowseButton myConfigFile = new TextFieldWithBrowseButton();
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public JSLinterConfigFileView(@NotNull String checkBoxText) {
    myUseCustomConfig = new JCheckBox(checkBoxText);
    // The path field can be edited only while the check box is both enabled and ticked. This
    // listener keeps the field in step when the user ticks or clears the box.
    myUseCustomConfig.addChangeListener(e -> myConfigFile.setEnabled(myUseCustomConfig.isEnabled() && myUseCustomConfig.isSelected()));
    myPanel.add(myUseCustomConfig, BorderLayout.WEST);
    myPanel.add(myConfigFile, BorderLayout.CENTER);
  }

  @NotNull
  public JPanel getComponent() {
    return myPanel;
  }

  public void setEnabled(boolean enabled) {
    myUseCustomConfig.setEnabled(enabled);
    // Disabling the view disables the field as well. Enabling the view turns the field back on
    // only if the box is ticked.
    myConfigFile.setEnabled(enabled && myUseCustomConfig.isSelected());
  }

  public boolean isCustomConfigFileUsed() {
    return myUseCustomConfig.isSelected();
  }

  public void setCustomConfigFileUsed(boolean used) {
    myUseCustomConfig.setSelected(used);
    myConfigFile.setEnabled(myUseCustomConfig.isEnabled() && used);
  }

  @NotNull
  public String getCustomConfigFilePath() {
    // Surrounding spaces the user typed are dropped before the path is stored.
    return myConfigFile.getText().trim();
  }

  public void setCustomConfigFilePath(@NotNull String path) {
    myConfigFile.setText(path);
  }
}
