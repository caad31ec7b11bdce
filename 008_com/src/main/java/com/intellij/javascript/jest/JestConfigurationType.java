package com.intellij.javascript.jest;

import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.project.Project;

import icons.JavaScriptLanguageIcons;
import org.jetbrains.annotations.NotNull;

/** The type (and factory) of Jest run configurations. */
public class JestConfigurationType extends SimpleConfigurationType {
  public JestConfigurationType() {
    // The first argument is the type's id and the second is the name shown; the template
    // configuration below is also named "Jest".
    super("JavaScriptTestRunnerJest", "Jest", "Runs Jest tests", JavaScriptLanguageIcons.Jest.Jest);
  }

  @NotNull
  public static JestConfigurationType getInstance() {
    // This looks up the registered instance of this type instead of creating a new one.
    return ConfigurationTypeUtil.findConfigurationType(JestConfigurationType.class);
  }

  @Override
  public RunConfiguration createTemplateConfiguration(Project project) {
    return new JestRunConfiguration(project, this, "Jest");
  }
}
