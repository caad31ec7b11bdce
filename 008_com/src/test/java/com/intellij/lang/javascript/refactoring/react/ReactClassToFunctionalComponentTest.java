package com.intellij.lang.javascript.refactoring.react;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Refactor | Convert to Function Component (the registered ReactClassToFunctionalComponentAction) as the start's "action
 * ReactClassToFunctionalComponentAction FILE OFFSET" runs it, behind the licence check: the setup registers the file types
 * JSFileTypeFactory names, then boots the host on a folder as the start does.
 */
class ReactClassToFunctionalComponentTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, JSXHarmonyFileType.INSTANCE);
  }

  /** Performs the action at the marker; the file's text afterwards, or null when the action was not enabled there. */
  private static String convert(String name, String text, String at) throws Exception {
    Path path = dir.resolve(name);
    Files.writeString(path, text);
    if (project == null) project = Start.boot(dir);
    if (!ActionVerb.run(project, "ReactClassToFunctionalComponentAction", path, text.indexOf(at))) return null;
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // render's body becomes the function's, this.props its parameter, propTypes an assignment after it.
  @Test
  void classComponentBecomesFunction() throws Exception {
    assertEquals("import React from 'react';\n\nfunction Greeting(props) {\n    return <h1>Hello, {props.name}</h1>;\n}\n\n" +
                 "Greeting.propTypes = {name: PropTypes.string};\n\n",
                 convert("a.jsx", "import React from 'react';\n\nclass Greeting extends React.Component {\n" +
                                  "    static propTypes = {name: PropTypes.string};\n\n" +
                                  "    render() {\n        return <h1>Hello, {this.props.name}</h1>;\n    }\n}\n", "Greeting"));
  }

  // Rules: not offered on a component that uses its state or has other members, nor on a class that is no component.
  @Test
  void onlyConvertibleComponentsAreOffered() throws Exception {
    String text = "import React from 'react';\n\nclass Counter extends React.Component {\n    render() {\n" +
                  "        return <b>{this.state.count}</b>;\n    }\n}\n\nclass Label extends React.Component {\n" +
                  "    label() {\n        return 'x';\n    }\n\n    render() {\n        return <i>{this.label()}</i>;\n    }\n}\n\n" +
                  "class Plain {\n    render() {\n        return null;\n    }\n}\n";
    assertNull(convert("b.jsx", text, "Counter"), "state");
    assertNull(convert("b.jsx", text, "Label"), "another member");
    assertNull(convert("b.jsx", text, "Plain"), "no component");
  }
}
