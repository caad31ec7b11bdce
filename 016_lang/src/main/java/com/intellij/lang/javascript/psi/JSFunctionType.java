package com.intellij.lang.javascript.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSFunctionType extends JSType {
  @NotNull
  List<JSParameterTypeDecorator> getParameters();

  @Nullable
  JSType getReturnType();
}
