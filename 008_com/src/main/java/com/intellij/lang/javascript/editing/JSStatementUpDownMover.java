/*
 * Implements the editor's "move statement up/down" action for JavaScript files and for JavaScript
 * or JSX inside XML files, choosing the destination lines for a move. checkAvailable is the entry
 * point. In an XML file with the caret inside an injection host, it shifts the line ranges into
 * the injected JavaScript editor, runs moveJSElement there and shifts the result back; otherwise
 * it runs moveJSElement on the file itself, if the language's refactoring filter allows it.
 * moveJSElement finds the movable elements, picks a strategy by element kind and writes the
 * destination into info.toMove2. Two user-data keys on MoveInfo carry decisions from
 * checkAvailable to beforeMove, which adds braces or fixes commas before the lines are swapped.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.editorActions.moveUpDown.LineMover;
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.codeInsight.editorActions.moveUpDown.XmlMover;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSRefactoringFilterProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Movement of JSStatement/statement in list works in several modes, which <i>try</i> to satisfy most popular use cases:</p>
 * <ul>
 * <li>if destination line contains any JSElement, this element is moved near to it;</li>
 * <li>otherwise if destination line(s) is/are inside a block statement, moved block element is surrounded with {}, if needed, and then
 *  moved already inside statement block.</li>
 * </ul>
 */
public class JSStatementUpDownMover extends LineMover {
  /**
   * Holds the loop or if statement whose non-block body the moved lines will enter; set by
   * moveIntoAndSurroundWithBlock and read in beforeMove to wrap that body in braces.
   */
  private static final Key<PsiElement> BLOCK_STATEMENT_CONTAINER_KEY =
    Key.create("JSStatementUpDownMover.STATEMENT_KEY");
  /**
   * Set by moveListItem; true when the list item that is last now has no trailing comma and will
   * stop being last, so beforeMove must call addComma.
   */
  private static final Key<Boolean> ADD_COMMA_AFTER_LIST_ITEM_KEY =
    Key.create("JSStatementUpDownMover.ADD_COMMA_KEY");
  /**
   * Delegate that computes line ranges for JSX tag moves; its result is accepted only after the
   * root-tag check in moveJSXElement.
   */
  private final JSXMover myXmlMover = new JSXMover();

