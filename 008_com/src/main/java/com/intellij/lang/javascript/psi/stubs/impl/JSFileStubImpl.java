package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.stubs.PsiFileStubImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The root stub of a JavaScript file: its language and its cached data (module status).
 */
public class JSFileStubImpl extends PsiFileStubImpl<JSFile> {
  @NotNull private final Language myLanguage;
  /**
   * The reference is final, but the data stays mutable through getCachedData and its setter.
   */
  @NotNull private final JSFileCachedData myCachedData = new JSFileCachedData();

  public JSFileStubImpl(@NotNull JSFile file) {
    super(file);
    // Language and module status are taken once here. The stub does not follow later changes to
    // the file.
    myLanguage = file.getLanguage();
    myCachedData.setModuleStatus(file.getModuleStatus());
  }

  @NotNull
  public Language getLanguage() {
    return myLanguage;
  }

  @NotNull
  public JSFileCachedData getCachedData() {
    return myCachedData;
  }
}
