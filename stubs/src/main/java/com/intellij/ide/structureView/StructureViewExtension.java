// Stand-in for the host IDE's platform: adds nodes to the structure view under the elements of a type (extension point
// lang.structureViewExtension).
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface StructureViewExtension {
  ExtensionPointName<StructureViewExtension> EP_NAME = ExtensionPointName.create("com.intellij.lang.structureViewExtension");

  Class<? extends PsiElement> getType();

  StructureViewTreeElement[] getChildren(PsiElement parent);

  Object getCurrentEditorElement(Editor editor, PsiElement parent);

  /** Drops the regular children the extension's own children stand for. */
  default void filterChildren(Collection<StructureViewTreeElement> baseChildren, StructureViewTreeElement[] extensionChildren) { }
}
