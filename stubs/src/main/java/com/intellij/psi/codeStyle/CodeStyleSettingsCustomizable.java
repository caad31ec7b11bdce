// Stand-in for the host IDE's platform: what a settings page shows of the code style options.
package com.intellij.psi.codeStyle;

public interface CodeStyleSettingsCustomizable {
  String SPACES_AROUND_OPERATORS = "Around operators";

  void showStandardOptions(String... optionNames);

  void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName,
                        Object... options);

  void renameStandardOption(String fieldName, String newTitle);
}
