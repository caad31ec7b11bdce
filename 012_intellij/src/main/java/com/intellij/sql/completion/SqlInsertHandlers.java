package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.sql.SqlNamesGenerator;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlResolveResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What choosing an SQL completion item adds to the text: quotes the name needs, a dot, a qualifier, a table's alias, a
 * function's parentheses.
 */
public final class SqlInsertHandlers {
  /**
   * Does nothing more.
   */
  public static final InsertHandler<LookupElement> DUMMY_HANDLER = (context, item) -> {
  };

  /**
   * Closes the parenthesis the item was chosen in.
   */
  public static final InsertHandler<LookupElement> ADD_RPAREN_LOOKUP_HANDLER = (context, item) -> insertAtTail(context, ")");

  /**
   * Writes an alias for the table after its name (one the statement does not use yet).
   */
  public static final InsertHandler<LookupElement> ADD_TABLE_ALIAS_HANDLER = (context, item) -> {
    PsiElement place = context.getFile().findElementAt(context.getStartOffset());
    String name = item.getObject() instanceof SqlResolveResult && ((SqlResolveResult)item.getObject()).getElement() instanceof PsiNamedElement
                  ? ((PsiNamedElement)((SqlResolveResult)item.getObject()).getElement()).getName() : item.getLookupString();
    if (name == null || place == null) return;
    insertAtTail(context, " " + SqlNamesGenerator.suggestAliasName(name, place));
  };

  private SqlInsertHandlers() {
  }

  /**
   * The name written with quotes when it is no plain identifier (unless they are typed already), then a dot when asked.
   */
  public static @NotNull InsertHandler<LookupElement> getQuoteAndDotHandler(@NotNull PsiNamedElement element,
                                                                            @NotNull DatabaseDialect dialect,
                                                                            boolean addDot,
                                                                            boolean quotedPlace) {
    return (context, item) -> {
      String name = element.getName();
      if (!quotedPlace && name != null && !SqlCompletionUtil.hasPlainIdentifier(element)) {
        String quoted = dialect.quoteIdentifier(name, false, false);
        if (dialect.isQuotedIdentifier(quoted) && !quoted.equals(item.getLookupString())) replaceItem(context, quoted);
      }
      if (addDot) insertAtTail(context, ".");
    };
  }

  /**
   * The prefixed name (a variable's @name) written with the name quoted as the DBMS needs.
   */
  public static @NotNull InsertHandler<LookupElement> createPrefixHandler(@NotNull String name,
                                                                          @NotNull String prefix,
                                                                          @NotNull DatabaseDialect dialect) {
    return (context, item) -> replaceItem(context, prefix + dialect.quoteIdentifier(name, false, false));
  }

  /**
   * Runs the first handler, then the second (either may be null).
   */
  public static @NotNull InsertHandler<LookupElement> chainHandlers(@Nullable InsertHandler<? super LookupElement> first,
                                                                    @Nullable InsertHandler<? super LookupElement> second) {
    return (context, item) -> {
      if (first != null) first.handleInsert(context, item);
      if (second != null) second.handleInsert(context, item);
    };
  }

  /**
   * Writes the qualifier the item was found through (not a data source) before the name, when the name is not qualified yet
   * and does not name one object where it stands (it names none, or several).
   */
  public static @NotNull InsertHandler<LookupElement> createQualifierHandler(@NotNull DatabaseDialectEx dialect) {
    return (context, item) -> {
      PsiElement qualifier = item.getObject() instanceof SqlResolveResult ? ((SqlResolveResult)item.getObject()).getQualifier() : null;
      if (!(qualifier instanceof DasObject) || qualifier instanceof DbDataSource || isQualified(context)) return;
      PsiReference reference = referenceInText(context, context.getStartOffset());
      if (reference != null && reference.resolve() != null) return;
      String name = ((DasObject)qualifier).getName();
      insertAtStart(context, (SqlCompletionUtil.hasPlainIdentifier(qualifier) ? name : dialect.quoteIdentifier(name, false, false)) + ".");
    };
  }

