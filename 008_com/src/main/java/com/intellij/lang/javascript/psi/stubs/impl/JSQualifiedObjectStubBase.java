package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the stubs of declarations: the name, the qualified name and whether the declaration is
 * global (at the top of a script that is no module). The name goes into the symbol index, a global
 * declaration's also into the global one, a class-like declaration's qualified name into the class
 * index.
 */
public abstract class JSQualifiedObjectStubBase<T extends JSQualifiedNamedElement> extends JSStubBase<T> implements JSQualifiedStub<T> {
  private static final BooleanStructureElement IS_GLOBAL_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement IS_ES6_EXPORTED_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement IS_ES6_DEFAULT_EXPORTED_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement NAMESPACE_EXPLICITLY_DECLARED_FLAG = new BooleanStructureElement();
  /**
   * Subclasses extend this structure (JSVariableStubImpl passes it first), so their flags sit
   * after these in the same int. Changing the order or the set here changes how every subclass's
   * stored flags are read back.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(IS_GLOBAL_FLAG, IS_ES6_EXPORTED_FLAG, NAMESPACE_EXPLICITLY_DECLARED_FLAG, IS_ES6_DEFAULT_EXPORTED_FLAG);

  private final String myName;
  private final String myQualifiedName;

  @SuppressWarnings("rawtypes")
  protected JSQualifiedObjectStubBase(@NotNull T psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType);
    myName = psi.getName();
    myQualifiedName = psi.getQualifiedName();
    // Flags are only computed here, from the element. The reading constructor gets them with the
    // int that JSStubBase reads.
    writeFlag(IS_GLOBAL_FLAG, JSPsiImplUtils.isGlobalDeclaration(psi));
    // Only JSElementBase elements can be marked exported; all others store false.
    writeFlag(IS_ES6_EXPORTED_FLAG, psi instanceof com.intellij.lang.javascript.psi.JSElementBase && ((com.intellij.lang.javascript.psi.JSElementBase)psi).isExported());
    writeFlag(NAMESPACE_EXPLICITLY_DECLARED_FLAG, psi.isNamespaceExplicitlyDeclared());
    writeFlag(IS_ES6_DEFAULT_EXPORTED_FLAG, psi instanceof com.intellij.lang.javascript.psi.JSElementBase && ((com.intellij.lang.javascript.psi.JSElementBase)psi).isExportedWithDefault());
  }

  @SuppressWarnings("rawtypes")
  protected JSQualifiedObjectStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    // Must follow the order of serialize: flags (read by super), name, then qualified name.
    myName = dataStream.readNameString();
    myQualifiedName = dataStream.readNameString();
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    // The superclass writes the flags first, matching the reading constructor.
    super.serialize(dataStream);
    dataStream.writeName(myName);
    dataStream.writeName(myQualifiedName);
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    return myQualifiedName;
  }

  /** The qualified name without the name ("a.b" of "a.b.c"), or null for a name of one part. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSQualifiedName getNamespace() {
    // "a.b.c" with name "c" gives "a.b". "c" alone gives null, because it does not end with ".c".
    // A qualified name that does not end with the name also gives null.
    if (myQualifiedName == null || myName == null || !myQualifiedName.endsWith("." + myName)) return null;
    return com.intellij.lang.javascript.psi.JSQualifiedNameImpl.fromQualifiedName(
      myQualifiedName.substring(0, myQualifiedName.length() - myName.length() - 1));
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return readFlag(NAMESPACE_EXPLICITLY_DECLARED_FLAG);
  }

  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    T psi = getPsi();
    // Elements that are not JSPsiElementBase take the static side.
    com.intellij.lang.javascript.psi.types.JSContext context = psi instanceof com.intellij.lang.javascript.psi.JSPsiElementBase
      ? ((com.intellij.lang.javascript.psi.JSPsiElementBase)psi).getJSContext() : com.intellij.lang.javascript.psi.types.JSContext.STATIC;
    return com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createNamespace(getNamespace(), context, psi, true);
  }

  @NotNull
  @Override
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    // An unnamed declaration goes into no index at all, not even as exported, class-like or
    // module.
    if (myName == null) return;
    if (doIndexQualifiedName()) sink.occurrence(JSSymbolIndex2.KEY, myName);
    if (doIndexForGlobalQualifiedNameIndex()) sink.occurrence(JSGlobalSymbolIndex.KEY, myName);
    if (isClassLike() && myQualifiedName != null) sink.occurrence(JSClassIndex.KEY, myQualifiedName);
    // a declaration an ES6 module exports by its name
    if (readFlag(IS_ES6_EXPORTED_FLAG)) sink.occurrence(com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex.KEY, myName);
    // the declarations ES6 modules export, by the kind of export
    if (readFlag(IS_ES6_EXPORTED_FLAG)) sink.occurrence(com.intellij.lang.javascript.psi.stubs.ES6ExportedMembersByKindIndex.KEY, "exp");
    // A default export is recorded under "def" only when its own flag is set; it is independent of
    // the "exp" entry.
    if (readFlag(IS_ES6_DEFAULT_EXPORTED_FLAG)) sink.occurrence(com.intellij.lang.javascript.psi.stubs.ES6ExportedMembersByKindIndex.KEY, "def");
    // an external module of TypeScript ("declare module 'm'", named by its quoted name): by a plain name or a "*" pattern
    if (getStubType() == com.intellij.lang.javascript.JSStubElementTypes.TYPESCRIPT_MODULE && myName.startsWith("\"")) {
      sink.occurrence(com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex.KEY, myName.contains("*") ? "pat" : "reg");
    }
  }

  /** Whether the name goes into the symbol index. */
  protected boolean doIndexQualifiedName() {
    return true;
  }

  /** Whether the name goes into the index of global symbols. */
  protected boolean doIndexForGlobalQualifiedNameIndex() {
    return readFlag(IS_GLOBAL_FLAG);
  }

  /** Whether the declaration is a class, interface or enum (found by the class index). */
  protected boolean isClassLike() {
    return false;
  }
}
