package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.ui.LayeredIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the elements of the JavaScript tree that have stubs: made from the node or from the stub.
 */
public class JSStubElementImpl<T extends StubElement<?>> extends StubBasedPsiElementBase<T> implements JSElement {
  public JSStubElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSStubElementImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The stub this element was made from, null when it was made from its node. */
  public T getGreenStub() {
    return getStub();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only JavaScript visitors reach the specific hooks. Any other visitor gets visitElement, so
    // platform visitors still walk these elements.
    if (visitor instanceof JSElementVisitor) {
      accept((JSElementVisitor)visitor);
    }
    else {
      visitor.visitElement(this);
    }
  }

  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSElement(this);
  }

  @Override
  public String toString() {
    String name = getClass().getSimpleName();
    // Drops an "Impl" suffix, so JSVariableImpl prints as "JSVariable". Names without the suffix
    // stay as they are.
    return name.endsWith("Impl") ? name.substring(0, name.length() - 4) : name;
  }

  /** Drops what the element keeps computed from its tree (after the tree changed). */
  public void clearCaches() {
  }

  /** The icon with the marks of a static and of a read-only member laid over it. */
  public static Icon blendFlags(Icon icon, boolean isStatic, boolean isReadonly) {
    // With neither flag, the same icon comes back and no layered copy is made.
    if (!isStatic && !isReadonly) return icon;
    // There are three layers: the icon at 0, the static mark at 1 and the final mark at 2. A layer
    // whose flag is off stays empty.
    LayeredIcon result = new LayeredIcon(3);
    result.setIcon(icon, 0);
    if (isStatic) result.setIcon(AllIcons.Nodes.StaticMark, 1);
    if (isReadonly) result.setIcon(AllIcons.Nodes.FinalMark, 2);
    return result;
  }
}
