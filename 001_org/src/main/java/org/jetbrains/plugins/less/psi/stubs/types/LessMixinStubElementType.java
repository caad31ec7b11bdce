package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.stubs.LessMixinIndex;
import org.jetbrains.plugins.less.psi.stubs.LessMixinStub;

/**
 * Base of the stub types of mixins: the stub keeps the name, which the mixin index takes as its key.
 */
public abstract class LessMixinStubElementType extends CssNamedStubElementType<LessMixinStub, LESSMixin> {
  /**
   * Subclasses give only the debug name; the language is always LESS.
   */
  protected LessMixinStubElementType(@NotNull @NonNls String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public LessMixinStub createStub(@NotNull LESSMixin psi, StubElement parentStub) {
    // The stub stores getName() from the tree, so the "." or "#" is kept in the stored name.
    return new LessMixinStub(parentStub, this, psi.getName());
  }

  @NotNull
  @Override
  @SuppressWarnings("rawtypes")
  public LessMixinStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads back the name in the form it was written, so the read must stay in step with the write
    // side.
    return new LessMixinStub(parentStub, this, dataStream.readNameString());
  }

  @Override
  public void indexStub(@NotNull LessMixinStub stub, @NotNull IndexSink sink) {
    // One index entry per mixin, keyed by its full name, e.g. ".bordered".
    sink.occurrence(LessMixinIndex.KEY, stub.getName());
  }
}
