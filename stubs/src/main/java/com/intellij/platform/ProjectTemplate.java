// Stand-in for the host IDE's platform: a template a new project is made from (shown in the new project wizard).
package com.intellij.platform;

public interface ProjectTemplate {
  String getName();

  String getDescription();
}
