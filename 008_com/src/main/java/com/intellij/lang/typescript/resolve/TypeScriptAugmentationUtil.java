package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/** Module augmentations: "declare module 'm' { ... }" written inside another module to add to 'm'. */
public final class TypeScriptAugmentationUtil {
  private TypeScriptAugmentationUtil() { }

  /** Whether the element is an external module declaration that augments a module (not a module of its own). */
  public static boolean isExternalModuleAugmentation(@Nullable PsiElement element) {
    // Both flags are required, so a module that is not external never counts as an augmentation,
    // whatever isAugmentation says.
    return element instanceof TypeScriptModule && ((TypeScriptModule)element).isExternal() && ((TypeScriptModule)element).isAugmentation();
  }
}
