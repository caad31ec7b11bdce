package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFile;

import org.jetbrains.annotations.NotNull;

/**
 * What a file's stub keeps about the whole file: whether (and how) it is a module.
 */
public class JSFileCachedData {
  /**
   * Starts as NONE, so data whose status is never set reads as not a module.
   */
  @NotNull private JSFile.ModuleStatus myModuleStatus = JSFile.ModuleStatus.NONE;

  @NotNull
  public JSFile.ModuleStatus getModuleStatus() {
    return myModuleStatus;
  }

  public void setModuleStatus(@NotNull JSFile.ModuleStatus moduleStatus) {
    myModuleStatus = moduleStatus;
  }
}
