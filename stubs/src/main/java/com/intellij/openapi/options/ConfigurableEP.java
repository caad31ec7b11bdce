// Stand-in for the host IDE's platform: a settings page a plug-in registers (projectConfigurable, applicationConfigurable): its
// class (instance), id and name.
package com.intellij.openapi.options;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.project.Project;

public class ConfigurableEP extends AbstractExtensionPointBean {
  public String instance;
  public String id;
  public String displayName;
  public String parentId;

  /** The page of the project (its constructor takes the project, or nothing). */
  public Configurable createConfigurable(Project project) { return ExtensionsAreaImpl.instantiate(instance, myPluginDescriptor, project); }
}
