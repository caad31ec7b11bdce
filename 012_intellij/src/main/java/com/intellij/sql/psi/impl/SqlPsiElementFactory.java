package com.intellij.sql.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes elements from text: the text is parsed in a file of its own (read only, standing for the
 * context element, so names in it resolve from there), as a whole script or as one fragment of a
 * kind (a data type, a reference, an expression...).
 */
public final class SqlPsiElementFactory {
  private static final Key<Boolean> READ_ONLY = Key.create("SQL_FACTORY_FILE");
  /**
   * Per thread, because the fragment is set and read on the thread that builds the tree. It is
   * read through getParsedFragment while the tree is built, and is null when a whole script is
   * parsed.
   */
  private static final ThreadLocal<IElementType> ourFragment = new ThreadLocal<>();

  private SqlPsiElementFactory() {
  }

  /**
   * The kind of fragment the file being parsed on this thread holds (null for a script).
   */
  public static @Nullable IElementType getParsedFragment() {
    return ourFragment.get();
  }

  /**
   * Whether the file was made by this factory.
   */
  public static boolean isROFile(@Nullable PsiFile file) {
    return file != null && Boolean.TRUE.equals(file.getUserData(READ_ONLY));
  }

  private static @NotNull SqlFile createFile(@NotNull Project project, @NotNull Language language, @NotNull String text,
                                             @Nullable PsiElement context, @Nullable IElementType fragment) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.sql", language, text);
    // Fails at once when the language's files are not SQL files, rather than handing back a file
    // of another kind.
    if (!(file instanceof SqlFile)) throw new IllegalStateException("Not an SQL dialect: " + language);
    // Marked before the tree is built, so isROFile is already true while the text is parsed.
    file.putUserData(READ_ONLY, Boolean.TRUE);
    // The context is only kept on SqlFileImpl files, so names in the text can resolve from where
    // it stands.
    if (context != null && file instanceof SqlFileImpl) ((SqlFileImpl)file).setContext(context);
    // The previous value is saved and put back rather than cleared. A file made while another is
    // being parsed on this thread then leaves the outer fragment in place when it returns.
    IElementType previous = ourFragment.get();
    ourFragment.set(fragment);
    try {
      // Asking for the first child builds the tree now, while the fragment is set. A tree built
      // after the finally would see whatever fragment is set then.
      file.getNode().getFirstChildNode();
    }
    finally {
      ourFragment.set(previous);
    }
    return (SqlFile)file;
  }

  /**
   * A file holding the text parsed as one expression of the dialect (where the context element is).
   */
  public static @NotNull SqlFile createExpressionFile(@NotNull Project project, @NotNull SqlLanguageDialect dialect, @NotNull String text,
                                                     @Nullable PsiElement context) {
    return createFile(project, dialect, text, context, SqlCompositeElementTypes.SQL_EXPRESSION);
  }

  private static <T extends PsiElement> @Nullable T firstOf(@NotNull PsiFile file, @NotNull Class<T> aClass) {
    PsiElement first = file.getFirstChild();
    // The first child is tried first, as the common case. Otherwise the whole tree is searched.
    // Null when no element of the class is found.
    if (aClass.isInstance(first)) return aClass.cast(first);
    return PsiTreeUtil.findChildOfType(file, aClass);
  }

  public static @Nullable SqlTypeElement createDataTypeFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                                @Nullable PsiElement context, boolean silent) {
    // There is no project without a context, so null comes back here even when silent is false.
    Project project = context != null ? context.getProject() : null;
    if (project == null) return null;
    SqlFile file = createFile(project, dialect, text, context, SqlCompositeElementTypes.SQL_TYPE_ELEMENT);
    SqlTypeElement result = firstOf(file, SqlTypeElement.class);
    // Silent decides between null and an exception when the text is no data type.
    if (result == null && !silent) throw new IllegalArgumentException("Not a data type: " + text);
    return result;
  }

  public static @Nullable SqlIdentifier createIdentifierFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect, @NotNull Project project) {
    SqlFile file = createFile(project, dialect, text, null, SqlCompositeElementTypes.SQL_IDENTIFIER);
    return firstOf(file, SqlIdentifier.class);
  }

  public static @Nullable SqlReferenceExpression createReferenceFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                                         @NotNull SqlReferenceElementType type, @NotNull PsiElement context) {
    SqlFile file = createFile(context.getProject(), dialect, text, context, type);
    return firstOf(file, SqlReferenceExpression.class);
  }

  public static @Nullable SqlExpression createExpressionFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                                 @NotNull Project project, @Nullable PsiElement context) {
    SqlFile file = createFile(project, dialect, text, context, SqlCompositeElementTypes.SQL_EXPRESSION);
    return firstOf(file, SqlExpression.class);
  }

  /**
   * The query of the text, parsed where the element is (the query a stub keeps of a view).
   */
  public static @Nullable SqlExpression createQueryExpressionFromText(@NotNull String text, @NotNull PsiElement context) {
    // The dialect is that of the context element, so the query parses as it would where the
    // element stands.
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(context);
    SqlFile file = createFile(context.getProject(), dialect, text, context, SqlCompositeElementTypes.SQL_QUERY_EXPRESSION);
    return firstOf(file, SqlExpression.class);
  }

  public static @Nullable SqlStatement createStatementFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                               @NotNull Project project, @Nullable PsiElement context) {
    SqlFile file = createFile(project, dialect, text, context, null);
    return firstOf(file, SqlStatement.class);
  }

  public static @NotNull SqlFile createFileFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect, @NotNull Project project) {
    return createFile(project, dialect, text, null, null);
  }

  /**
   * The first token of the text (a keyword, a separator...).
   */
  public static @NotNull PsiElement createLeafFromText(@NotNull Project project, @NotNull SqlLanguageDialect dialect, @NotNull String text) {
    SqlFile file = createFile(project, dialect, text, null, null);
    // Leading white space is a leaf too. For text that starts with it, the white space is what
    // comes back.
    PsiElement leaf = PsiTreeUtil.getDeepestFirst(file);
    if (!(leaf instanceof LeafPsiElement)) throw new IllegalArgumentException("No token in: " + text);
    return leaf;
  }

  /**
   * A line break (white space).
   */
  public static @NotNull PsiElement newLine(@NotNull Project project) {
    // The dialect is the one found for no element. The file's first child is the white space node
    // itself.
    SqlFile file = createFile(project, SqlImplUtil.getSqlDialectSafe(null), "\n", null, null);
    return file.getFirstChild();
  }

  /**
   * The element of the text of the class, when the whole text is one.
   */
  public static <T extends SqlElement> @Nullable T createElementFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                                         @NotNull Project project, @NotNull Class<T> aClass) {
    // Any element of the class found in the tree is returned; null when there is none.
    return firstOf(createFile(project, dialect, text, null, null), aClass);
  }
}
