package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a JavaScript node that has a stub. Its element is made from the node (construct) or
 * from the stub; the stub (a JSStubBase) writes its own data and tells the indexes its keys.
 */
public abstract class JSStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IStubElementType<StubT, PsiT> {
  public JSStubElementType(@NotNull String debugName) {
    // Every type of this kind is registered under JavaScript, whatever dialect uses it.
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  /** The element of a node of this type. */
  public abstract PsiElement construct(ASTNode node);

  @Override
  @SuppressWarnings("unchecked")
  public PsiT createPsi(@NotNull StubT stub) {
    // The cast holds only while every stub of these types is a JSStubBase; the stub builds its own
    // element.
    return ((JSStubBase<PsiT>)stub).createPsi();
  }

  @NotNull
  @Override
  public String getExternalId() {
    // The id is "JS." plus the type's toString(): for example, a type printing as "FUNCTION" gets
    // "JS.FUNCTION".
    return "JS." + this;
  }

  @Override
  public void serialize(@NotNull StubT stub, @NotNull StubOutputStream dataStream) throws IOException {
    ((JSStubBase<?>)stub).serialize(dataStream);
  }

  /** Whether an element of this type goes into the symbol index (completion offers the same elements). */
  public boolean shouldIndexSymbol(@NotNull PsiT element) {
    // By default every element is indexed; subclasses return false to keep theirs out.
    return true;
  }

  @Override
  public void indexStub(@NotNull StubT stub, @NotNull IndexSink sink) {
    ((JSStubBase<?>)stub).index(sink);
  }
}
