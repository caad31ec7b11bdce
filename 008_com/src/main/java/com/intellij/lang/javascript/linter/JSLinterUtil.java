/*
 * Static helpers for JavaScript linter integrations. They turn linter results into editor
 * annotations with severity-based text attributes and HTML tooltips, and trim errors reported at
 * the same position. They also build Swing pieces for settings pages, check Node interpreter and
 * package paths, and post notifications after code style settings are imported. The class keeps no
 * mutable state: it shares only a static logger and one log-only notification group, which every
 * notification method here posts through.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.javascript.nodejs.NpmInstallQuickFix;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.Language;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;
import com.intellij.xml.util.XmlStringUtil;

import java.awt.Font;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLinterUtil {
  public static final Logger LOG = Logger.getInstance(JSLinterUtil.class);
  /**
   * Created as a log-only group; every notification posted by the report methods below, including
   * the follow-up after a reset, goes through it.
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.logOnlyGroup("Linters");

  /**
   * The private constructor blocks instantiation, since every member is static.
   */
  private JSLinterUtil() {
  }

  /**
   * Asks for a package.json among the project's content roots through
   * findDistinctConfigInContentRoots and wraps it in PackageJsonData; returns null when that
   * lookup yields no file.
   */
  @Nullable
  public static PackageJsonData getTopLevelPackageJsonData(@NotNull Project project) {
    VirtualFile packageJson =
      JSLinterConfigFileUtil.findDistinctConfigInContentRoots(project, ContainerUtil.list("package.json"));
    return packageJson != null ? PackageJsonData.getOrCreate(packageJson) : null;
  }

  /**
   * Has two paths: with forced attributes it creates a generic annotation at the given severity
   * and sets no tooltip. Without them, ERROR maps to an error annotation and every other severity,
   * such as WEAK_WARNING or INFO, maps to a warning annotation, which then gets an HTML tooltip.
   */
  @NotNull
  public static Annotation createAnnotation(@NotNull AnnotationHolder holder,
                                            @NotNull HighlightSeverity severity,
                                            @Nullable TextAttributes forcedTextAttributes,
                                            @NotNull TextRange range,
                                            @NotNull String message) {
    if (forcedTextAttributes != null) {
      Annotation annotation = holder.createAnnotation(severity, range, message);
      annotation.setEnforcedTextAttributes(forcedTextAttributes);

      // Both paths mark the annotation as not needing an update on typing.
      annotation.setNeedsUpdateOnTyping(false);
      return annotation;
    }

    Annotation annotation = severity == HighlightSeverity.ERROR
                            ? holder.createErrorAnnotation(range, message)
                            : holder.createWarningAnnotation(range, message);
    annotation.setNeedsUpdateOnTyping(false);
    setTooltipToAnnotation(annotation);
    return annotation;
  }

  /**
   * Builds the tooltip by XML-escaping the message, normalising any line separators to "\n" and
   * turning them into "<br/>", then wrapping the result in html; for example "a < b\r\nc" becomes
   * "<html>a &lt; b<br/>c</html>". A null message yields a null tooltip.
   */
  private static void setTooltipToAnnotation(@NotNull Annotation annotation) {
    String message = annotation.getMessage();
    String escaped = XmlStringUtil.escapeString(message);
    escaped = StringUtil.convertLineSeparators(escaped, "\n").replace("\n", "<br/>");
    String tooltip = message == null ? null : XmlStringUtil.wrapInHtml(escaped);
    annotation.setTooltip(tooltip);
  }

  /**
   * Prefers the attributes the severity registrar holds for this severity. Otherwise it looks up
   * the severity's highlight type and reads that type's attributes key from the given scheme, or
   * from the global scheme when none is passed.
   */
  @NotNull
  public static TextAttributes getTextAttributes(@Nullable EditorColorsScheme editorColorsScheme,
                                                 @NotNull SeverityRegistrar severityRegistrar,
                                                 @NotNull HighlightSeverity severity) {
    TextAttributes attributes = severityRegistrar.getTextAttributesBySeverity(severity);
    if (attributes != null) {
      return attributes;
    }
    EditorColorsScheme scheme = getColorsScheme(editorColorsScheme);
    HighlightInfoType.HighlightInfoTypeImpl highlightType = severityRegistrar.getHighlightInfoTypeBySeverity(severity);
    TextAttributesKey key = highlightType.getAttributesKey();
    return scheme.getAttributes(key);
  }

  @NotNull
  private static EditorColorsScheme getColorsScheme(@Nullable EditorColorsScheme colorsScheme) {
    return colorsScheme != null ? colorsScheme : EditorColorsManager.getInstance().getGlobalScheme();
  }

  /**
   * Sorts the caller's list in place with compareFully, then keeps at most limit errors with
   * distinct descriptions at each logical position. Example with limit 2 and descriptions A, A, B,
   * C at one position: A is kept (count 1), the second A is skipped, B is kept (count 2), and C is
   * dropped (count 3). A limit of 0 or less returns an empty list.
   */
  @NotNull
  public static List<JSLinterError> limitErrorsAtTheSamePosition(@NotNull List<? extends JSLinterError> errors, int limit) {
    Collections.sort(errors, (o1, o2) -> o1.compareFully(o2));
    JSLinterError previous = null;
    List<JSLinterError> result = ContainerUtil.newArrayList();

    // number of distinct errors kept so far at the current position; exact duplicates are skipped
    int i = 0;
    for (JSLinterError current : errors) {
      if (previous != null && previous.compareLogicalPositionTo(current) == 0) {
        // A duplicate is detected only when it directly follows an error with the same description
        // at the same position in sorted order; skipping it leaves the count and previous
        // unchanged.
        if (previous.getDescription().equals(current.getDescription())) continue;
        i++;
      }
      else {
        // A new position restarts the count at 1, so its first error is kept whenever limit is at
        // least 1.
        i = 1;
      }
      if (i <= limit) {
        result.add(current);
      }
      // Dropped errors also become previous, so later errors at the same position keep counting
      // past the limit.
      previous = current;
    }
    return result;
  }

  /**
   * Builds a path field whose browse dialog and typing completion share one single-file, no-jar
   * chooser descriptor. A chosen file replaces the whole text of the field.
   */
  @NotNull
  public static TextFieldWithBrowseButton createTextFieldWithBrowseButton(@NotNull Project project, @NotNull String description) {
    // Zero columns, so no column count sets the field's preferred width.
    final TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(new JTextField(0));

    final FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    final JTextField field = textFieldWithBrowseButton.getChildComponent();
    // Disabled text is drawn in the label's disabled colour.
    field.setDisabledTextColor(UIUtil.getLabelDisabledForeground());
    textFieldWithBrowseButton.addBrowseFolderListener(description, null, project,
                                                      chooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);

    FileChooserFactory.getInstance().installFileCompletion(field, chooserDescriptor, true, project);

    return textFieldWithBrowseButton;
  }

  @NotNull
  public static JEditorPane createDefaultContent(@NotNull String message) {
    return createHtmlViewer(message, null);
  }

  /**
   * Wraps the given body markup in a full html document whose head carries a CSS declaration for
   * the font and the label foreground colour, so plain body text uses them. The label font is used
   * when no font is given. innerBodyHtml is inserted as is, without escaping.
   */
  @NotNull
  public static JEditorPane createHtmlViewer(@NotNull String innerBodyHtml, @Nullable Font font) {
    if (font == null) {
      font = UIUtil.getLabelFont();
    }
    JEditorPane viewer = SwingHelper.createHtmlViewer(true, font, null, null);
    String html = String.format(
      "<html><head>%s</head><body>%s</body></html>",
      UIUtil.getCssFontDeclaration(font, UIUtil.getLabelForeground(), null, null),
      innerBodyHtml
    );
    viewer.setText(html);
    return viewer;
  }

  private static int getRadioIconWidth() {
    Icon icon = UIManager.getIcon("RadioButton.icon");
    if (icon != null) {
      return icon.getIconWidth();
    }
    // Fallback width used when the look and feel supplies no radio button icon.
    return 12;
  }

  /**
   * Sums the left inset, the left margin, the icon width and the icon-text gap, which gives the x
   * offset of the button's text from its left edge; for example 2 + 2 + 12 + 4 = 20.
   */
  public static int getMarginForRadioButton(@NotNull JRadioButton radioButton) {
    return radioButton.getInsets().left
           + radioButton.getMargin().left
           + getRadioIconWidth()
           + radioButton.getIconTextGap();
  }

  /**
   * Reads the registry flag on every call, so a change to it takes effect without restarting.
   */
  public static boolean newAutodetectUiEnabled() {
    return Registry.is("javascript.linters.enable.new.multiroot.ui");
  }

  /**
   * Looks the language up by the ID "Vue"; returns false when no language with that ID is
   * registered.
   */
  public static boolean isVueFile(@NotNull PsiFile file) {
    Language language = Language.findLanguageByID("Vue");
    return language != null && language.equals(file.getLanguage());
  }

  /**
   * Requires both HTML as the PSI language and a file name that maps to the HTML file type. A file
   * whose language is HTML but whose extension maps to another file type therefore returns false.
   */
  public static boolean isPureHtmlFile(@NotNull PsiFile file) {
    if (file.getLanguage() == HTMLLanguage.INSTANCE) {
      FileType fileTypeByName = FileTypeRegistry.getInstance().getFileTypeByFileName(file.getName());
      return fileTypeByName == HtmlFileType.INSTANCE;
    }
    return false;
  }

  /**
   * For a file strictly inside the project base directory, the result starts with the base
   * directory's name, such as "myproj/src/a.js" with "/" as separator. An empty relative path
   * gives just that name. Any other file gives its presentable path with the user home directory
   * shortened.
   */
  @NotNull
  public static String getAbsoluteOrRelativePathToProjectRoot(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null && VfsUtilCore.isAncestor(baseDir, file, true)) {
      String relativePath = VfsUtilCore.getRelativePath(file, baseDir, File.separatorChar);
      if (StringUtil.isEmpty(relativePath)) {
        return baseDir.getName();
      }

      return baseDir.getName() + File.separatorChar + relativePath;
    }
    return FileUtil.getLocationRelativeToUserHome(file.getPresentableUrl());
  }

  /**
   * Returns null unless stderr contains a line break, so empty or single-line stderr yields no
   * action. Otherwise it returns an action that shows the command line and process output under a
   * "Failed to lint" title.
   */
  @Nullable
  public static IntentionAction createDetailsAction(@NotNull Project project,
                                                    @NotNull VirtualFile fileToLint,
                                                    @Nullable GeneralCommandLine commandLine,
                                                    @NotNull ProcessOutput output,
                                                    @Nullable Icon icon) {
    if (!StringUtil.containsLineBreak(output.getStderr())) {
      return null;
    }
    
    // The path is computed in a read action. A disposed project skips the project-relative form
    // and uses the file's presentable URL instead.
    String presentableFilePath = ReadAction.compute(() -> project.isDisposed()
                                                          ? fileToLint.getPresentableUrl()
                                                          : getAbsoluteOrRelativePathToProjectRoot(project, fileToLint));
    return new JsqtViewProcessOutputAction("Failed to lint " + presentableFilePath, icon, commandLine, null, output);
  }

  /**
   * Resolves the path to a local file that must be valid and must be a directory exactly when
   * isDir is true. Otherwise it throws with fieldName in the message; for example, isDir true with
   * a path to a regular file throws.
   */
  @NotNull
  public static VirtualFile checkPath(@NotNull String path, boolean isDir,
                                      @NotNull String fieldName) throws ExecutionException {
    VirtualFile result = createVirtualFileOrNull(path, isDir);
    if (result == null) {
      throw new ExecutionException("Please specify correct path to " + fieldName);
    }

    return result;
  }

  @Nullable
  private static VirtualFile createVirtualFileOrNull(@NotNull String path, boolean isDir) {
    VirtualFile virtualFile = JSLinterConfigFileUtil.findLocalFileByPath(path);
    if (virtualFile != null && virtualFile.isValid() && isDir == virtualFile.isDirectory()) {
      return virtualFile;
    }
    return null;
  }

  /**
   * Checks the interpreter first and returns its error message decapitalised as a file-level
   * annotation. Otherwise it goes on to the package path; a null package gives a null path there.
   * Returns null only when both checks pass.
   */
  @Nullable
  public static JSLinterFileLevelAnnotation validateInterpreterAndPackage(@NotNull Project project,
                                                                          @Nullable NodeJsInterpreter interpreter,
                                                                          @Nullable NodePackage nodePackage,
                                                                          @NotNull String packageName,
                                                                          @Nullable VirtualFile contextFile) {
    String errorMessage = NodeInterpreterUtil.validateAndGetErrorMessage(interpreter);
    if (errorMessage != null) {
      return new JSLinterFileLevelAnnotation(StringUtil.decapitalize(errorMessage));
    }

    return validatePackagePath(project, packageName, nodePackage != null ? nodePackage.getSystemDependentPath() : null, contextFile);
  }

  /**
   * A null path becomes the empty string, which never names an existing directory, so it reaches
   * createLinterPackageError. That method reports an empty or blank path as not specified.
   */
  @Nullable
  public static JSLinterFileLevelAnnotation validatePackagePath(@NotNull Project project,
                                                                @NotNull String packageName,
                                                                @Nullable String path,
                                                                @Nullable VirtualFile contextFile) {
    String packagePath = StringUtil.notNullize(path);
    File file = new File(packagePath);
    // Returns null only for an existing directory; an existing regular file is treated as an error
    // as well.
    return file.exists() && file.isDirectory() ? null : createLinterPackageError(project, packagePath, packageName, contextFile);
  }

  /**
   * Picks one of three messages. A blank path asks the user to specify the package path. A path
   * whose parent folder is named node_modules and which lies strictly inside the project base path
   * asks the user to install the package. Any other path asks for a correct path. For example,
   * with base /p, /p/node_modules/eslint asks for an install, while /q/node_modules/eslint asks
   * for a correct path.
   */
  public static JSLinterFileLevelAnnotation createLinterPackageError(@NotNull Project project,
                                                                     @NotNull String packagePath,
                                                                     @NonNls @NotNull final String packageName,
                                                                     @Nullable VirtualFile contextFile) {
    if (StringUtil.isEmptyOrSpaces(packagePath)) {
      LOG.debug(String.format("Path to package %s is empty", packageName));
      return new JSLinterFileLevelAnnotation(String.format("Please specify path to '%s' package", packageName));
    }

    File path = new File(packagePath);
    if (path.getParentFile() != null && "node_modules".equals(path.getParentFile().getName())) {
      String projectBasePath = project.getBasePath();
      if (projectBasePath != null && FileUtil.isAncestor(new File(projectBasePath), path, true)) {
        LOG.debug(String.format("Package %s is not installed in path %s", packageName, packagePath));
        String message = String.format("Please install '%s' package", packageName);
        JSLinterFileLevelAnnotation annotation =
          new JSLinterFileLevelAnnotation(null, message, HighlightSeverity.ERROR, new JSLinterStandardFixes());
        // An npm install quick fix is attached only when a package.json is found by searching
        // upward from the context file; with no context file the annotation carries only the
        // standard fixes.
        VirtualFile packageJson = contextFile == null ? null : PackageJsonUtil.findUpPackageJson(contextFile);
        if (packageJson != null) {
          annotation.getFixes().setOtherFixes(Collections.singletonList(new NpmInstallQuickFix(project, packageJson)));
        }
        return annotation;
      }
    }
    LOG.debug(String.format("Path to package %s is invalid: %s", packageName, packagePath));
    return new JSLinterFileLevelAnnotation(String.format("Please specify path to '%s' package correctly", packageName));
  }

  /**
   * Returns null for an invalid element or containing file. For injected code it maps the original
   * file to its top-level host file, so the document returned belongs to the real file on disk and
   * not to the injected fragment.
   */
  @Nullable
  public static Document getDocumentForElement(@NotNull PsiElement element) {
    if (!element.isValid()) return null;
    PsiFile psiFile = element.getContainingFile();
    if (psiFile == null || !psiFile.isValid()) return null;
    psiFile = InjectedLanguageManager.getInstance(psiFile.getProject()).getTopLevelFile(psiFile.getOriginalFile());
    return PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
  }

  /**
   * Expects fileContent to use "\n" separators and converts it to the file's own separator, for
   * example "\r\n". When that separator is "\n" it returns the content unchanged.
   */
  @NotNull
  public static String convertLineSeparatorsToFileOriginal(@NotNull Project project,
                                                           @NotNull String fileContent,
                                                           @NotNull VirtualFile file) {
    String separator = FileDocumentManager.getInstance().getLineSeparator(file, project);
    return separator.equals("\n") ? fileContent : StringUtil.convertLineSeparators(fileContent, separator);
  }

  public static void reportCodeStyleSettingsAlreadyImported(@NotNull Project project, String toolName) {
    Notification n = NOTIFICATION_GROUP.createNotification(JSBundle.message("javascript.linter.import.nothing.to.import", toolName),
                                                           NotificationType.INFORMATION);
    n.notify(project);
  }

  /**
   * Does nothing when no rules were imported. Rule names are sorted and joined with ", ", and
   * their count is passed to the message; for example {"semi", "indent"} gives "indent, semi" and
   * 2.
   */
  public static void reportCodeStyleSettingsImported(@NotNull final Project project,
                                                     @NotNull String linterName,
                                                     @NotNull VirtualFile file,
                                                     @NotNull Collection<String> importedRuleNames,
                                                     @Nullable final Runnable resetAction) {
    if (importedRuleNames.isEmpty()) return;

    String features = importedRuleNames.stream().sorted().collect(Collectors.joining(", "));

    String message = JSBundle.message("javascript.linter.import.notification", linterName, file.getName(), features,
                                      importedRuleNames.size());

    reportCodeStyleSettingsImported(project, message, file, resetAction);
  }

  /**
   * Adds an action that opens the file at offset 0 when a file is given, and a reset action when a
   * runnable is given. Each action checks at click time, because the notification can outlive the
   * file or the project.
   */
  public static void reportCodeStyleSettingsImported(@NotNull final Project project,
                                                     @NotNull String message,
                                                     @Nullable final VirtualFile file,
                                                     @Nullable final Runnable resetAction) {
    Notification n = NOTIFICATION_GROUP.createNotification(message, NotificationType.INFORMATION);
    if (file != null) {
      n.addAction(new NotificationAction(String.format("Edit '%s'", file.getName())) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          if (!file.isValid()) return;
          if (project.isDisposed()) return;
          PsiNavigationSupport.getInstance().createNavigatable(project, file, 0).navigate(true);
        }
      });
    }
    if (resetAction != null) {
      n.addAction(new NotificationAction(JSBundle.message("javascript.linter.import.notification.reset")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          if (project.isDisposed()) return;
          // After the reset runs, a second notification confirms the restore through the same
          // group.
          resetAction.run();
          NOTIFICATION_GROUP.createNotification(JSBundle.message("javascript.linter.import.notification.restored"),
                                                NotificationType.INFORMATION).notify(project);
        }
      });
    }
    n.notify(project);
  }

  /**
   * Returns the message unchanged when the quick URLUtil check rules out URLs. Otherwise every
   * URL_PATTERN match becomes an anchor whose href and text are both the match, the text around
   * the matches is copied verbatim and unescaped, and the result is wrapped in html tags. For "see
   * U now" with U a matched URL, the result is "<html>see <a href="U">U</a> now</html>".
   */
  public static String addHtmlURLMarkupIfNeeded(@NotNull String message) {
    if (!URLUtil.canContainUrl(message)) {
      return message;
    }

    StringBuilder text = new StringBuilder("<html>");
    Matcher matcher = URLUtil.URL_PATTERN.matcher(message);
    int lastGroupEnd = 0;
    while (matcher.find()) {
      String urlString = MessageFormat.format("<a href=\"{0}\">{0}</a>", matcher.group());
      text.append(message, lastGroupEnd, matcher.start()).append(urlString);
      lastGroupEnd = matcher.end();
    }
    // Copies the text after the last match; if nothing matched, this copies the whole message.
    if (lastGroupEnd < message.length()) {
      text.append(message, lastGroupEnd, message.length());
    }
    text.append("</html>");
    return text.toString();
  }

  /**
   * Wraps the message, unescaped, in a font tag coloured with the hex form of JBColor.RED inside
   * html.
   */
  @NotNull
  public static String getRedErrorTextHtml(String errorMessage) {
    return XmlStringUtil.wrapInHtml("<font color='#" + ColorUtil.toHex(JBColor.RED) + "'>" + errorMessage + "</font>");
  }
}
