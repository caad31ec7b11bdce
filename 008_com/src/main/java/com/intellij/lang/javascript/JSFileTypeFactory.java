/*
 * Registers the JavaScript-family file types with the platform, binding each to its extensions, a
 * wildcard pattern or an exact file name; the constructor first runs the plugin verification
 * check.
 */
package com.intellij.lang.javascript;

import com.intellij.json.JsonFileType;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.fileTypes.FileNameMatcherFactory;

public class JSFileTypeFactory extends FileTypeFactory {

  public JSFileTypeFactory(UltimateVerifier ultimateVerifier) {
    PluginVerifier.verifyUltimatePlugin(ultimateVerifier);
  }

  @Override
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {
    String defaultExtensions = ";";

    // A type passed alone is registered with its own default extension. Extension strings list
    // several extensions separated by semicolons.
    consumer.consume(JavaScriptSupportLoader.JAVASCRIPT);
    consumer.consume(JsonFileType.INSTANCE, "jsb2;jsb3");
    consumer.consume(ActionScriptFileType.INSTANCE, "as;js2;es");
    consumer.consume(TypeScriptFileType.INSTANCE, "ts;ats");
    consumer.consume(TypeScriptJSXFileType.INSTANCE);
    consumer.consume(ES6FileType.INSTANCE, "es6;mjs");
    // Flow files are matched by the double-suffix pattern, not by a single extension.
    consumer.consume(FlowJSFileType.INSTANCE, new FileNameMatcher[]{FileNameMatcherFactory.getInstance().createMatcher("*.js.flow")});
    consumer.consume(JSXHarmonyFileType.INSTANCE);
    // JSON is registered twice: once for the jsb2 and jsb3 extensions, and once for files named
    // exactly .babelrc.
    consumer.consume(JsonFileType.INSTANCE, new FileNameMatcher[]{new ExactFileNameMatcher(".babelrc")});
  }

}