  /**
   * For a list of names (columns "a, b"): when the list comes from several qualifiers and is written unqualified, each name gets
   * the qualifier of the column it names.
   */
  public static @NotNull InsertHandler<LookupElement> createQualifierHandler(@NotNull DatabaseDialectEx dialect,
                                                                             boolean nameList,
                                                                             @NotNull List<PsiElement> qualifiers) {
    if (!nameList) return createQualifierHandler(dialect);
    return (context, item) -> {
      if (qualifiers.size() < 2 || isQualified(context) || !(item.getObject() instanceof DasObject)) return;
      DasObject parent = ((DasObject)item.getObject()).getDasParent();
      if (parent == null) return;
      String text = context.getDocument().getText().substring(context.getStartOffset(), context.getTailOffset());
      String qualifier = dialect.quoteIdentifier(parent.getName(), false, false) + ".";
      replaceItem(context, qualifier + text.replace(", ", ", " + qualifier));
    };
  }

  /**
   * Writes what calling the function needs after its name: nothing or a space (a call without parentheses, its arguments
   * separated by spaces), the parameter text given (naming one overload), else the parentheses, the caret between them when
   * the function takes arguments.
   */
  public static final class FunctionElementInsertHandler implements InsertHandler<LookupElement> {
    private final Dbms myDbms;
    private final boolean myNoParens;
    private final boolean myNoParams;
    private final String myParametersText;
    private final SqlFunctionDefinition myDefinition;
    private final SqlFunctionDefinition.Prototype myPrototype;

    public FunctionElementInsertHandler(@NotNull Dbms dbms,
                                        boolean noParens,
                                        boolean noParams,
                                        @Nullable String parametersText,
                                        @Nullable SqlFunctionDefinition definition,
                                        @Nullable SqlFunctionDefinition.Prototype prototype) {
      myDbms = dbms;
      myNoParens = noParens;
      myNoParams = noParams;
      myParametersText = parametersText;
      myDefinition = definition;
      myPrototype = prototype;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      Document document = context.getDocument();
      int tail = context.getTailOffset();
      CharSequence text = document.getCharsSequence();
      if (tail < text.length() && text.charAt(tail) == '(') return;
      if (myNoParens) {
        if (!myNoParams) insertAtTail(context, " ");
        return;
      }
      if (myParametersText != null) {
        insertAtTail(context, myParametersText);
        return;
      }
      insertAtTail(context, "()");
      if (!myNoParams) context.getEditor().getCaretModel().moveToOffset(tail + 1);
    }

    @Override
    public String toString() {
      return "call of " + (myDefinition != null ? myDefinition.getName() : myPrototype != null ? myPrototype.getFunction().getName() : "routine") +
             " (" + myDbms + ")";
    }
  }

  /**
   * The reference at the offset of the document's text as it is now, in a copy of the file (the file's own tree takes the edit
   * when the document is committed).
   */
  private static @Nullable PsiReference referenceInText(@NotNull InsertionContext context, int offset) {
    PsiFile file = context.getFile();
    PsiFile copy = PsiFileFactory.getInstance(context.getProject()).createFileFromText(file.getName(), file.getLanguage(), context.getDocument().getText());
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
    return copy == null ? null : copy.findReferenceAt(offset);
  }

  /** Whether a qualifier (a dot) stands right before the inserted name. */
  private static boolean isQualified(@NotNull InsertionContext context) {
    int start = context.getStartOffset();
    return start > 0 && context.getDocument().getCharsSequence().charAt(start - 1) == '.';
  }

  private static void replaceItem(@NotNull InsertionContext context, @NotNull String text) {
    context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(), text);
    context.setTailOffset(context.getStartOffset() + text.length());
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
  }

  private static void insertAtTail(@NotNull InsertionContext context, @NotNull String text) {
    int tail = context.getTailOffset();
    context.getDocument().insertString(tail, text);
    context.setTailOffset(tail + text.length());
    context.getEditor().getCaretModel().moveToOffset(tail + text.length());
  }

  private static void insertAtStart(@NotNull InsertionContext context, @NotNull String text) {
    int tail = context.getTailOffset();
    context.getDocument().insertString(context.getStartOffset(), text);
    context.setTailOffset(tail + text.length());
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
  }
}
