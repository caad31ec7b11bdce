package com.intellij.sql.formatter.settings;

import com.intellij.sql.util.NameTemplate;
import com.intellij.ui.components.JBTextField;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A field editing a name template, whose help (its tool tip) lists the template's variables.
 */
class TemplateEditorWithHelp extends JBTextField {
  /**
   * The tool tip is built once, when the field is made, from the variables the template has then.
   */
  TemplateEditorWithHelp(@NotNull NameTemplate template) {
    StringBuilder help = new StringBuilder("<html>Variables:");
    for (Map.Entry<String, String> variable : template.getVariables().entrySet()) {
      // A variable "table" with value "the table name" adds the line "{table}: the table name".
      help.append("<br>{").append(variable.getKey()).append("}: ").append(variable.getValue());
    }
    setToolTipText(help.append("</html>").toString());
  }
}
