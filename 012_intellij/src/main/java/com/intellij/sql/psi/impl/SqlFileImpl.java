package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlBlockStatement;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of SQL text: its statements, the objects they define (seen from other statements of the
 * file as declarations), and the merged view of an object defined by several statements.
 */
public class SqlFileImpl extends PsiFileBase implements SqlFile {
  /**
   * Set by setContext; while null, getContext falls back to the file's own context.
   */
  private PsiElement myContext;

  public SqlFileImpl(@NotNull FileViewProvider viewProvider, @NotNull IElementType fileElementType) {
    super(viewProvider, fileElementType.getLanguage());
  }

  @Override
  public @NotNull SqlLanguageDialect getSqlLanguage() {
    Language language = getLanguage();
    if (language instanceof SqlLanguageDialect) return (SqlLanguageDialect)language;
    // A file whose language is not a dialect still gets one, never null.
    return SqlImplUtil.getSqlDialectSafe(this);
  }

  /**
   * The element a file made from a piece of text stands for (where its names resolve), or null.
   */
  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public PsiElement getContext() {
    return myContext != null ? myContext : super.getContext();
  }

  @Override
  public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    SqlLanguageDialect dialect = getSqlLanguage();
    // Dialects that are not SqlLanguageDialectEx compare names exactly as written.
    return dialect instanceof SqlLanguageDialectEx ? ((SqlLanguageDialectEx)dialect).getDatabaseDialect().getCasing(kind, context)
                                                   : Casing.EXACT;
  }

  @Override
  public @NotNull List<SqlElement> getDdl() {
    // Cached until any PSI change. The list is unmodifiable because one instance is shared by all
    // callers until then.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(
      Collections.unmodifiableList(collectDdl()), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private @NotNull List<SqlElement> collectDdl() {
    List<SqlElement> result = new ArrayList<>();
    for (SqlStatement statement : statements()) {
      // Only CREATE, ALTER and definitions are kept; other statements declare nothing at file
      // level.
      if (statement instanceof SqlCreateStatement || statement instanceof SqlAlterStatement || statement instanceof SqlDefinition) {
        result.add(statement);
      }
    }
    return result;
  }

  /**
   * The statements of the file in text order, those of blocks (batches, BEGIN...END) included.
   */
  public @NotNull JBIterable<SqlStatement> statements() {
    // A statement that is not a block is a leaf: statements nested inside it are not listed. The
    // file, non-statement elements and blocks are descended into.
    return SqlImplUtil.sqlTraverser(this)
      .expand(e -> e == this || !(e instanceof SqlStatement) || e instanceof SqlBlockStatement)
      .filter(SqlStatement.class);
  }

  /**
   * The objects the statements of the file define, before the place (every one for a place
   * outside the file).
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Definitions go to the processor as themselves. Other CREATE statements offer what they
    // declare, except the one the lookup came from; ALTER statements offer nothing.
    for (SqlElement ddl : getDdl()) {
      if (ddl instanceof SqlDefinition) {
        if (!processor.execute(ddl, state)) return false;
      }
      else if (ddl != lastParent && !(ddl instanceof SqlAlterStatement)) {
        // A null lastParent because the statement is entered from above, so it offers everything
        // it declares.
        if (!ddl.processDeclarations(processor, state, null, place)) return false;
      }
    }
    return true;
  }

  /**
   * The merged views of the object the definition defines: the first for the specification an
   * object body belongs to (a package for a package body), the second for all definitions of the
   * object itself, present when there are several of them.
   */
  public @NotNull Couple<FakeDefinition> getMirror(@NotNull SqlDefinition o) {
    Map<String, FakeDefinition> mirrors = getMirrors();
    FakeDefinition own = mirrors.get(mirrorKey(o.getKind(), o.getName()));
    // Only a BODY has a specification: the PACKAGE of the same name, matched case-insensitively.
    FakeDefinition spec = o.getKind() == ObjectKind.BODY ? mirrors.get(mirrorKey(ObjectKind.PACKAGE, o.getName())) : null;
    // The object's own view is returned only for two or more definitions; a single definition
    // needs no merging.
    return Couple.of(spec, own != null && own.myDelegates.size() > 1 ? own : null);
  }

  private @NotNull Map<String, FakeDefinition> getMirrors() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(
      computeMirrors(), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private @NotNull Map<String, FakeDefinition> computeMirrors() {
    Map<String, FakeDefinition> result = new LinkedHashMap<>();
    for (SqlElement ddl : getDdl()) {
      if (!(ddl instanceof SqlDefinition)) continue;
      SqlDefinition definition = (SqlDefinition)ddl;
      // Definitions of one kind whose names differ only in case share one view; the first in text
      // order anchors and names it.
      String key = mirrorKey(definition.getKind(), definition.getName());
      FakeDefinition mirror = result.get(key);
      if (mirror == null) {
        // The kind is fixed to the first definition's, the same one the delegates would give.
        mirror = new FakeDefinition(definition, definition.getName(), null) {
          @Override
          public @NotNull ObjectKind getKind() {
            return definition.getKind();
          }
        };
        result.put(key, mirror);
      }
      // Every definition, the first included, becomes a delegate, so delegates follow the text
      // order of getDdl.
      mirror.myDelegates.add(definition);
    }
    return result;
  }

  private static String mirrorKey(ObjectKind kind, String name) {
    // Kind code, a colon, the name lower-cased: Emp and EMP of one kind share a key. The ENGLISH
    // locale keeps lower-casing independent of the default locale. Nameless definitions of one
    // kind all share a key.
    return kind.code() + ":" + (name == null ? "" : name.toLowerCase(Locale.ENGLISH));
  }

  /**
   * The parts of a qualified reference, outermost first: the kind each part refers to, whether it
   * is quoted, and its name.
   */
  public static void splitRef(@NotNull SqlLanguageDialectEx dialect,
                              @Nullable SqlReferenceExpression ref,
                              @NotNull List<Trinity<ObjectKind, Boolean, String>> parts) {
    // A null reference leaves the list unchanged.
    if (ref == null) return;
    SqlExpression qualifier = ref.getQualifierExpression();
    // Qualifiers are added first, so s.t.c gives s, t, c. A qualifier that is not a reference is
    // skipped along with its own qualifiers.
    if (qualifier instanceof SqlReferenceExpression) splitRef(dialect, (SqlReferenceExpression)qualifier, parts);
    SqlIdentifier identifier = ref.getIdentifier();
    // The identifier's name when there is one, else the reference's own name.
    String name = identifier == null ? ref.getName() : identifier.getName();
    // A nameless part is left out; the qualifiers already added stay.
    if (name == null) return;
    boolean quoted = identifier != null && identifier.isQuotedIdentifier();
    parts.add(Trinity.create(ref.getReferenceElementType().getTargetKind(), quoted, name));
  }

  @Override
  public String toString() {
    return "SqlFile:" + getName();
  }

  /**
   * An object of the file that is no single element: the merged view of several definitions of one
   * object, or an object a dialect makes up (a column of a built-in function's result).
   */
  public static class FakeDefinition extends FakePsiElement implements SqlDefinition {
    private final PsiElement myAnchor;
    private final String myName;
    private final String myTypeName;
    /**
     * Filled only by computeMirrors; empty for objects a dialect makes up, which is why every
     * getter below falls back when it is empty.
     */
    final List<SqlDefinition> myDelegates = new ArrayList<>();

    public FakeDefinition(@NotNull PsiElement anchor, @NotNull String name, @Nullable String typeName) {
      myAnchor = anchor;
      myName = name;
      myTypeName = typeName;
    }

    /**
     * The definitions the object is made of.
     */
    public @NotNull JBIterable<SqlDefinition> delegates() {
      return JBIterable.from(myDelegates);
    }

    /**
     * The name as the anchor writes it.
     */
    public @NotNull String getOriginalName() {
      // The first definition's spelling, which can differ in case from the merged view's name; the
      // given name when there is none.
      String name = myDelegates.isEmpty() ? null : myDelegates.get(0).getName();
      return name != null ? name : myName;
    }

    public @Nullable String getTypeName() {
      return myTypeName;
    }

    @Override
    public PsiElement getParent() {
      // The anchor is the parent, so the fake element is placed in the tree where its anchor is.
      return myAnchor;
    }

    @Override
    public @NotNull PsiElement getNavigationElement() {
      // Navigation goes to the first definition rather than the anchor when there is one.
      return myDelegates.isEmpty() ? myAnchor : myDelegates.get(0);
    }

    @Override
    public @NotNull Language getLanguage() {
      return SqlLanguage.INSTANCE;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return myDelegates.isEmpty() ? ObjectKind.NONE : myDelegates.get(0).getKind();
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      return myDelegates.isEmpty() ? null : myDelegates.get(0).getDasParent();
    }

    @Override
    public boolean isNameQuoted() {
      return !myDelegates.isEmpty() && myDelegates.get(0).isNameQuoted();
    }

    @Override
    public @Nullable SqlNameElement getNameElement() {
      return myDelegates.isEmpty() ? null : myDelegates.get(0).getNameElement();
    }

    @Override
    public @Nullable PsiElement getNameIdentifier() {
      return getNameElement();
    }

    @Override
    public void accept(SqlVisitor visitor) {
      visitor.visitSqlElement(this);
    }

    @Override
    public ItemPresentation getPresentation() {
      return null;
    }

    @Override
    public String toString() {
      return "FakeDefinition:" + myName;
    }
  }
}
