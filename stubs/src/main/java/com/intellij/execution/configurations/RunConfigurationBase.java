// Stand-in for the host IDE's platform: base of run configurations: project, factory and name; user data (a copy keeps the copyable).
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public abstract class RunConfigurationBase<T> extends com.intellij.openapi.util.UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override public ConfigurationFactory getFactory() { return myFactory; }
  @Override public Project getProject() { return myProject; }
  @Override public String getName() { return myName; }
  @Override public void setName(String name) { myName = name; }
  @Override public void readExternal(Element element) throws InvalidDataException { }
  @Override public void writeExternal(Element element) throws WriteExternalException { }

  @Override
  public RunConfiguration clone() {
    try {
      RunConfigurationBase<?> clone = (RunConfigurationBase<?>)super.clone();
      // Drops all user data; the platform's clone then copies the copyable data over.
      clone.clearUserData();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() { return getType().getDisplayName() + ": " + getName(); }
}
