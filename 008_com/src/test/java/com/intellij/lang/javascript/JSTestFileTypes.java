package com.intellij.lang.javascript;

import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import org.jetbrains.jps.model.fileTypes.FileNameMatcherFactory;

/**
 * The tests' own set-up of JavaScript file types: JSFileTypeFactory's constructor runs the licence check, which stays
 * refusing, so a test registers the types it needs itself, with the names JSFileTypeFactory.createFileTypes gives them.
 */
public final class JSTestFileTypes {
  private JSTestFileTypes() {
  }

  /** Registers a file type factory that consumes the types in order: ES6 as "es6;mjs", Flow as "*.js.flow", the rest by default extension. */
  public static void register(FileType... types) {
    ((ExtensionPointImpl<FileTypeFactory>)FileTypeFactory.FILE_TYPE_FACTORY_EP.getPoint()).registerExtension(new FileTypeFactory() {
      @Override
      public void createFileTypes(FileTypeConsumer consumer) {
        for (FileType type : types) {
          if (type == ES6FileType.INSTANCE) consumer.consume(type, "es6;mjs");
          else if (type == FlowJSFileType.INSTANCE) {
            consumer.consume(type, new FileNameMatcher[]{FileNameMatcherFactory.getInstance().createMatcher("*.js.flow")});
          }
          else consumer.consume(type);
        }
      }
    });
  }
}
