package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of an enum member: its value.
 */
public interface TypeScriptEnumFieldStub extends JSVariableStub<JSVariable> {
  /**
   * Never null. The value is kept in the stub so it is known without parsing the file.
   */
  @NotNull
  EnumConstantValue getConstantValue();
}
