package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the readonly modifier to the field (or constructor parameter property) the problem is on.
 */
public class MakeTypeScriptFieldReadonlyFix implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("typescript.make.field.readonly");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element the problem sits on may have changed kind since; anything else is left alone.
    if (!(element instanceof JSAttributeListOwner)) return;
    JSAttributeListWrapper wrapper = new JSAttributeListWrapper((JSAttributeListOwner)element);
    // Set on the wrapper first, which starts from the element's own modifiers, then written back
    // in one step.
    wrapper.overrideModifier(JSAttributeList.ModifierType.READONLY, true);
    wrapper.applyTo((JSAttributeListOwner)element);
  }
}
