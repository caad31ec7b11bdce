package org.bralarex.lang.parser;

import backend.start.Start;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import org.bralarex.file.CoffeeScriptFileType;
import org.bralarex.lang.psi.CoffeeScriptFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * The tree of a .coffee file as the registered file type and parser definition make it: JavaScript's tree, with the
 * operators' priorities, first assignments as declarations, blocks by indentation, calls and objects without brackets, interpolations in here-documents.
 */
class CoffeeScriptParserTest {
  @TempDir
  static Path ourDir;
  private static Project ourProject;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(ourDir.resolve("kettle.coffee"), "class Kettle\n  pour: -> 1\n  go: -> @pour()\n");
    Files.writeString(ourDir.resolve("lamp.coffee"), "class Lamp\n  on: -> @lit = yes\n  off: -> @lit = no\n  delete: (id) -> id\n" +
                                                     "  toggle: -> if @lit then @off() else @on()\n\nnew Lamp().on()\n");
    ourProject = Start.boot(ourDir);
  }

  /** The file's elements (no tokens) as TYPE(children). */
  private static String tree(String text) {
    PsiFile file = PsiFileFactory.getInstance(ourProject).createFileFromText("a.coffee", CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE, text);
    assertInstanceOf(CoffeeScriptFile.class, file);
    return children(file.getNode());
  }

  private static String children(ASTNode node) {
    List<String> elements = new ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof LeafElement) continue;
      String inner = children(child);
      elements.add(child.getElementType() + (inner.isEmpty() ? "" : "(" + inner + ")"));
    }
    return String.join(", ", elements);
  }

  @Test
  void operatorsBindByPriorityAndAssignmentsToTheRight() {
    // the first assignment to "a" declares it; "a" again is a plain assignment, whose reference is a definition as in JavaScript
    assertEquals("VAR_STATEMENT(VARIABLE(ASSIGNMENT_EXPRESSION(DEFINITION_EXPRESSION(REFERENCE_EXPRESSION), " +
                 "BINARY_EXPRESSION(BINARY_EXPRESSION(REFERENCE_EXPRESSION, BINARY_EXPRESSION(REFERENCE_EXPRESSION, REFERENCE_EXPRESSION)), " +
                 "REFERENCE_EXPRESSION)))), EXPRESSION_STATEMENT(ASSIGNMENT_EXPRESSION(DEFINITION_EXPRESSION(REFERENCE_EXPRESSION), LITERAL_EXPRESSION))",
                 tree("a = b = c + d * e or f\na = 1"));
  }

  @Test
  void blocksAreTheDeeperLines() {
    assertEquals("IF_STATEMENT(REFERENCE_EXPRESSION, BLOCK_STATEMENT(EXPRESSION_STATEMENT(CALL_EXPRESSION(REFERENCE_EXPRESSION, " +
                 "ARGUMENT_LIST)), EXPRESSION_STATEMENT(REFERENCE_EXPRESSION))), EXPRESSION_STATEMENT(REFERENCE_EXPRESSION)",
                 tree("if a\n  b()\n  c\nd\n"));
  }

  @Test
  void callsAndObjectsGoWithoutBrackets() {
    assertEquals("EXPRESSION_STATEMENT(CALL_EXPRESSION(REFERENCE_EXPRESSION, ARGUMENT_LIST(REFERENCE_EXPRESSION, " +
                 "OBJECT_LITERAL_EXPRESSION(PROPERTY(LITERAL_EXPRESSION)), FUNCTION_EXPRESSION(PARAMETER_LIST, " +
                 "BLOCK_STATEMENT(RETURN_STATEMENT(REFERENCE_EXPRESSION))))))", tree("f x, y: 1, ->\n  return z\n"));
  }

  @Test
  void hereDocumentsHoldTheirInterpolations() {
    assertEquals("VAR_STATEMENT(VARIABLE(STRING_TEMPLATE_EXPRESSION(EMBEDDED_EXPRESSION(REFERENCE_EXPRESSION))))", tree("q = \"\"\"\n  SELECT * FROM t WHERE id = #{id}\n\"\"\"\n"));
  }

  // "on", "off", "delete" before ":" name class members (the index of the folder parses lamp.coffee when
  // kettle.coffee resolves), and "@off", "@on", "new Lamp().on" resolve to them
  @Test
  @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void wordsOfTheLanguageNameClassMembers() {
    List<String> targets = new ArrayList<>();
    for (String at : List.of("kettle.coffee @pour", "lamp.coffee @off", "lamp.coffee @on", "lamp.coffee .on")) {
      PsiFile file = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(ourDir.resolve(at.split(" ")[0]).toString()));
      targets.add(file.findReferenceAt(file.getText().indexOf(at.split(" ")[1]) + 1).resolve().getText());
    }
    assertEquals(List.of("pour: -> 1", "off: -> @lit = no", "on: -> @lit = yes", "on: -> @lit = yes"), targets);
  }
}
