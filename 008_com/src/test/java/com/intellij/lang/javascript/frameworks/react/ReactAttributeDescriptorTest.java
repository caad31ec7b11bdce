package com.intellij.lang.javascript.frameworks.react;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.XmlAttributeDescriptor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The attributes of a React component's tag (ReactElementDescriptorProvider's descriptor: its props as ReactAttributeDescriptorImpl),
 * completed and resolved as the start's complete and goto verbs run them. Behind the licence check: the setup registers the file
 * types JSFileTypeFactory names, then boots the host.
 */
class ReactAttributeDescriptorTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptJSXFileType.INSTANCE);
    Files.writeString(dir.resolve("panel.tsx"),
                      "function Panel(props: {title: string; size?: 'small' | 'large'; open: boolean}) { return null; }\n" +
                      "const a = <Panel size=\"small\" ti />;\n");
    project = Start.boot(dir);
  }

  private static PsiFile file() {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("panel.tsx").toString()));
  }

  // The props not yet written are offered as the tag's attributes; a string prop's value goes in quotes, a
  // boolean's in braces (the React XML extension's type-based presentation).
  @Test
  void propsCompletedAsAttributes() {
    PsiFile file = file();
    int at = file.getText().indexOf(" ti ") + 3;
    List<LookupElement> items = CompletionServiceImpl.complete(file, at);
    List<String> names = items.stream().map(LookupElement::getLookupString).collect(Collectors.toList());
    assertTrue(names.contains("title"), names.toString());
    assertFalse(names.contains("size"), names.toString());
    CompletionServiceImpl.choose(file, at, items.get(names.indexOf("title")));
    String text = FileDocumentManager.getInstance().getDocument(file.getVirtualFile()).getText();
    assertTrue(text.contains("<Panel size=\"small\" title=\"\" />"), text);
  }

  // An attribute resolves to its prop's signature; a union of string literals enumerates its values, a boolean its own name.
  @Test
  void attributeResolvesToItsProp() {
    XmlAttribute size = PsiTreeUtil.findChildrenOfType(file(), XmlAttribute.class).stream()
      .filter(attribute -> attribute.getName().equals("size")).findFirst().orElseThrow();
    PsiElement declaration = size.getReferences()[0].resolve();
    assertInstanceOf(TypeScriptPropertySignature.class, declaration);
    assertTrue(declaration.getText().startsWith("size?"), declaration.getText());
    assertEquals(List.of("small", "large"), Arrays.asList(size.getDescriptor().getEnumeratedValues()));
    XmlAttributeDescriptor open = size.getParent().getDescriptor().getAttributeDescriptor("open", size.getParent());
    assertArrayEquals(new String[]{"open"}, open.getEnumeratedValues());
  }
}
