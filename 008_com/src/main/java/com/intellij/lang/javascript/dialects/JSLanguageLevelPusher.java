/*
 * Pushes the JavaScript language level onto directories, so code can read it through KEY, with ES5
 * as the fallback. A directory's level comes from an explicit dialect mapping, or else from the
 * JavaScriptSettings component of a nested project's misc.xml, cached on that file. Each pushed
 * level is stored as its enum ordinal in a persistent file attribute. A change for which
 * requiresReparse is true marks the JavaScript-indexed files under that directory as changed. On
 * init and after roots change, the project-wide level is pushed onto every directory under the
 * configured JavaScript library roots.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.settings.JSRootConfigurationBase;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.project.ProjectKt;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.util.CachedValueImpl;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryModelBackedBySyntheticLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

public class JSLanguageLevelPusher implements FilePropertyPusher<JSLanguageLevel> {
  public static final Key<JSLanguageLevel> KEY = Key.create("JS_LANGUAGE_LEVEL");

  /**
   * Requests are merged over 200 ms, and updates created with the same project as identity
   * collapse into one, so a burst of root changes triggers a single library push.
   */
  private final MergingUpdateQueue myRefreshQueue = new MergingUpdateQueue("JS LanguageLevel update queue", 200, true, null, null, null, true);


  @Override
  public void initExtra(@NotNull Project project, @NotNull MessageBus bus, @NotNull Engine languageLevelUpdater) {
    updateJSLibraries(project);
  }

  @Override
  @NotNull
  public Key<JSLanguageLevel> getFileDataKey() {
    return KEY;
  }

  /**
   * Together with acceptsFile false and acceptsDirectory true, levels are stored only on
   * directories, and files take them from their directory.
   */
  @Override
  public boolean pushDirectoriesOnly() {
    return true;
  }


  @Override
  @NotNull
  public JSLanguageLevel getDefaultValue() {
    return JSLanguageLevel.DEFAULT;
  }

  @Override
  @Nullable
  public JSLanguageLevel getImmediateValue(@NotNull final Project project, @Nullable final VirtualFile file) {
    // A null file is a project-level query, answered by the project's configured level.
    if (file == null) {
      return JSRootConfiguration.getInstance(project).getLanguageLevel();
    }
    JSLanguageLevel language = (JSLanguageLevel)JSDialectsMappings.getInstance(project).getImmediateMapping(file);
    if (language != null) return language;

    // The project base directory is skipped so that only nested projects are read this way. Their
    // misc.xml is looked up in the project store directory found for this file.
    if (!file.equals(project.getBaseDir())) {
      VirtualFile ideaDirectory = ProjectKt.getProjectStoreDirectory(file);
      if (ideaDirectory != null) {
        VirtualFile misc = ideaDirectory.findChild("misc.xml");
        if (misc != null) {
          return findLevelInMiscXml(misc);
        }
      }
    }

    return null;
  }

  /**
   * User-data key under which each misc.xml keeps its parsed level.
   */
  private static final Key<CachedValue<JSLanguageLevel>> SUB_PROJECT_LEVEL_KEY = Key.create("js.sub.project.level");

  @Nullable
  private static JSLanguageLevel findLevelInMiscXml(VirtualFile misc) {
    CachedValue<JSLanguageLevel> cachedValue = misc.getUserData(SUB_PROJECT_LEVEL_KEY);
    if (cachedValue == null) {
      // The result depends on the misc file, so it is recomputed after that file changes. Any
      // parse failure yields null, and an unknown level name yields DEFAULT through ofId.
      cachedValue = new CachedValueImpl<JSLanguageLevel>(() -> {
        JSLanguageLevel languageLevel = null;
        try {
          Element root = JDOMUtil.load(misc.getInputStream());
          Element jsSettings = JDomSerializationUtil.findComponent(root, "JavaScriptSettings");
          if (jsSettings != null) {
            String languageName = JDOMExternalizerUtil.readField(jsSettings, "languageLevel");
            if (languageName != null) {
              languageLevel = JSLanguageLevel.ofId(languageName);
            }
          }
        } catch (Throwable e) {
        }
        return new CachedValueProvider.Result<>(languageLevel, misc);
      });
      misc.putUserData(SUB_PROJECT_LEVEL_KEY, cachedValue);
    }
    return cachedValue.getValue();
  }

  /**
   * Modules never contribute a level.
   */
  @Override
  @Nullable
  public JSLanguageLevel getImmediateValue(@NotNull Module module) {
    return null;
  }

  @Override
  public boolean acceptsFile(@NotNull VirtualFile file) {
    return false;
  }

  @Override
  public boolean acceptsDirectory(@NotNull VirtualFile file, @NotNull Project project) {
    return true;
  }

  /**
   * Attribute version 3; stored data is a single int ordinal, so reordering the enum changes what
   * existing attributes mean.
   */
  private static final FileAttribute PERSISTENCE = new FileAttribute("js_language_level_persistence", 3, true);

  @Override
  public void persistAttribute(@NotNull Project project,
                               @NotNull VirtualFile fileOrDir,
                               @NotNull JSLanguageLevel level) throws IOException {
    // Predefined core library files are neither persisted nor scheduled for reparse.
    if (JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(fileOrDir)) return; //do not persist core libraries
    final JSLanguageLevel oldLanguageLevel;
    try (DataInputStream iStream = PERSISTENCE.readAttribute(fileOrDir)) {
      if (iStream != null) {
        // An out-of-range ordinal, for example from a stored value the enum no longer has, is
        // treated as DEFAULT for the reparse comparison.
        int i = DataInputOutputUtilRt.readINT(iStream);
        oldLanguageLevel =
          i >= 0 && i < JSLanguageLevel.values().length ? JSLanguageLevel.values()[i] : JSLanguageLevel.DEFAULT;
        // An unchanged ordinal means no write and no reparse.
        if (i == level.ordinal()) return;
      } else {
        oldLanguageLevel = JSLanguageLevel.DEFAULT;
      }
    }

    try (DataOutputStream oStream = PERSISTENCE.writeAttribute(fileOrDir)) {
      DataInputOutputUtilRt.writeINT(oStream, level.ordinal());
    }

    // Only a change that affects parsing marks files, and the predicate limits that to
    // non-directory files of JavaScript-indexed types.
    if (JSRootConfigurationBase.requiresReparse(oldLanguageLevel, level)) {
      PushedFilePropertiesUpdater.getInstance(project).filePropertiesChanged(fileOrDir, file -> isIndexedFile(file));
    }
  }

  /**
   * Directories are rejected, and the type is looked up by file name alone.
   */
  private static boolean isIndexedFile(@NotNull VirtualFile child) {
    if (child.isDirectory()) return false;
    // TODO: no need to traverse VFS at all?
    final FileType fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(child.getNameSequence());
    return JavaScriptIndex.getFileTypesToIndexJS().contains(fileType);
  }

  @Override
  public void afterRootsChanged(@NotNull Project project) {
    updateJSLibraries(project);
  }

  /**
   * Test and headless runs update synchronously; otherwise the push is queued and merged.
   */
  public void updateJSLibraries(@NotNull final Project project) {
    if (project.isDefault()) return;
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) {
      doUpdateJSLibraries(project);
    }
    else {
      myRefreshQueue.queue(Update.create(project, () -> doUpdateJSLibraries(project)));
    }
  }

  private void doUpdateJSLibraries(@NotNull final Project project) {
    // Checked again because a queued update can run after the project is closed.
    if (project.isDisposed()) return;

    // Every library root gets the single project-wide level, not any per-directory mapping.
    final JSLanguageLevel languageLevel = JSRootConfiguration.getInstance(project).getLanguageLevel();
    final Collection<VirtualFile> files = getApplicableLibraryFiles(project);
    Logger.getInstance(JSLanguageLevelPusher.class).debug("Pushing " + languageLevel + "\n" + StringUtil.join(files, "\n"));
    final Application application = ApplicationManager.getApplication();
    // The walk runs inside a read action, and disposal is rechecked because the pooled thread may
    // start later.
    Runnable action = () -> application.runReadAction(() -> {
      if (project.isDisposed()) return;
      for (final VirtualFile file : files) {
        if (file.isValid()) {
          markRecursively(project, file, languageLevel);
        }
      }
    });
    // Unit tests run the walk inline so results are visible immediately.
    if (application.isUnitTestMode()) {
      action.run();
    } else {
      application.executeOnPooledThread(action);
    }
  }

  @NotNull
  public Collection<VirtualFile> getApplicableLibraryFiles(@NotNull final Project project) {
    final ScriptingLibraryMappings scriptingLibraryMappings = JSLibraryMappings.getInstance(project);
    final List<VirtualFile> files = new ArrayList<>();
    for (ScriptingLibraryModel model : scriptingLibraryMappings.getMappings().values()) {
      if (model instanceof ScriptingLibraryMappings.CompoundLibrary) {
        for (ScriptingLibraryModel libModel : ((ScriptingLibraryMappings.CompoundLibrary)model).getLibraries()) {
          addFilesFromModel(files, libModel);
        }
      }
      else {
        addFilesFromModel(files, model);
      }
    }
    return files;
  }

  private static void addFilesFromModel(@NotNull List<VirtualFile> files, @NotNull ScriptingLibraryModel model) {
    // Synthetic-library models contribute their source roots, and other models contribute all
    // their files. Each entry is later walked recursively.
    if (model instanceof ScriptingLibraryModelBackedBySyntheticLibrary) {
      SyntheticLibrary library = ((ScriptingLibraryModelBackedBySyntheticLibrary)model).getSyntheticLibrary();
      if (library != null) {
        ContainerUtil.addAll(files, library.getSourceRoots());
      }
    }
    else {
      files.addAll(model.getAllFiles());
    }
  }

  private void markRecursively(Project project, @NotNull VirtualFile file, JSLanguageLevel languageLevel) {
    final PushedFilePropertiesUpdater updater = PushedFilePropertiesUpdater.getInstance(project);
    // The shared visited set stops repeated traversal. Returning true keeps the walk going, and
    // only directories receive the level, matching pushDirectoriesOnly.
    FileBasedIndex.iterateRecursively(file, f -> {
                                        if (f.isDirectory()) {
                                          updater.findAndUpdateValue(f, this, languageLevel);
                                        }
                                        return true;
                                      },
                                      ProgressManager.getInstance().getProgressIndicator(), new HashSet<>(),
                                      ProjectRootManager.getInstance(project).getFileIndex());
  }
}
