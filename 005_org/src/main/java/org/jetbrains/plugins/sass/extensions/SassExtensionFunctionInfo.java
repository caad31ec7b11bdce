package org.jetbrains.plugins.sass.extensions;

import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function a Sass extension adds: its name, its parameter list as written ("($color, $amount)") and, where the extension has
 * one, the element that declares it.
 */
public class SassExtensionFunctionInfo {
  private final String myName;
  private final String myParameters;
  private final PsiElement myDeclaration;

  public SassExtensionFunctionInfo(@NotNull String name, @NotNull String parameters, @Nullable PsiElement declaration) {
    myName = name;
    myParameters = parameters;
    myDeclaration = declaration;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getParameters() {
    return myParameters;
  }

  /** The element that declares the function, or null (a function found in a Ruby file has none in this host). */
  @Nullable
  public PsiElement getFunctionDeclaration() {
    return myDeclaration;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SassExtensionFunctionInfo)) return false;
    SassExtensionFunctionInfo info = (SassExtensionFunctionInfo)o;
    return myName.equals(info.myName) && myParameters.equals(info.myParameters) && Objects.equals(myDeclaration, info.myDeclaration);
  }

  @Override
  public int hashCode() {
    // The declaration is left out of the hash, so infos that are equal always hash alike; infos
    // that differ only in their declaration share a hash.
    return myName.hashCode() * 31 + myParameters.hashCode();
  }

  @Override
  public String toString() {
    // For example, name "darken" with parameters "($color, $amount)" gives "darken($color,
    // $amount)".
    return myName + myParameters;
  }
}
