package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.stubs.base.CssStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.plugins.scss.SCSSLanguage;

/**
 * The stub type of one parameter of a mixin or function declaration (a variable, maybe with a default value). Its element is a plain one; nothing of it is indexed.
 */
public class SassScssParameterStubElementType extends CssStubElementType<StubElement<PsiElement>, PsiElement> {
  public SassScssParameterStubElementType() {
    this("SCSS_PARAMETER");
  }

  protected SassScssParameterStubElementType(String debugName) {
    // Fixed to SCSS for the parameter type and for the list type, whichever syntax holds them.
    super(debugName, SCSSLanguage.INSTANCE);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new StubBasedPsiElementBase<>(node);
  }

  @Override
  public PsiElement createPsi(StubElement<PsiElement> stub) {
    return new StubBasedPsiElementBase<>(stub, this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public StubElement<PsiElement> createStub(PsiElement psi, StubElement parentStub) {
    // An anonymous StubBase, since the stub has no fields of its own, only its place among its
    // parent's children.
    return new StubBase<PsiElement>(parentStub, this) { };
  }

  /**
   * Writes nothing, because the stub holds no data.
   */
  @Override
  public void serialize(StubElement<PsiElement> stub, StubOutputStream dataStream) {
  }

  @Override
  @SuppressWarnings("rawtypes")
  public StubElement<PsiElement> deserialize(StubInputStream dataStream, StubElement parentStub) {
    // Reads nothing, to match serialize. Anything serialize comes to write must be read here in
    // the same order.
    return new StubBase<PsiElement>(parentStub, this) { };
  }

  @Override
  public void indexStub(StubElement<PsiElement> stub, IndexSink sink) {
  }
}
