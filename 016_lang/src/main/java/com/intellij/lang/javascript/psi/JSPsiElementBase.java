package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration that may stand in the indexes.
 */
public interface JSPsiElementBase extends com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement, com.intellij.navigation.NavigationItem {
  /** As lists of declarations (go to class) show it: its name, in its file. */
  @Override
  default com.intellij.navigation.ItemPresentation getPresentation() {
    // Kept in a local because this inside the anonymous class means the presentation.
    JSPsiElementBase element = this;
    return new com.intellij.navigation.ItemPresentation() {
      @Override
      public String getPresentableText() {
        return element.getName();
      }

      @Override
      public String getLocationString() {
        com.intellij.psi.PsiFile file = element.getContainingFile();
        // No location when the element belongs to no file.
        return file == null ? null : file.getName();
      }

      @Override
      public javax.swing.Icon getIcon(boolean unused) {
        // No icon is given; callers must accept null.
        return null;
      }
    };
  }

  /** The namespace the declaration is a member of, as a type (static or instance side). */
  @NotNull
  JSNamespace getJSNamespace();

  /** Whether it is exported by name ("export" before it). */
  default boolean isExported() {
    // Not exported unless an implementation overrides this.
    return false;
  }

  /** Whether it is the default export ("export default" before it). */
  default boolean isExportedWithDefault() {
    return false;
  }

  /**
   * Public unless an implementation reads its modifiers and overrides this.
   */
  @NotNull
  default com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType getAccessType() {
    return com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType.PUBLIC;
  }

  /** Whether it is a member of its namespace's static side or of its instances. */
  @NotNull
  default com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    // Static side by default; implementations for instance members must override this.
    return com.intellij.lang.javascript.psi.types.JSContext.STATIC;
  }
}