  @Override
  public boolean checkAvailable(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down) {
    // Other file types are declined so that other movers can handle them.
    if (!(file instanceof JSFile) && !(file instanceof XmlFile)) return false;
    // The superclass fills the default toMove and toMove2 line ranges; everything below refines or
    // replaces them.
    if (!super.checkAvailable(editor, file, info, down)) return false;

    if (file instanceof XmlFile) {
      // The host is looked up from the leaf at the caret, so only the injection under the caret is
      // considered.
      PsiLanguageInjectionHost languageInjectionHost =
        PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), PsiLanguageInjectionHost.class);
      if (languageInjectionHost != null) {
        Document document = editor.getDocument();
        int movedLineStartOffset = document.getLineStartOffset(info.toMove.startLine);
        TextRange possibleInjectionRange = languageInjectionHost.getTextRange();
        // The endLine checks keep getLineStartOffset in bounds, because line ranges end one past
        // their last line. Both the moved lines and the destination lines must start inside the
        // host's text range.
        if (info.toMove.endLine < document.getLineCount() &&
            possibleInjectionRange.containsRange(movedLineStartOffset, document.getLineStartOffset(info.toMove.endLine)) &&
            info.toMove2.endLine < document.getLineCount() &&
            possibleInjectionRange.containsRange(document.getLineStartOffset(info.toMove2.startLine), document.getLineStartOffset(info.toMove2.endLine))) {
          Ref<MoveInfo> result = new Ref<>();
          // Each injected file is visited; only JavaScript ones are tried, and a later success
          // overwrites an earlier one in result.
          InjectedLanguageManager.getInstance(file.getProject()).enumerate(languageInjectionHost, (injectedPsi, places) -> {
            if (injectedPsi instanceof JSFile) {
              MoveInfo myInfo = new MoveInfo();
              Editor injectedEditor = InjectedLanguageUtil.getInjectedEditorForInjectedFile(editor, injectedPsi);
              int lineNumberDiff = editor.getDocument().getLineNumber(editor.getCaretModel().getOffset()) -
                                    injectedEditor.getDocument().getLineNumber(injectedEditor.getCaretModel().getOffset());

              myInfo.toMove = new LineRange(info.toMove.startLine - lineNumberDiff, info.toMove.endLine - lineNumberDiff);
              myInfo.toMove2 = new LineRange(info.toMove2.startLine - lineNumberDiff, info.toMove2.endLine - lineNumberDiff);

              // Only a successful injected move is shifted back into host line numbers and kept.
              if (moveJSElement(injectedEditor, injectedPsi, myInfo, down)) {
                myInfo.toMove = new LineRange(myInfo.toMove.startLine + lineNumberDiff, myInfo.toMove.endLine + lineNumberDiff);
                myInfo.toMove2 = new LineRange(myInfo.toMove2.startLine + lineNumberDiff, myInfo.toMove2.endLine + lineNumberDiff);
                result.set(myInfo);
              }
            }
          });

          // When no injected file produced a move, control falls through to handle the XML file
          // itself.
          MoveInfo newInfo = result.get();
          if (newInfo != null) {
            info.toMove = newInfo.toMove;
            info.toMove2 = newInfo.toMove2;
            return true;
          }
        }
      }
    }

    // The provider for the file's language can turn this mover off; without one, the default
    // provider decides.
    JSRefactoringFilterProvider refactoringFilterProvider =
      JSRefactoringFilterProvider.INSTANCE.forLanguage(file.getLanguage());
    if (refactoringFilterProvider == null) {
      refactoringFilterProvider = JSRefactoringFilterProvider.DEFAULT_INSTANCE;
    }
    if (!refactoringFilterProvider.isRefactoringEnabled(JSStatementUpDownMover.class)) return false;

    boolean result = moveJSElement(editor, file, info, down);

    // Without a destination there is no overlap to check.
    if (info.toMove2 == null) {
      return result;
    }
    if (down && info.toMove.endLine > info.toMove2.startLine) return false;
    if (!down && info.toMove.startLine < info.toMove2.endLine) return false;
    return result;
  }

  /**
   * Returns false to leave the move to other movers, or info.prohibitMove() to block it. On
   * success toMove is widened to the whole elements and toMove2 holds the destination.
   */
  private boolean moveJSElement(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down) {
    Document document = editor.getDocument();
    // When one leaf covers the span from the moved lines to the far end of the destination, for
    // example a multi-line string or comment, nothing is moved.
    if (isSameNode(file, info, document, down)) return false;

    ElementRange movedRange = getMovableElementRange(editor, file, info.toMove, document);
    if (isNotValidStatementRange(movedRange)) return false;

    // JSX markup is moved tag-wise by the XML mover, not by the statement rules below.
    if (movedRange.first instanceof XmlElement && DialectDetector.isJSX(movedRange.first)) {
      return moveJSXElement(editor, file, info, down);
    }
    if (!DialectDetector.languageOfElement(movedRange.first).isKindOf(JavascriptLanguage.INSTANCE)) return false;

    // Widens the moved lines to whole elements plus attached comments, so a partly covered
    // statement moves as a unit.
    info.toMove = new LineRange(Math.min(info.toMove.startLine, movedRange.rangeToMove.startLine),
                                Math.max(movedRange.rangeToMove.endLine, info.toMove.endLine));

    // List-like contexts swap only with a sibling of the same kind, and keep the commas right
    // through moveListItem.
    if (movedRange.first instanceof JSProperty) {
      return moveListItem(info, down, document, movedRange, JSProperty.class);
    }

    if (movedRange.first instanceof ES6ImportExportSpecifier) {
      return moveListItem(info, down, document, movedRange, ES6ImportExportSpecifier.class);
    }

    if (movedRange.first instanceof JSDestructuringProperty) {
      // A rest element is not accepted as a swap partner among destructuring properties.
      return moveListItem(info, down, document, movedRange, (element) ->
                          element instanceof JSDestructuringProperty &&
                          !(element instanceof JSDestructuringArrayRestElement));
    }

    if (isArrayElement(movedRange.first)) {
      return moveListItem(info, down, document, movedRange, JSExpression.class);
    }
    else if (isDestructuringArrayElement(movedRange.first)) {
      return moveListItem(info, down, document, movedRange, JSVariable.class);
    }

    // Class and object-type members jump over the nearest function, var statement, type member or
    // standalone comment. With no such sibling, an ES6 class implementation blocks the move and
    // anything else moves by one line.
    if (movedRange.first.getParent() instanceof JSClass || movedRange.first.getParent() instanceof TypeScriptObjectType) {
      PsiElement meaningfulSibling = findSiblingByCondition(
        movedRange,
        element -> elementOfTypeOrOwnComment(element, JSFunction.class, JSVarStatement.class, TypeScriptTypeMember.class), down);
      if (meaningfulSibling != null) return moveNextTo(meaningfulSibling, info, document);
      if (JSClassUtils.isES6ClassImplementation(movedRange.first)) return info.prohibitMove();
      return moveElementsByLine(info, document, movedRange, down);
    }

    if (movedRange.first instanceof JSSourceElement) {
      return moveSourceElements(info, down, document, movedRange);
    }

    // fallback: move by lines
    return moveElementsByLine(info, document, movedRange, down);
  }

  /**
   * Runs the XML mover on a fresh MoveInfo and accepts its ranges only if both ends of the
   * destination lie inside the same outermost JSX tag as the moved lines. Otherwise the move is
   * blocked, so markup cannot leave its JSX expression.
   */
  private boolean moveJSXElement(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down) {
    MoveInfo xmlMoveInfo = new MoveInfo();
    boolean handledByXmlMover = myXmlMover.checkAvailable(editor, file, xmlMoveInfo, down);
    // No destination from the XML mover means the move is blocked.
    if (xmlMoveInfo.toMove2 == null) return info.prohibitMove();

    XmlTag rootJSXTag = getRootJSXTag(editor, file, xmlMoveInfo.toMove);
    if (rootJSXTag == null) return false;

    PsiElement atDestinationStart = file.findElementAt(editor.getDocument().getLineStartOffset(xmlMoveInfo.toMove2.startLine));
    // The end line is exclusive, so endLine - 1 is the last destination line.
    PsiElement atDestinationEnd = file.findElementAt(editor.getDocument().getLineEndOffset(xmlMoveInfo.toMove2.endLine - 1));
    if (atDestinationStart != null && atDestinationEnd != null &&
        PsiTreeUtil.isAncestor(rootJSXTag, atDestinationStart, false) &&
        PsiTreeUtil.isAncestor(rootJSXTag, atDestinationEnd, false)) {
      info.toMove = xmlMoveInfo.toMove;
      info.toMove2 = xmlMoveInfo.toMove2;
      return handledByXmlMover;
    }

    return info.prohibitMove();
  }

  /**
   * Wraps the class into an instanceOf condition for the overload below.
   */
  private static <T extends PsiElement> boolean moveListItem(@NotNull MoveInfo info, boolean down,
                                                             @NotNull Document document,
                                                             @NotNull ElementRange movedRange,
                                                             @NotNull Class<? extends T> siblingClass) {
    return moveListItem(info, down, document, movedRange, Conditions.instanceOf(siblingClass));
  }

  private static <T extends PsiElement> boolean moveListItem(@NotNull MoveInfo info,
                                                             boolean down,
                                                             @NotNull Document document,
                                                             @NotNull ElementRange movedRange,
                                                             @NotNull Condition<PsiElement> siblingCondition) {
    // Finds the nearest matching sibling in the move direction, skipping commas, whitespace and
    // other siblings that fail the condition.
    PsiElement arraySibling = findSiblingByCondition(movedRange, siblingCondition, down);
    if (arraySibling != null) {
      // Picks the element that is last now and will no longer be last after the swap. Moving down,
      // that is the sibling below; moving up, it is the moved item itself.
      PsiElement toCheckForComma = down
                                   ? arraySibling
                                   : movedRange.second;
      // It is last without a comma when no matching sibling and no COMMA token follow it.
      boolean isLastElementWithoutComma =
        findSiblingByCondition(toCheckForComma, siblingCondition, true) == null &&
        TreeUtil.findSibling(toCheckForComma.getNode(), JSTokenTypes.COMMA) == null;
      info.putUserData(ADD_COMMA_AFTER_LIST_ITEM_KEY, isLastElementWithoutComma);
      return moveNextTo(arraySibling, info, document);
    }
    // With no sibling the item is already at the edge of its list, so the move is blocked.
    return info.prohibitMove();
  }

  @Nullable
  private static XmlTag getRootJSXTag(@NotNull Editor editor, @NotNull PsiFile file, @Nullable LineRange lineRange) {
    if (lineRange == null) return null;
    PsiElement leafAtStart = file.findElementAt(editor.getDocument().getLineStartOffset(lineRange.startLine));
    PsiElement leafAtEnd = file.findElementAt(editor.getDocument().getLineEndOffset(lineRange.endLine - 1));
    PsiElement atStart = PsiTreeUtil.findFirstParent(leafAtStart, t -> t instanceof XmlTag && !(t.getParent() instanceof XmlElement));
    PsiElement atEnd = PsiTreeUtil.findFirstParent(leafAtEnd, t -> t instanceof XmlTag && !(t.getParent() instanceof XmlElement));
    return atStart == atEnd ? (XmlTag)atStart : null;
  }

  /**
   * Elements directly inside a package statement are declined. Statements go to moveStatements;
   * other source elements jump next to the nearest source element or standalone comment, or else
   * move by line.
   */
  private static boolean moveSourceElements(MoveInfo info, boolean down, Document document, ElementRange movedRange) {
    if (movedRange.first.getParent() instanceof JSPackageStatement) return false;

    if (movedRange.first instanceof JSStatement) return moveStatements(info, down, document, movedRange);

    PsiElement sibling = findSiblingByCondition(
      movedRange,
      element -> elementOfTypeOrOwnComment(element, JSSourceElement.class), down);
    if (sibling != null) return moveNextTo(sibling, info, document);

    return moveElementsByLine(info, document, movedRange, down);
  }

  /**
   * Chooses among entering a loop, if or multi-line function body, leaving the enclosing block,
   * crossing between then and else, swapping with the next statement, or moving by line.
   */
  private static boolean moveStatements(MoveInfo info, boolean down, Document document, ElementRange movedRange) {
    PsiElement sibling = findSiblingByCondition(movedRange, element -> elementOfTypeOrOwnComment(element, JSSourceElement.class), down);

    // If the next statement in the move direction is a loop or if, the moved lines enter its body.
    // A block body is entered past its brace; any other body gets the adjacent line as
    // destination, and braces are added later in beforeMove.
    if (isBlockStatementContainer(sibling)) {
      PsiElement body = getStatementBodyOrNull(sibling, down);
      if (body instanceof JSBlockStatement) return moveIntoBlock((JSBlockStatement)body, info, document, down);
      return moveIntoAndSurroundWithBlock(info, down, document, sibling);
    }

    // No sibling while inside a block means the statement is at the block's edge, so it leaves the
    // block unless it can cross between then and else.
    if (sibling == null && movedRange.first.getParent() instanceof JSBlockStatement) {
      PsiElement block = movedRange.second.getParent();
      JSIfStatement ifStatement = block.getParent() instanceof JSIfStatement
                                  ? (JSIfStatement)block.getParent()
                                  : null;
      if (ifStatement != null) {
        JSBlockStatement thenBlock = ObjectUtils.tryCast(ifStatement.getThen(), JSBlockStatement.class);
        JSBlockStatement elseBlock = ObjectUtils.tryCast(ifStatement.getElse(), JSBlockStatement.class);
        // When both branches are blocks, moving down from then or up from else takes the span from
        // then's closing brace through else's opening brace as destination. Example: "} else {" on
        // one line makes a one-line destination, so the statement goes straight into the other
        // branch.
        if (elseBlock != null && thenBlock != null &&
            (block == ifStatement.getThen() && down || block == ifStatement.getElse() && !down)) {
          TextRange additionalBlockRange = blockHeaderRange(elseBlock);
          additionalBlockRange =
            new TextRange(thenBlock.getNode().findChildByType(JSTokenTypes.RBRACE).getStartOffset(), additionalBlockRange.getEndOffset());
          int start = document.getLineNumber(additionalBlockRange.getStartOffset());
          // advanceToRange gives the line after the range, since line ranges end one past their
          // last line.
          int end = advanceToRange(document, additionalBlockRange.getEndOffset());
          info.toMove2 = new LineRange(start, end);
          return true;
        }
      }

      return moveOut((JSBlockStatement)block, info, document, down);
    }

    if (sibling != null) {
      // A multi-line function sibling is entered instead of swapped with, unless the moved range
      // itself starts or ends with a function form; this keeps functions from being nested into
      // each other.
      JSFunction possibleFunction = findPossibleFunction(sibling);
      if (possibleFunction != null && isMultiline(possibleFunction, document) &&
          findPossibleFunction(movedRange.first) == null && findPossibleFunction(movedRange.second) == null) {
        JSBlockStatement body = possibleFunction.getBlock();
        if (body != null) return moveIntoBlock(body, info, document, down);
      }

      // Otherwise the statement swaps places with the sibling and its attached comments.
      return moveNextTo(sibling, info, document);
    }

    return moveElementsByLine(info, document, movedRange, down);
  }

  private static boolean moveElementsByLine(@NotNull MoveInfo info, @NotNull Document document, @NotNull ElementRange movedRange,
                                            boolean down) {
    if (down) {
      int destinationLine = movedRange.rangeToMove.endLine + 1;
      if (destinationLine >= document.getLineCount()) return info.prohibitMove();
      info.toMove2 = new LineRange(movedRange.rangeToMove.endLine, destinationLine);
      return true;
    }
    else {
      info.toMove2 = new LineRange(Math.max(movedRange.rangeToMove.startLine - 1, 0), movedRange.rangeToMove.startLine);
      return true;
    }
  }

  @Nullable
  private static PsiElement findSiblingByCondition(@NotNull ElementRange range, @NotNull Condition<PsiElement> condition, boolean down) {
    return findSiblingByCondition(down ? range.second : range.first, condition, down);
  }

  @Nullable
  private static PsiElement findSiblingByCondition(@NotNull PsiElement startElement,
                                                   @NotNull Condition<PsiElement> condition,
                                                   boolean down) {
    // Walks raw siblings, including whitespace, commas and comments, and lets the condition reject
    // them.
    for (PsiElement sibling = down ? startElement.getNextSibling() : startElement.getPrevSibling();
         sibling != null;
         sibling = down ? sibling.getNextSibling() : sibling.getPrevSibling()) {
      if (condition.value(sibling)) return sibling;
    }
    return null;
  }

  /**
   * A comment counts only when it is standalone, neither a leading comment of an owner nor an
   * end-of-line comment trailing code; attached comments travel with their owner through
   * expandRangeBefore and expandRangeAfter. Any other element counts if it is an instance of any
   * given class.
   */
  private static boolean elementOfTypeOrOwnComment(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element instanceof PsiComment) return findLeadingCommentOwner((PsiComment)element) == null &&
                                              findTrailingEndOfLineCommentOwner((PsiComment)element) == null;
    return ContainerUtil.or(classes, aClass -> aClass.isInstance(element));
  }

  /**
   * The destination is the one line next to the moved lines, clamped to the document. The
   * container is stored so that beforeMove can brace its body.
   */
  private static boolean moveIntoAndSurroundWithBlock(MoveInfo info, final boolean down, final Document document, PsiElement sibling) {
    if (down) {
      int lineNumber = info.toMove.endLine;
      info.toMove2 = new LineRange(lineNumber, Math.min(lineNumber + 1, document.getLineCount()));
    }
    else {
      int lineNumber = info.toMove.startLine;
      info.toMove2 = new LineRange(Math.max(0, lineNumber - 1), lineNumber);
    }
    info.putUserData(BLOCK_STATEMENT_CONTAINER_KEY, sibling);
    return true;
  }

  /**
   * Leaving a block is entering it in reverse: moving down crosses its tail, from the closing
   * brace to the end of its parent, and moving up crosses its header.
   */
  private static boolean moveOut(@NotNull final JSBlockStatement blockStatement,
                                 @NotNull MoveInfo info,
                                 @NotNull final Document document,
                                 final boolean down) {
    return moveIntoBlock(blockStatement, info, document, !down);
  }

  /**
   * Down: the destination is the header, from the start of the block's parent through the opening
   * brace, so the moved lines land just inside. Up: the destination is the tail from the closing
   * brace to the end of the parent.
   */
  private static boolean moveIntoBlock(@NotNull final JSBlockStatement body,
                                       @NotNull final MoveInfo info,
                                       @NotNull final Document document,
                                       final boolean down) {
    if (down) {
      TextRange blockHeaderRange = blockHeaderRange(body);
      int start = document.getLineNumber(blockHeaderRange.getStartOffset());
      int end = advanceToRange(document, blockHeaderRange.getEndOffset());
      info.toMove2 = new LineRange(start, end);
    } else {
      TextRange range = blockTailRange(body);
      int start = document.getLineNumber(range.getStartOffset());
      int end = advanceToRange(document, range.getEndOffset());
      info.toMove2 = new LineRange(start, end);
    }
    return true;
  }

  /**
   * The destination covers the element together with its leading and trailing comments. It is
   * refused when a parse error sits next to it.
   */
  private static boolean moveNextTo(@NotNull PsiElement destination, @NotNull MoveInfo info, @NotNull Document document) {
    ElementRange destinationRange =
      new ElementRange(destination, destination,
                       new LineRange(expandRangeBefore(destination), expandRangeAfter(destination), document));
    if (isNotValidStatementRange(destinationRange)) return false;

    info.toMove2 = destinationRange.rangeToMove;
    return true;
  }

  /**
   * Recognises a function declaration, or a function expression that is assigned, the only
   * argument of a call, or the initializer of a single-variable var statement. Parentheses around
   * it are skipped; any other shape gives null.
   */
  @Nullable
  private static JSFunction findPossibleFunction(@NotNull PsiElement element) {
    if (element instanceof JSFunction) return (JSFunction)element;
    JSExpression candidate = null;
    JSStatement statement = element instanceof JSStatement ? (JSStatement)element : null;
    if (statement instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)statement).getExpression();
      if (expression instanceof JSAssignmentExpression) {
        candidate = ((JSAssignmentExpression)expression).getROperand();
      }
      else if (expression instanceof JSCallExpression && ((JSCallExpression)expression).getArguments().length == 1) {
        candidate = ArrayUtil.getFirstElement(((JSCallExpression)expression).getArguments());
      }
    }
    else if (statement instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)statement).getVariables();
      if (variables.length == 1) candidate = variables[0].getInitializer();
    }
    return ObjectUtils.tryCast(JSUtils.unparenthesize(candidate), JSFunctionExpression.class);
  }

  /**
   * Runs after checkAvailable's decisions and before the lines are swapped: the superclass step
   * first, then braces, then commas.
   */
  @Override
  public void beforeMove(@NotNull Editor editor, @NotNull MoveInfo info, boolean down) {
    super.beforeMove(editor, info, down);
    PsiElement blockStatementContainer = info.getUserData(BLOCK_STATEMENT_CONTAINER_KEY);
    // Single-line containers such as "if (a) b();" are left without braces.
    if (blockStatementContainer != null && isMultiline(blockStatementContainer, editor.getDocument())) {
      surroundWithCodeBlock(blockStatementContainer, editor, info, down);
    }

    if (Boolean.TRUE == info.getUserData(ADD_COMMA_AFTER_LIST_ITEM_KEY)) addComma(editor, info, down);
  }

  /**
   * True when the element starts and ends on different lines.
   */
  private static boolean isMultiline(PsiElement element, Document document) {
    TextRange textRange = element.getTextRange();
    int start = document.getLineNumber(textRange.getStartOffset());
    int end = document.getLineNumber(textRange.getEndOffset());
    return end - start != 0;
  }

  /**
   * Adds a comma at the end of the item that stops being last: the destination's last line when
   * moving down, the moved item's last line when moving up. It then removes a trailing comma from
   * the item that becomes last, if one is there.
   */
  private static void addComma(@NotNull Editor editor, @NotNull MoveInfo info, boolean down) {
    Project project = editor.getProject();
    // Without a project the document cannot be committed, so nothing is changed.
    if (project == null) return;
    Document document = editor.getDocument();
    int offset = document.getLineEndOffset((down ? info.toMove2.endLine : info.toMove.endLine) - 1);
    document.insertString(offset, ",");
    // Offsets are read again after the insertion because the inserted comma shifts the text.
    offset = document.getLineEndOffset((down ? info.toMove.endLine : info.toMove2.endLine) - 1);
    String text = document.getText(new TextRange(offset - 1, offset));
    if (text.equals(",")) {
      document.deleteString(offset - 1, offset);
    }
    // The commit brings the PSI up to date with the edited text before the move goes on.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /**
   * Wraps a non-block loop or if body in braces so the moved lines end up inside it. In each
   * direction the closing offset gets +1 for the "{" already inserted before it, and the reformat
   * covers +2 for both braces.
   */
  private static void surroundWithCodeBlock(@NotNull PsiElement blockStatementContainer, @NotNull Editor editor,
                                            @NotNull MoveInfo info, boolean down) {
    PsiElement body = getStatementBodyOrNull(blockStatementContainer, down);
    if (body != null && !(body instanceof JSBlockStatement)) {
      Document document = editor.getDocument();
      final Project project = blockStatementContainer.getProject();
      final PsiFile containingFile = blockStatementContainer.getContainingFile();
      final int startOffset;
      final int endOffset;
      if (down) {
        // Moving down, the destination line is the container's first line, so "{" goes at its end
        // and "}" just after the body.
        startOffset = document.getLineEndOffset(info.toMove2.startLine);
        endOffset = body.getTextRange().getEndOffset() + 1;
      }
      else {
        // Moving up, "{" goes before the body and "}" after the moved lines' last line.
        startOffset = body.getTextRange().getStartOffset();
        endOffset = document.getLineEndOffset(info.toMove.endLine - 1) + 1;
      }


      document.insertString(startOffset, "{");
      document.insertString(endOffset, "}");
      PsiDocumentManager.getInstance(project).commitDocument(document);
      CodeStyleManager.getInstance(project).reformatRange(containingFile, startOffset, endOffset + 2);
    }
  }

  /**
   * Loops give their body and non-branching statements give themselves; the result is null when
   * the loop has no body. An if gives its then-branch when entered from above. From below it gives
   * the else-branch, recursing so that an else-if chain yields its last branch, or the then-branch
   * when there is no else.
   */
  @Nullable
  private static PsiElement getStatementBodyOrNull(PsiElement statement, boolean down) {
    if (statement instanceof JSLoopStatement) {
      return ((JSLoopStatement)statement).getBody();
    }
    else if (statement instanceof JSIfStatement) {
      JSIfStatement ifStatement = (JSIfStatement)statement;
      if (down) {
        return ifStatement.getThen();
      }
      else {
        final JSStatement elseBranch = ifStatement.getElse();
        return getStatementBodyOrNull(elseBranch == null ? ifStatement.getThen() : elseBranch, false);
      }
    }
    return statement;
  }

  /**
   * Takes the span from the moved lines to the far end of the destination. The same leaf at both
   * ends means the span sits inside one token.
   */
  private static boolean isSameNode(PsiFile file, MoveInfo info, Document document, boolean down) {
    int startOffset;
    int endOffset;
    if (down) {
      startOffset = document.getLineStartOffset(info.toMove.startLine);
      endOffset = document.getLineEndOffset(info.toMove2.endLine - 1);
    }
    else {
      startOffset = document.getLineStartOffset(info.toMove2.startLine);
      endOffset = document.getLineEndOffset(info.toMove.endLine - 1);
    }

    return file.findElementAt(startOffset) == file.findElementAt(endOffset);
  }

  private static int advanceToRange(Document document, int offset) {
    int afterNextLf = CharArrayUtil.shiftForwardUntil(document.getCharsSequence(), offset, "\n") + 1;
    return afterNextLf < document.getTextLength() ? document.getLineNumber(afterNextLf) : document.getLineCount();
  }

  @NotNull
  private static TextRange blockTailRange(@NotNull JSBlockStatement blockStatement) {
    final ASTNode rBrace = blockStatement.getNode().findChildByType(JSTokenTypes.RBRACE);
    assert rBrace != null;
    return new TextRange(rBrace.getTextRange().getStartOffset(), blockStatement.getParent().getTextRange().getEndOffset());
  }

  @NotNull
  private static TextRange blockHeaderRange(@NotNull JSBlockStatement blockStatement) {
    final ASTNode lBrace = blockStatement.getNode().findChildByType(JSTokenTypes.LBRACE);
    assert lBrace != null;
    return new TextRange(blockStatement.getNode().getTreeParent().getStartOffset(), lBrace.getTextRange().getEndOffset());
  }

  /**
   * Comment owners take their leading comment along. An end-of-line comment extends upward over a
   * run of end-of-line comments on adjacent lines.
   */
  private static PsiElement expandRangeBefore(PsiElement first) {
    if (isCommentOwner(first)) return JSPsiImplUtils.findLeadingCommentOrSelf(first);

    return ObjectUtils.coalesce(expandLineCommentBlock(first.getNode(), false), first);
  }

  /**
   * True only for one line break with no blank line. Example: "\n    " is true, while "\n\n" and "
   * \n" are false.
   */
  private static boolean isTrivialWs(PsiWhiteSpace prevElement) {
    String text = prevElement.getText();
    if (text.startsWith("\n") && text.indexOf("\n", 1) == -1) return true;
    return false;
  }

  /**
   * Comment owners take their trailing end-of-line comment along; an end-of-line comment extends
   * downward over its run.
   */
  private static PsiElement expandRangeAfter(PsiElement second) {
    if (isCommentOwner(second)) return ObjectUtils.coalesce(JSPsiImplUtils.findTrailingEndOfLineComment(second), second);

    return ObjectUtils.coalesce(expandLineCommentBlock(second.getNode(), true), second);
  }

  /**
   * Only these element kinds keep leading and trailing comments attached when moved.
   */
  private static boolean isCommentOwner(@Nullable PsiElement nextElement) {
    return nextElement instanceof JSExpressionStatement ||
           nextElement instanceof JSQualifiedNamedElement ||
           nextElement instanceof TypeScriptTypeMember ||
           nextElement instanceof JSVarStatement;
  }

  @Nullable
  private static PsiElement expandLineCommentBlock(ASTNode node, boolean down) {
    if (node.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT) {
      do {
        ASTNode prev = node;
        node = down ? node.getTreeNext() : node.getTreePrev();
        if (node instanceof PsiWhiteSpace && isTrivialWs((PsiWhiteSpace)node)) {
          node = down ? node.getTreeNext() : node.getTreePrev();
        }
        if (node == null || node.getElementType() != JSTokenTypes.END_OF_LINE_COMMENT) return prev.getPsi();
      }
      while (true);
    }
    return null;
  }

  @Contract("null -> true")
  private static boolean isNotValidStatementRange(@Nullable ElementRange range) {
    if (range == null || range.first.getParent() != range.second.getParent()) return true;
    if (isAdjacentToError(range.first, false)) return true;
    if (isAdjacentToError(range.second, true)) return true;
    return false;
  }

  /**
   * Whitespace next to the element is skipped, along with a semicolon that follows it. A semicolon
   * directly next to the element, with no whitespace before it, is not skipped.
   */
  private static boolean isAdjacentToError(@NotNull PsiElement element, final boolean down) {
    PsiElement prevLeaf = (down ? PsiTreeUtil.nextLeaf(element) : PsiTreeUtil.prevLeaf(element));
    while (prevLeaf instanceof PsiWhiteSpace) {
      prevLeaf = (down ? PsiTreeUtil.nextLeaf(prevLeaf) : PsiTreeUtil.prevLeaf(prevLeaf));
      if (prevLeaf != null && prevLeaf.getNode() != null && prevLeaf.getNode().getElementType() == JSTokenTypes.SEMICOLON) {
        prevLeaf = (down ? PsiTreeUtil.nextLeaf(prevLeaf) : PsiTreeUtil.prevLeaf(prevLeaf));
      }
    }
    if (prevLeaf instanceof PsiErrorElement) return true;
    return false;
  }

  @Nullable
  private static ElementRange getMovableElementRange(@NotNull Editor editor,
                                                     @NotNull PsiFile file,
                                                     @NotNull LineRange toMove,
                                                     @NotNull Document document) {
    Pair<PsiElement, PsiElement> range = getElementRange(editor, file, toMove);
    if (range == null) return null;

    PsiElement statement = getMovableElement(range.first);
    PsiElement statement2 = getMovableElement(range.second);

    // If one element contains the other, both ends become the outer one. Example: lines from an if
    // header into its body move the whole if.
    if (statement2 != null && PsiTreeUtil.isAncestor(statement, statement2, false)) {
      statement2 = statement;
    }

    if (statement != null && PsiTreeUtil.isAncestor(statement2, statement, false)) {
      statement = statement2;
    }

    if (statement == null || statement2 == null) return null;

    // The line range also covers comments attached to the first and last element.
    LineRange rangeToMove = new LineRange(expandRangeBefore(statement),expandRangeAfter(statement2), document);
    return new ElementRange(statement, statement2, rangeToMove);
  }

  @Nullable
  private static PsiElement findLeadingCommentOwner(@NotNull PsiComment comment) {
    PsiElement nextElement = comment.getNextSibling();
    if (nextElement instanceof PsiWhiteSpace && isTrivialWs((PsiWhiteSpace)nextElement)) nextElement = nextElement.getNextSibling();
    if (isCommentOwner(nextElement)) {
      return nextElement;
    }
    return null;
  }

  @Nullable
  private static PsiElement findTrailingEndOfLineCommentOwner(@NotNull PsiComment comment) {
    if (comment.getNode().getElementType() != JSTokenTypes.END_OF_LINE_COMMENT) return null;
    PsiElement prev = comment.getPrevSibling();
    return prev == null || prev instanceof PsiWhiteSpace && prev.textContains('\n') ? null : comment;
  }

  private static boolean isBlockStatementContainer(PsiElement parent) {
    return parent instanceof JSLoopStatement || parent instanceof JSIfStatement;
  }

  @Nullable
  private static PsiElement getMovableElement(PsiElement first) {
    if (first == null) return null;
    if (first.getNode().getElementType() == JSTokenTypes.COMMA || first.getNode().getElementType() == JSTokenTypes.SEMICOLON) {
      PsiElement prevElement = first.getPrevSibling();
      if (prevElement instanceof PsiWhiteSpace) prevElement = prevElement.getPrevSibling();
      if (prevElement == null) return null;
      first = prevElement;
    }

    return PsiTreeUtil.findFirstParent(first, false, parent -> {
      if (isArrayElement(parent) || isDestructuringArrayElement(parent)) return true;
      if (parent instanceof JSFunctionExpression) return false;
      if (parent instanceof JSSourceElement) {
        return !(parent instanceof JSBlockStatement) && !(parent instanceof JSPackageStatement);
      }
      if (parent instanceof PsiComment) return true;
      return parent instanceof JSProperty ||
             parent instanceof JSDestructuringProperty ||
             parent instanceof TypeScriptTypeMember ||
             parent instanceof ES6ImportExportSpecifier ||
             parent instanceof XmlElement;
    });
  }

  private static boolean isDestructuringArrayElement(@Nullable PsiElement parent) {
    return parent instanceof JSVariable && parent.getParent() instanceof JSDestructuringArray;
  }

  private static boolean isArrayElement(@Nullable PsiElement parent) {
    return parent instanceof JSExpression && parent.getParent() instanceof JSArrayLiteralExpression;
  }

  /**
   * The first and last movable element of a move, with the lines they cover including attached
   * comments; validity requires both to share a parent.
   */
  private static class ElementRange {
    @NotNull public final PsiElement first;
    @NotNull public final PsiElement second;
    @NotNull public final LineRange rangeToMove;

    ElementRange(@NotNull PsiElement first, @NotNull PsiElement second, @NotNull LineRange rangeToMove) {
      this.first = first;
      this.second = second;
      this.rangeToMove = rangeToMove;
    }
  }

  /**
   * XML mover for JSX tags; embedded JS content inside a tag is treated as a movable tag child.
   */
  static class JSXMover extends XmlMover {
    /**
     * A start tag's end also matches JavaScript's XML_START_TAG_LIST token, so tag content is
     * found in JSX trees.
     */
    private static final TokenSet START_TAG_END_TOKEN_SET = TokenSet.create(XmlTokenType.XML_TAG_END, JSTokenTypes.XML_START_TAG_LIST);

    @NotNull
    @Override
    protected TextRange getTagContentRange(@NotNull XmlTag parent) {
      // The end-tag search starts at the start tag's end, so the closing token after the content
      // is found.
      ASTNode startTagEnd = parent.getNode().findChildByType(START_TAG_END_TOKEN_SET);
      ASTNode endTagStart = parent.getNode().findChildByType(END_TAG_START_TOKEN_SET, startTagEnd);

      if (startTagEnd != null && endTagStart != null) {
        return new TextRange(startTagEnd.getTextRange().getEndOffset(),
                             endTagStart.getTextRange().getStartOffset());
      }
      else {
        // Without both delimiters the tag's value range is used.
        return parent.getValue().getTextRange();
      }
    }

    private static final TokenSet END_TAG_START_TOKEN_SET = TokenSet.create(XmlTokenType.XML_END_TAG_START, JSTokenTypes.XML_END_TAG_LIST);

    @Override
    protected XmlElement getDestinationElement(@NotNull PsiFile file,
                                               final @NotNull XmlElement sourceElement,
                                               int offset,
                                               boolean forward) {
      // Attributes swap only with attributes; tag children swap only with movable tag children.
      return getMeaningfulElementAtOffset(file, offset, forward, t -> sourceElement instanceof XmlAttribute ? t instanceof XmlAttribute
                                                                                                            : isMovableXmlTagChild(t));
    }

    @Override
    protected XmlElement getSourceElement(@NotNull PsiFile file, int offset, boolean forward) {
      return getMeaningfulElementAtOffset(file, offset, forward, (candidate) -> {
          if (candidate instanceof XmlAttribute) return true;
          return isMovableXmlTagChild(candidate);
        }
      );
    }

    /**
     * An embedded JavaScript expression directly inside a tag moves like any other tag child.
     */
    private static boolean isMovableXmlTagChild(@NotNull PsiElement candidate) {
      if (candidate instanceof JSEmbeddedContent) {
        return candidate.getParent() instanceof XmlTag;
      }
      return candidate instanceof XmlTagChild;
    }
  }
}
