package valdetia;

import backend.start.Start;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.search.GlobalSearchScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import valdetia.file.IniFileType;
import valdetia.ide.IniPropertyKeyIndex;
import valdetia.lang.IniPropertyReference;
import valdetia.lang.psi.IniFile;
import valdetia.lang.psi.IniProperty;
import valdetia.lang.psi.IniPsiImplUtilClass;
import valdetia.lang.psi.IniSection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The INI part's jobs, run through the registries the start fills from its descriptor. */
class IniPartTest {
  /**
   * Covers both comment marks, a comment after a section name, a value with trailing blanks ("/usr
   * "), an indexed key and a value continued by a backslash.
   */
  private static final String APP = "; settings\n# more\n[main] ; the main part\npath = /usr  \nname[0][1] = a\nnote = one \\\n  two\n";
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    Files.writeString(dir.resolve("app.ini"), APP);
    // Its keys differ from "path" only in case, one of them in section [x]. "single" occurs once
    // across both files.
    Files.writeString(dir.resolve("other.ini"), "Path = /opt\n[x]\nPATH=/srv\nsingle=1\n");
    project = Start.boot(dir);
  }

  private static PsiFile open(String name) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString());
    // The ".ini" extension must map to the INI file type, or the file would not parse as INI.
    assertSame(IniFileType.INSTANCE, FileTypeManager.getInstance().getFileTypeByFile(file));
    return PsiManager.getInstance(project).findFile(file);
  }

  private static IniFile parse(String text) {
    return (IniFile)PsiFileFactory.getInstance(project).createFileFromText("test.ini", IniFileType.INSTANCE, text);
  }

  private static <T extends PsiElement> List<T> find(PsiElement root, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    root.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (aClass.isInstance(element)) result.add(aClass.cast(element));
        super.visitElement(element);
      }
    });
    return result;
  }

  private static List<String> names(Stream<? extends IniProperty> properties) { return properties.map(IniProperty::getName).collect(Collectors.toList()); }

  @Test
  void parsesSectionsIndexedKeysAndContinuedValues() {
    PsiFile file = open("app.ini");
    assertInstanceOf(IniFile.class, file);
    // The tokens cover every character, so the text comes back unchanged.
    assertEquals(APP, file.getText());
    // The comments before [main] make no section of their own.
    IniSection section = find(file, IniSection.class).get(0);
    assertEquals("[main]", section.getNameText());
    assertEquals(List.of("path", "name[0][1]", "note"), names(section.getIniPropertyList().stream()));
    // The trailing blanks are not part of the value.
    assertEquals("/usr", section.getIniPropertyList().get(0).getIniValue().getText());
    assertEquals("name[0][1]", section.getIniPropertyList().get(1).getPresentation().getPresentableText());
    // A continued value keeps its backslash, line break and indentation.
    assertEquals("one \\\n  two", section.getIniPropertyList().get(2).getIniValue().getText());
    assertTrue(find(file, PsiErrorElement.class).isEmpty());
  }

  @Test
  void indexesPropertyKeysUpperCased() {
    IniPropertyKeyIndex index = IniPropertyKeyIndex.getInstance();
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    // Keys are indexed upper-cased: "PATH" finds all three spellings across both files, while
    // "path" finds nothing.
    assertEquals(Set.of("path", "Path", "PATH"), Set.copyOf(names(index.get("PATH", project, scope).stream())));
    assertTrue(index.get("path", project, scope).isEmpty());
    assertTrue(index.getAllKeys(project).containsAll(List.of("PATH", "NAME[0][1]", "NOTE", "SINGLE")));
  }

  @Test
  void resolvesKeyReferencesToOneSeveralOrNone() {
    PsiElement element = find(open("app.ini"), IniProperty.class).get(0).getIniValue();
    IniPropertyReference several = new IniPropertyReference("path", false, element);
    assertEquals(3, several.multiResolve(false).length);
    // Three matches give no single target.
    assertNull(several.resolve());
    PsiElement single = new IniPropertyReference("single", false, element).resolve();
    assertEquals("single", ((IniProperty)single).getName());
    // Matching ignores case.
    assertTrue(new IniPropertyReference("Single", false, element).isReferenceTo(single));
    assertEquals(0, new IniPropertyReference("missing", true, element).multiResolve(false).length);
  }

  @Test
  void createsPropertiesFromTextAndRenamesThem() {
    IniFile file = parse("a[1] = x\n");
    IniProperty property = find(file, IniProperty.class).get(0);
    assertEquals("a[1]", property.getName());
    IniPsiImplUtilClass.setName(property, "b[2]");
    // Only the key is rewritten; the value and the line end stay.
    assertEquals("b[2] = x\n", file.getText());
    assertEquals("b[2]", property.getName());
  }

  @Test
  void pinnedIndexReportsTheMissingBracketAndParsingGoesOn() {
    // The lexer takes "1=2" as one index operand, so the ']' is still missing when the line ends.
    IniFile file = parse("a[1=2\nb=3\n");
    List<PsiErrorElement> errors = find(file, PsiErrorElement.class);
    assertEquals(1, errors.size());
    assertTrue(errors.get(0).getErrorDescription().matches(".*ARRAY_INDEX_OPERATOR_END.* expected, got 'b'"));
    assertEquals("INI_ARRAY_INDEX", errors.get(0).getParent().getNode().getElementType().toString());
    // The broken property keeps its text as its name, and the next line still parses.
    assertEquals(List.of("a[1=2", "b"), names(find(file, IniProperty.class).stream()));
  }

  @Test
  void recoveryStopsAtTheNewLine() {
    IniFile file = parse("[s] junk\nk=v\n");
    assertEquals("[s]", find(file, IniSection.class).get(0).getNameText());
    List<PsiErrorElement> errors = find(file, PsiErrorElement.class);
    assertEquals("junk", errors.get(0).getText());
    assertTrue(errors.get(0).getErrorDescription().endsWith("expected, got 'junk'"));
    // the file rule ends after recovering: the root takes the lines that follow as one error
    assertEquals("k=v", errors.get(1).getText());
    assertEquals("[s] junk\nk=v\n", file.getText());
    // at the start of the text nothing is skipped: the root takes it all
    assertEquals(List.of("=x\nk=v"), find(parse("=x\nk=v\n"), PsiErrorElement.class).stream().map(PsiElement::getText).toList());
  }
}
