package com.intellij.psi.css.impl.descriptor.value;

import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.descriptor.value.CssLeafValue;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueMatchData;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static com.intellij.psi.css.descriptor.value.CssLeafValue.Kind.*;
import static com.intellij.psi.css.impl.descriptor.value.CssGroupValue.Type.*;
import static org.junit.jupiter.api.Assertions.*;

/** Matching CSS values against value grammars, as the CSS validator calls it, with the host's CSS scheme provider. */
// A repetition that never ends would hang the build: each test is stopped after a few seconds.
@Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CssValueDescriptorMapperTest {
  static Project project;

  @BeforeAll
  static void boot(@TempDir Path dir) {
    project = Start.boot(dir);
    CssElementDescriptorProviderImpl scheme = CssElementDescriptorProvider.EP_NAME.findExtension(CssElementDescriptorProviderImpl.class);
    // The registrations are kept on the shared provider for every test in this class.
    scheme.registerNamedValue("border-style", group(OR, CssLeafValue.keyword("solid"), CssLeafValue.keyword("dashed")));
    scheme.registerNamedValue("color", group(OR, CssLeafValue.keyword("red"), CssLeafValue.keyword("blue")));
    scheme.registerProperty("border-width", group(OR, CssLeafValue.of(NUMBER), CssLeafValue.keyword("thin")));
  }

  private static CssGroupValue group(CssGroupValue.Type type, CssValueDescriptor... children) {
    // No separator, white space ignored, exactly one occurrence, not comma-separated.
    return new CssGroupValue(type, List.of(children), null, true, 1, 1, false);
  }

  /** The term list of the value of "a { x: VALUE }". */
  private static CssTermList value(String value) {
    // The value starts at offset 7 of this text. In "dashed 2 red", "red" is at 7 + 9 = 16.
    PsiElement file = PsiFileFactory.getInstance(project).createFileFromText("a.css", CSSLanguage.INSTANCE, "a { x: " + value + " }");
    return PsiTreeUtil.findChildOfType(file, CssTermList.class);
  }

  /** The values the CSS check that the host runs on an opened style sheet marks in the text. */
  private static List<String> marked(String text) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("a.css", CSSLanguage.INSTANCE, text);
    LocalInspectionEP check = InspectionEngine.inspectionsFor(CSSLanguage.INSTANCE).stream()
      .filter(ep -> InspectionEngine.getShortName(ep).equals("CssInvalidPropertyValue")).findFirst().orElseThrow();
    return InspectionEngine.inspect(file, check).stream().map(p -> p.getPsiElement().getText()).toList();
  }

  private static CssValueMatchData map(String value, CssValueDescriptor descriptor) {
    return new CssValueDescriptorMapper(value(value)).mapValue(descriptor);
  }

  /** The text of the last element the match took, or null when it took none. */
  private static String last(CssValueMatchData data) {
    PsiElement element = data.getLastMatchedElement();
    return element == null ? null : element.getText() + "@" + element.getTextRange().getStartOffset();
  }

  @Test
  void matchesGroupsReferencesAndCommaSeparators() {
    CssGroupValue border = group(ANY, new CssPropertyReferenceValue("border-width", 1, 1, false),
                                 new CssInlineValue("border-style", 1, 1, false), new CssInlineValue("color", 1, 1, false));
    CssValueMatchData data = map("dashed 2 red", border);
    assertTrue(data.isMatched());
    assertSame(border, data.getDescriptor());
    // Children come in the order they matched, not the order declared.
    assertEquals(List.of(CssInlineValue.class, CssPropertyReferenceValue.class, CssInlineValue.class),
                 data.getChildren().stream().map(d -> d.getDescriptor().getClass()).toList());
    assertEquals("red@16", last(data));
    // ANY takes each child at most once: the second number is left over
    assertEquals("2@7", last(map("2 2", border)));
    assertFalse(map("x", border).isMatched());
    // Of children that match equally far, one that can also take the next element is kept for it;
    // a child that matches nothing (optional) wins over one that fails.
    assertEquals("foo@11", last(map("red foo", group(ANY, CssLeafValue.of(IDENTIFIER), CssLeafValue.keyword("red")))));
    assertTrue(map("x y", group(ANY, new CssLeafValue(KEYWORD, "auto", 0, 1, false), CssLeafValue.of(NUMBER))).isMatched());

    CssGroupValue and = group(AND, new CssInlineValue("color", 1, 1, false), CssLeafValue.of(NUMBER));
    assertEquals("2@11", last(map("red 2", and)));
    // AND takes its children in any order.
    assertEquals("red@9", last(map("2 red", and)));
    // Color is taken once, and "blue" is no number.
    assertFalse(map("red blue", and).isMatched());
    // A null term list never matches.
    assertFalse(new CssValueDescriptorMapper((CssTermList)null).mapValue(and).isMatched());

    CssGroupValue all = new CssGroupValue(ALL, List.of(CssLeafValue.of(NUMBER), CssLeafValue.of(NUMBER)), CssLeafValue.keyword("/"), true, 1, 1, false);
    assertEquals("2@11", last(map("1 / 2", all)));
    // Without the "/" separator between them, the two numbers do not match ALL.
    assertFalse(map("1 2", all).isMatched());
    assertFalse(map("1 2", group(ALL, CssLeafValue.of(NUMBER), CssLeafValue.of(IDENTIFIER))).isMatched());
    CssGroupValue ratio = new CssGroupValue(ALL, List.of(CssLeafValue.of(NUMBER), new CssLeafValue(NUMBER, null, 0, 1, false)),
                                            CssLeafValue.keyword("/"), true, 1, 1, false);
    // The second number is optional, so "1" alone ends the match at 1@7.
    assertEquals("1@7", last(map("1", ratio)));
    // A range that ends on the separator leaves it trailing.
    CssTermList slash = value("1 /");
    assertFalse(new CssValueDescriptorMapper(slash.getFirstChild(), slash.getLastChild()).mapValue(ratio).isMatched());
    // An OR of optional children matches nothing successfully, but not on white space that counts.
    List<CssValueDescriptor> unit = List.of(CssLeafValue.of(NUMBER), group(OR, new CssLeafValue(KEYWORD, "px", 0, 1, false)));
    assertEquals("1@7", last(map("1 2", new CssGroupValue(ALL, unit, null, true, 1, 1, false))));
    assertFalse(map("1 2", new CssGroupValue(ALL, unit, null, false, 1, 1, false)).isMatched());
    // OR takes the alternative that matches furthest.
    assertEquals("2@9", last(map("1 2", group(OR, CssLeafValue.of(NUMBER), group(ALL, CssLeafValue.of(NUMBER), CssLeafValue.of(NUMBER))))));

    // A maxOccur of -1 together with the comma flag makes the list repeat across commas.
    CssGroupValue families = new CssGroupValue(OR, List.of(CssLeafValue.of(IDENTIFIER), CssLeafValue.of(STRING)), null, true, 1, -1, true);
    CssValueMatchData list = map("Arial, \"Helvetica Neue\", serif", families);
    assertTrue(list.isMatched());
    assertEquals(5, list.getChildren().size());
    // 7 + 25 = 32: "serif" follows "Arial, " and the 16-character quoted name with its ", ".
    assertEquals("serif@32", last(list));
    // A number is neither an identifier nor a string.
    assertFalse(map("12", families).isMatched());
  }

  @Test
  void keepsMinAndMaxOccurrences() {
    CssLeafValue twoOrThree = new CssLeafValue(NUMBER, null, 2, 3, false);
    assertFalse(map("1", twoOrThree).isMatched());
    // One number falls short of the minimum of two.
    assertFalse(map("1 x", twoOrThree).isMatched());
    assertEquals("2@9", last(map("1 2", twoOrThree)));
    // The maximum of three leaves "4" over.
    assertEquals("3@11", last(map("1 2 3 4", twoOrThree)));

    CssValueMatchData optional = map("x", new CssLeafValue(NUMBER, null, 0, 1, false));
    assertTrue(optional.isMatched());
    assertNull(optional.getLastMatchedElement());

    // Repetitions pass over comments, and a range given by its first and last term ends there.
    CssLeafValue numbers = new CssLeafValue(NUMBER, null, 1, -1, false);
    // The comment shifts "2" to 7 + 10 = 17.
    assertEquals("2@17", last(map("1 /* c */ 2", numbers)));
    List<CssTerm> terms = List.copyOf(PsiTreeUtil.findChildrenOfType(value("1 2 3"), CssTerm.class));
    // The range ends at the second term even though the descriptor takes any number of
    // repetitions.
    assertEquals("2@9", last(new CssValueDescriptorMapper(terms.get(0), terms.get(1)).mapValue(numbers)));
  }

  @Test
  void openingASheetMarksAValueItsPropertyDoesNotTake() {
    // A color keyword is no width, while "10px" is.
    assertEquals(List.of("blue"), marked(".c { width: blue; }\n.d { width: 10px; }\n"));
  }

  @Test
  void aValueIsTakenOnlyWholeWithinItsPropertysOccurrences() {
    // Whole values are marked: five margins exceed the property's occurrences. The commented
    // padding, the calc() and the font list are accepted.
    assertEquals(List.of("1px 2px 3px 4px 5px", "10px 20px", "bold"),
                 marked(".a { margin: 1px 2px 3px 4px 5px; padding: 1px /* x */ 2px 3px 4px; width: 10px 20px; " +
                        "height: calc(100% - 2px); font-family: \"A b\", serif; font-weight: bold; font-style: bold }"));
  }
}
