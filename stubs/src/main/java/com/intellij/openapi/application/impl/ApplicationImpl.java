// Stand-in for the host IDE's platform: the application of the start.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.impl.ComponentManagerImpl;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  public ApplicationImpl() { super("com.intellij.applicationService"); }

  @Override
  protected Object[] constructorArguments() { return new Object[]{this}; }
}
