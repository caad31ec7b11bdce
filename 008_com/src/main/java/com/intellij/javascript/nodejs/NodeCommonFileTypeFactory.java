/*
 * Registers how the IDE treats Node.js package-manager files. Files with extension npmrc or
 * npmignore and the file named exactly .yarnrc are mapped to plain text. The file named exactly
 * yarn.lock gets its own file type with keyword highlighting. That type builds its syntax table
 * once when constructed and hands the same table out on every request.
 */
package com.intellij.javascript.nodejs;

import com.intellij.ide.highlighter.custom.SyntaxTable;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.fileTypes.impl.CustomSyntaxTableFileType;
import com.intellij.openapi.vfs.VirtualFile;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCommonFileTypeFactory extends FileTypeFactory {
  @Override
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {
    consumer.consume(PlainTextFileType.INSTANCE, new ExtensionFileNameMatcher("npmrc"));
    consumer.consume(PlainTextFileType.INSTANCE, new ExtensionFileNameMatcher("npmignore"));
    consumer.consume(PlainTextFileType.INSTANCE, new ExactFileNameMatcher(".yarnrc"));
    // Matching is by exact name, so only a file called yarn.lock gets this type, and each call to
    // createFileTypes registers a new instance.
    consumer.consume(new YarnLockFileType(), new ExactFileNameMatcher("yarn.lock"));
  }

  private static class YarnLockFileType implements CustomSyntaxTableFileType {
    private final SyntaxTable mySyntaxTable;

    protected YarnLockFileType() {
      mySyntaxTable = createSyntaxTable();
    }

    @NotNull
    private static SyntaxTable createSyntaxTable() {
      SyntaxTable syntaxTable = new SyntaxTable();
      syntaxTable.addKeyword1("version");
      syntaxTable.addKeyword1("resolved");
      syntaxTable.addKeyword1("dependencies");
      syntaxTable.setLineComment("#");
      // With this flag a '#' only starts a comment at the beginning of a line, so a '#' after
      // other text stays part of that line's content.
      syntaxTable.lineCommentOnlyAtStart = true;
      return syntaxTable;
    }

    /**
     * Name, description and default extension all return the same string, yarn.lock, so the type
     * is identified by the file name rather than by a real extension.
     */
    @NotNull
    @Override
    public String getName() {
      return "yarn.lock";
    }

    @NotNull
    @Override
    public String getDescription() {
      return "yarn.lock";
    }

    @NotNull
    @Override
    public String getDefaultExtension() {
      return "yarn.lock";
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return JavaScriptLanguageIcons.Nodejs.Yarn;
    }

    @Override
    public boolean isBinary() {
      return false;
    }

    @Override
    public boolean isReadOnly() {
      return false;
    }

    /**
     * Returns no charset of its own for any file or content.
     */
    @Nullable
    @Override
    public String getCharset(@NotNull VirtualFile file, @NotNull byte[] content) {
      return null;
    }

    @Override
    public SyntaxTable getSyntaxTable() {
      return this.mySyntaxTable;
    }
  }
}
