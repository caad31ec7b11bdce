package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.lang.Language;
import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * Base of the stub types of mixin, function and placeholder declarations: the stub holds the name, indexed under the given key in
 * its normalized form (hyphens and underscores alike).
 */
abstract class SassScssNamedStubElementType<PsiT extends CssNamedElement> extends CssNamedStubElementType<CssNamedStub<?>, PsiT> {
  private final StubIndexKey<String, ?> myIndexKey;

  SassScssNamedStubElementType(String debugName, Language language, StubIndexKey<String, ?> indexKey) {
    super(debugName, language);
    myIndexKey = indexKey;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public CssNamedStub<?> createStub(PsiT psi, StubElement parentStub) {
    // getName() may give null. indexStub skips such stubs.
    return new CssNamedStub<>(parentStub, this, psi.getName());
  }

  @Override
  @SuppressWarnings("rawtypes")
  public CssNamedStub<?> deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The inherited serialize writes the name first, and it is read back here in that place. A
    // field added on one side must be added on the other in the same order.
    return new CssNamedStub<>(parentStub, this, dataStream.readNameString());
  }

  @Override
  public void indexStub(CssNamedStub<?> stub, IndexSink sink) {
    // A nameless declaration gives no entry. The key is the normalized name, so either spelling of
    // the name matches it.
    if (stub.getName() != null) sink.occurrence(myIndexKey, SASSSCSSLangUtil.normalizeName(stub.getName()));
  }
}
