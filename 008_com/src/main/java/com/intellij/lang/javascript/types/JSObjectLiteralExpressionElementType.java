package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSObjectLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSCustomStringIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.ICompositeElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of an object literal's node (the node is its own element). A literal that a framework indexing handler keys
 * (getCustomStringIndexKey: the config of System.config({...}), ...) gets a stub, which puts it into the custom string index
 * under that key; other literals get none.
 */
public class JSObjectLiteralExpressionElementType extends JSStubElementType<JSObjectLiteralExpressionElementType.CustomStringStub, JSObjectLiteralExpression>
  implements ICompositeElementType {

  public JSObjectLiteralExpressionElementType(@NotNull String debugName) {
    super(debugName);
  }

  @NotNull
  @Override
  public ASTNode createCompositeNode() {
    return new JSObjectLiteralExpressionImpl(this);
  }

  @Override
  public PsiElement construct(ASTNode node) {
    // The node is the element (see createCompositeNode), so it is returned as is, not wrapped.
    return node.getPsi();
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Only keyed literals get a stub. The key is computed again in createStub, so the handlers
    // must give the same answer for the same literal both times.
    return getCustomStringIndexKey(node.getPsi()) != null;
  }

  @Nullable
  private static String getCustomStringIndexKey(@NotNull PsiElement literal) {
    // The first handler that returns a key wins, so handler order decides between two that would
    // both key the literal.
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
      String key = handler.getCustomStringIndexKey(literal);
      if (key != null) return key;
    }
    return null;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public CustomStringStub createStub(@NotNull JSObjectLiteralExpression psi, StubElement parentStub) {
    // The key is not null here when shouldCreateStub returned true for the same literal.
    return new CustomStringStub(parentStub, this, getCustomStringIndexKey(psi));
  }

  @Override
  @SuppressWarnings("rawtypes")
  public CustomStringStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new CustomStringStub(dataStream, parentStub, this);
  }

  /** The stub of a keyed object literal: the key of the custom string index. */
  public static class CustomStringStub extends JSStubBase<JSObjectLiteralExpression> {
    private final String myKey;

    @SuppressWarnings("rawtypes")
    CustomStringStub(StubElement parent, @NotNull JSObjectLiteralExpressionElementType type, String key) {
      super(parent, type);
      myKey = key;
    }

    @SuppressWarnings("rawtypes")
    CustomStringStub(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSObjectLiteralExpressionElementType type) throws IOException {
      super(dataStream, parent, type);
      // This must read what serialize writes: the base fields first, then this one UTF string.
      myKey = dataStream.readUTF();
    }

    /** The literal lives in the tree only: the stub is bound to it when the tree is built. */
    @Override
    public JSObjectLiteralExpression createPsi() {
      throw new UnsupportedOperationException("an object literal is made from its node");
    }

    @Override
    public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
      super.serialize(dataStream);
      dataStream.writeUTF(myKey);
    }

    @Override
    public void index(@NotNull IndexSink sink) {
      // Each stub records one occurrence of its key, so the index maps a key to the literals that
      // carry it.
      sink.occurrence(JSCustomStringIndex.KEY, myKey);
    }
  }
}
