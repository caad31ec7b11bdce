/*
 * Gives named SQL elements a stub element type that decides, from where a node sits in the tree,
 * whether it gets a stub, and that stores only its name. The optional reference type's target kind
 * picks which rule applies. Most rules look at the nearest enclosing definition, skipping dummy
 * blocks, through getSqlParent and getDefKind. Some rules call the enclosing type's own
 * shouldCreateStub, so a child is stubbed only when its container is.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.ObjectUtils;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlNamedStubElementType<S extends SqlNamedElementStub<T>, T extends SqlElement> extends SqlStubElementType<S, T> {
  /**
   * May be null; then no stub is made unless this is the returns clause or a type definition,
   * which are checked before it is read.
   */
  protected final SqlReferenceElementType myType;

  public SqlNamedStubElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName);
    myType = refType;
  }

  @Nullable
  public SqlReferenceElementType getTargetReferenceType() {
    return myType;
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    // The base form is the name alone; subclasses that keep more fields write them after it, and
    // their deserialize must read them back in that same order.
    dataStream.writeName(stub.getName());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A returns clause follows its direct tree parent, with dummy blocks not skipped: it gets a
    // stub only if the parent's type is a stub type that would stub that parent.
    if (this == SqlCompositeElementTypes.SQL_RETURNS_CLAUSE) {
      ASTNode parent = node.getTreeParent();
      IElementType pType = PsiUtilCore.getElementType(parent);

      return pType instanceof IStubElementType && ((IStubElementType<?, ?>)pType).shouldCreateStub(parent);
    }

    // A type definition needs a known enclosing definition kind that is neither body nor routine,
    // and a parent that is not a block statement. A parent that is not a definition type gives a
    // null kind, so the result is false.
    if (this == SqlCompositeElementTypes.SQL_TYPE_DEFINITION || this == SqlCompositeElementTypes.SQL_COLLECTION_TYPE_DEFINITION) {
      ASTNode parent = getSqlParent(node);
      IElementType elementType = PsiUtilCore.getElementType(parent);

      ObjectKind pKind = getDefKind(parent);
      return pKind != ObjectKind.BODY && pKind != ObjectKind.ROUTINE && pKind != null &&
             elementType != SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
    }

    // This comes after the identity checks, so those element types are decided even without a
    // reference type.
    if (myType == null) return false;

    // Exceptions are stubbed only when declared straight inside a package definition.
    if (myType.getTargetKind() == ObjectKind.EXCEPTION) return getDefKind(getSqlParent(node)) == ObjectKind.PACKAGE;


    // An argument needs a parameter list as its parent and a grandparent (both found past dummy
    // blocks) that would itself get a stub. Arguments of an unstubbed routine are therefore left
    // out.
    if (myType.getTargetKind() == ObjectKind.ARGUMENT) {
      ASTNode parent = getSqlParent(node);
      ASTNode gParent = getSqlParent(parent);
      IElementType gpType = PsiUtilCore.getElementType(gParent);

      return PsiUtilCore.getElementType(parent) == SqlCompositeElementTypes.SQL_PARAMETER_LIST &&
             gpType instanceof IStubElementType && ((IStubElementType<?, ?>)gpType).shouldCreateStub(gParent);
    }

    // A routine is stubbed unless its parent is a definition whose target kind is BODY. A parent
    // that is not a definition type, or has no reference type, allows the stub.
    if (myType.getTargetKind() == ObjectKind.ROUTINE) {
      SqlDefinitionStubElementType pType = ObjectUtils.tryCast(PsiUtilCore.getElementType(getSqlParent(node)), SqlDefinitionStubElementType.class);
      SqlReferenceElementType refType = pType == null ? null : pType.getTargetReferenceType();
      return refType == null || refType.getTargetKind() != ObjectKind.BODY;
    }

    if (myType.getTargetKind() == SqlDbElementType.CURSOR) return false;
    // Inside a definition, a variable is stubbed only for a package. With no definition parent, it
    // is stubbed only when the file's language is a dialect whose DBMS is DB2.
    if (myType.getTargetKind() == ObjectKind.VARIABLE) {
      ObjectKind pKind = getDefKind(getSqlParent(node));
      if (pKind != null) return pKind == ObjectKind.PACKAGE;

      final SqlFileElementType fileType = ObjectUtils.tryCast(PsiUtilCore.getElementType(SharedImplUtil.findFileElement(node)), SqlFileElementType.class);
      SqlLanguageDialectEx language = ObjectUtils.tryCast(fileType == null ? null : fileType.getLanguage(), SqlLanguageDialectEx.class);
      return language != null && language.getDbms().isDb2();
    }

    // Any other target kind gets a stub.
    return true;
  }

  @Nullable
  private static ObjectKind getDefKind(ASTNode node) {
    SqlDefinitionStubElementType type = ObjectUtils.tryCast(PsiUtilCore.getElementType(node), SqlDefinitionStubElementType.class);
    SqlReferenceElementType refType = type == null ? null : type.getTargetReferenceType();
    return refType == null ? null : refType.getTargetKind();
  }

  // nearest ancestor that is not a dummy block
  @Nullable
  protected static ASTNode getSqlParent(@Nullable ASTNode node) {
    // Starts from the parent, so the node itself is never returned. A null input, or running out
    // of ancestors, gives null.
    node = node == null ? null : node.getTreeParent();
    while (node != null && node.getElementType() == SqlElementTypes.SQL_DUMMY_BLOCK) {
      node = node.getTreeParent();
    }
    return node;
  }
}
