// Stand-in for the host IDE's platform: suppression comments ("noinspection ID1,ID2" in a comment right before a statement).
package com.intellij.codeInspection;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SuppressionUtil {
  public static final String SUPPRESS_INSPECTIONS_TAG_NAME = "noinspection";
  /** The id that suppresses every inspection. */
  public static final String ALL = "ALL";
  private static final String ID = "[\\w\\-]+";
  public static final String COMMON_SUPPRESS_REGEXP =
    "\\s*" + SUPPRESS_INSPECTIONS_TAG_NAME + "\\s+(" + ID + "(\\s*,\\s*" + ID + ")*)\\s*\\w*";
  private static final Pattern SUPPRESS_PATTERN = Pattern.compile(COMMON_SUPPRESS_REGEXP + "\\s*");

  private SuppressionUtil() { }

  /** The statement of the class around (or at) the place when the comment right before it suppresses the tool, else null. */
  public static PsiElement getStatementToolSuppressedIn(PsiElement place, String toolId, Class<? extends PsiElement> statementClass) {
    PsiElement statement = PsiTreeUtil.getNonStrictParentOfType(place, statementClass);
    if (statement == null) return null;
    PsiElement previous = PsiTreeUtil.skipWhitespacesBackward(statement);
    if (previous instanceof PsiComment) {
      String ids = getSuppressedIds(previous.getText());
      if (ids != null && isInspectionToolIdMentioned(ids, toolId)) return statement;
    }
    return null;
  }

  /** As above, for a comment whose whole text the pattern matches (its first group gives the ids). */
  public static PsiElement getStatementToolSuppressedIn(PsiElement place, String toolId, Class<? extends PsiElement> statementClass,
                                                        Pattern suppressInLineCommentPattern) {
    PsiElement statement = PsiTreeUtil.getNonStrictParentOfType(place, statementClass);
    if (statement == null) return null;
    PsiElement previous = PsiTreeUtil.skipWhitespacesBackward(statement);
    if (previous instanceof PsiComment) {
      Matcher matcher = suppressInLineCommentPattern.matcher(previous.getText().trim());
      if (matcher.matches() && isInspectionToolIdMentioned(matcher.group(1), toolId)) return statement;
    }
    return null;
  }

  /** The ids a suppression comment names (the comment's text with its markers), or null when it is no suppression comment. */
  public static String getSuppressedIds(String commentText) {
    String text = commentText;
    if (text.startsWith("//")) text = text.substring(2);
    else if (text.startsWith("/*")) text = text.substring(2, text.endsWith("*/") && text.length() >= 4 ? text.length() - 2 : text.length());
    else if (text.startsWith("#")) text = text.substring(1);
    Matcher matcher = SUPPRESS_PATTERN.matcher(text);
    return matcher.matches() ? matcher.group(1) : null;
  }

  public static boolean isInspectionToolIdMentioned(String inspectionsList, String inspectionToolID) {
    for (String id : inspectionsList.split("[, ]")) {
      String trimmed = id.trim();
      if (trimmed.equals(inspectionToolID) || trimmed.equals(ALL)) return true;
    }
    return false;
  }

  /** A comment of the language holding the text (a block comment). */
  public static PsiComment createComment(Project project, String commentText, Language language) {
    // This stub always makes a block comment; IntelliJ uses the language's line comment when it
    // has one.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("_Dummy_", language, "/*" + commentText + "*/");
    PsiComment comment = PsiTreeUtil.findChildOfType(file, PsiComment.class);
    if (comment == null) comment = file.getFirstChild() instanceof PsiComment ? (PsiComment)file.getFirstChild() : null;
    if (comment == null) throw new IncorrectOperationException("Cannot create a comment of " + language);
    return comment;
  }
}
