// Stand-in for the host IDE's platform: work run once a project has opened (extension point postStartupActivity: the start runs it
// as it opens the project).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);
}
