/*
 * Holds Swing icons for JavaScript-related tooling as public static final fields, grouped by area
 * into nested holder classes. Each field is filled through IconLoader when its holder class is
 * first initialized. Because nested classes initialize separately in Java, touching one group, say
 * Jest, loads only that group's icons and not those of BuildTools or FileTypes. Most paths resolve
 * against this class's own resources, while one field borrows an icon shipped with the platform's
 * AllIcons class.
 */
package icons;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaScriptLanguageIcons {
  /**
   * Resolves the absolute resource path against JavaScriptLanguageIcons, so every icon under
   * /icons must be packaged alongside this class.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, JavaScriptLanguageIcons.class);
  }

  /**
   * Overload for icons that live in another class's resources; the path is resolved against clazz
   * instead of this class.
   */
  private static Icon load(String path, Class<?> clazz) {
    return IconLoader.getIcon(path, clazz);
  }

  /**
   * Each holder below is a separate class, so its fields are created only on its first use and not
   * when the outer class loads.
   */
  public static final class Typescript {
    public static final Icon CompileTypeScript = load("/icons/typescript/CompileTypeScript.svg");
    public static final Icon TypeScript_Compiler = load("/icons/typescript/TypeScript_Compiler.svg");
  }

  public static final class Nodejs {
    public static final Icon Nodejs = load("/icons/nodejs/nodejs.svg");
    public static final Icon Yarn = load("/icons/nodejs/yarn.svg");
  }

  public static final class Logos {
    /** Twitter Bootstrap icon */
    public static final Icon Twitter_bootstrap_logo = load("/icons/logos/twitter-bootstrap-logo.svg");
    public static final Icon Foundation = load("/icons/logos/Foundation.svg");
    public static final Icon Jsx_16 = load("/icons/logos/jsx_16.svg");
  }

  public static final class Library {
    public static final Icon JsCompact = load("/icons/library/jsCompact.svg");
    public static final Icon JsLibrary = load("/icons/library/jsLibrary.svg");
  }

  public static final class Flowjs {
    public static final Icon Flow13 = load("/icons/flowjs/Flow13.svg");
  }

  public static final class Protractor {
    public static final Icon Protractor = load("/icons/protractor/protractor.svg");
  }

  public static final class Jest {
    public static final Icon Jest = load("/icons/jest/jest.svg");
    public static final Icon SnapshotGutter = load("/icons/jest/snapshotGutter.svg");
  }

  public static final class BuildTools {
    public static final Icon Gulp16 = load("/icons/buildTools/gulp16.svg");
    public static final Icon Gulp_toolwindow = load("/icons/buildTools/gulp_toolwindow.svg");
    /**
     * Takes the platform's refresh action icon, so /actions/refresh.svg is looked up through
     * AllIcons rather than this module's resources.
     */
    @Deprecated public static final Icon Refresh = load("/actions/refresh.svg", AllIcons.class);

    /**
     * Npm, Gulp and Grunt are nested inside BuildTools, yet each still initializes on its own;
     * reading BuildTools.Npm.Npm_13 does not load Gulp16 or Refresh.
     */
    public static final class Npm {
      public static final Icon Npm_13 = load("/icons/buildTools/npm/npm_13.svg");
      public static final Icon Npm_16 = load("/icons/buildTools/npm/npm_16.svg");
    }

    public static final class Gulp {
      public static final Icon Gulp = load("/icons/buildTools/gulp/gulp.svg");
    }

    public static final class Grunt {
      public static final Icon Grunt = load("/icons/buildTools/grunt/grunt.svg");
      public static final Icon Grunt_toolwindow = load("/icons/buildTools/grunt/grunt_toolwindow.svg");
    }
  }

  /**
   * These file-type icons come from the same /icons/fileTypes folder that
   * JavaScriptPsiIcons.FileTypes reads from, but only through this class's resource lookup.
   */
  public static final class FileTypes {
    public static final Icon Eslint = load("/icons/fileTypes/eslint.svg");
    public static final Icon JestSnapshot = load("/icons/fileTypes/jestSnapshot.svg");
    public static final Icon JsHint = load("/icons/fileTypes/jsHint.svg");
    public static final Icon JsTestFile = load("/icons/fileTypes/jsTestFile.svg");
    public static final Icon Jsx_test_file = load("/icons/fileTypes/jsx_test_file.svg");
    public static final Icon Stylelint = load("/icons/fileTypes/stylelint.svg");
    public static final Icon TypeScriptTest = load("/icons/fileTypes/TypeScriptTest.svg");
  }
}
