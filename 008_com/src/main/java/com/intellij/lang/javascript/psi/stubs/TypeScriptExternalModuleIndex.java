package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * TypeScript's ambient external modules ("declare module 'name'"), under one of three keys: "reg" for a plain module
 * name, "pat" for a name with a wildcard, "aug" for an augmentation of a module inside another module.
 */
public class TypeScriptExternalModuleIndex extends StringStubIndexExtension<JSElement> {
  /**
   * The only keys are "reg", "pat" and "aug". A lookup returns every module of that kind, and
   * matching the module name is left to the caller.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("ts.external.module");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
