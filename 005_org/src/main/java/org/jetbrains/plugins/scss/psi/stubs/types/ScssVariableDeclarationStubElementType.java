package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.css.impl.stubs.base.StylesheetVariableDeclarationStub;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclarationImpl;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

/**
 * The stub type of variable declarations: the stub holds the name and whether the declaration is global; it is indexed by its
 * normalized name (hyphens and underscores alike).
 */
public class ScssVariableDeclarationStubElementType extends CssNamedStubElementType<StylesheetVariableDeclarationStub, SassScssVariableDeclaration> {
  public ScssVariableDeclarationStubElementType() {
    super("SCSS_VARIABLE_DECLARATION", SCSSLanguage.INSTANCE);
  }

  @Override
  public SassScssVariableDeclaration createElement(ASTNode node) {
    return new SassScssVariableDeclarationImpl(node);
  }

  @Override
  public SassScssVariableDeclaration createPsi(StylesheetVariableDeclarationStub stub) {
    return new SassScssVariableDeclarationImpl(stub, this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public StylesheetVariableDeclarationStub createStub(SassScssVariableDeclaration psi, StubElement parentStub) {
    // isGlobal is kept in the stub so that it can be answered without parsing the file.
    return new StylesheetVariableDeclarationStub(parentStub, this, psi.getName(), psi.isGlobal());
  }

  @Override
  public void serialize(StylesheetVariableDeclarationStub stub, StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    // Written after the fields of super.serialize. deserialize reads the name first and then this
    // flag, and changing either order breaks reading stubs already stored.
    dataStream.writeBoolean(stub.isGlobal());
  }

  @Override
  @SuppressWarnings("rawtypes")
  public StylesheetVariableDeclarationStub deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Read into a local so the name plainly comes off the stream before the flag.
    String name = dataStream.readNameString();
    return new StylesheetVariableDeclarationStub(parentStub, this, name, dataStream.readBoolean());
  }

  @Override
  public void indexStub(StylesheetVariableDeclarationStub stub, IndexSink sink) {
    // Same key form as the other named types: normalized, so "$my_size" finds "$my-size". Unnamed
    // declarations give no entry.
    if (stub.getName() != null) sink.occurrence(ScssVariablesIndex.KEY, SASSSCSSLangUtil.normalizeName(stub.getName()));
  }
}
