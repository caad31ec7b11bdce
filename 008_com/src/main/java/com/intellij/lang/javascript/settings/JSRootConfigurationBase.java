/*
 * Persists the project's JavaScript language level as component state and the completion
 * preference in the project's properties store. When the state holds no level, reads fall back to
 * a level id stored in the properties store, and then to DEFAULT. Storing a level also updates
 * library associations for HTML and Nashorn, then commits library changes inside a write action.
 * The commit runs at once on the dispatch thread, blocks until done in unit-test mode, and is
 * queued otherwise. The nested State class serializes the level as its id string.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "JavaScriptSettings")
public class JSRootConfigurationBase extends JSRootConfiguration implements PersistentStateComponent<JSRootConfigurationBase.State> {

  public final static String JS_LANGUAGE_LEVEL_PROPERTY_NAME = "JavaScriptLanguageLevel";
  public final static String JS_WEAKER_COMPLETION_TYPE_GUESS_PROPERTY_NAME = "JavaScriptWeakerCompletionTypeGuess";

  private final static boolean JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT = false;
  protected final Project myProject;
  protected final PropertiesComponent myPropertiesComponent;

  protected State myState;

  public JSRootConfigurationBase(final Project project) {
    myProject = project;
    myPropertiesComponent = PropertiesComponent.getInstance(project);
  }

  /**
   * The state is created lazily because loadState may never have run. A null level is stored as
   * null, so later reads fall back to the properties store, while the library associations below
   * are computed from DEFAULT. The HTML association is only ever added here, never removed.
   */
  public void storeLanguageLevel(@Nullable final JSLanguageLevel languageLevel) {
    if (myState == null) {
      myState = new State();
    }
    myState.myLanguageLevel = languageLevel;

    JSLanguageLevel level = ObjectUtils.notNull(languageLevel, JSLanguageLevel.DEFAULT);
    JSLibraryMappings associations = JSLibraryMappings.getInstance(myProject);

    if (level.isXmlEnabled() && level != JSLanguageLevel.FLOW) {
      associations.associate(null, "HTML", true);
    }

    if (level == JSLanguageLevel.NASHORN) {
      associations.associate(null, "Nashorn", true);
    } else {
      associations.disassociate(null, "Nashorn");
    }

    // Outside tests, off the dispatch thread, this method returns before the library commit has
    // happened.
    final Application app = ApplicationManager.getApplication();
    if (app.isDispatchThread()) {
      updateLibraries();
    } else if (app.isUnitTestMode()) {
      app.invokeAndWait(this::updateLibraries);
    } else {
      app.invokeLater(this::updateLibraries);
    }
  }

  private void updateLibraries() {
    WriteAction.run(() -> JSLibraryManager.getInstance(myProject).commitChanges());
  }

  @Override
  public void storeLanguageLevelAndUpdateCaches(@Nullable final JSLanguageLevel languageLevel) {
    storeLanguageLevel(languageLevel);
  }

  /**
   * Levels inside the same group share a parse, so only moves across groups or to an ungrouped
   * level count. For example, JS_1_5 to ES5 gives false, JS_1_6 to JS_1_8 gives false, ES5 to
   * JS_1_6 gives true, and any level to itself gives false.
   */
  public static boolean requiresReparse(JSLanguageLevel current, JSLanguageLevel update) {
    EnumSet<JSLanguageLevel> JS15 = EnumSet.of(JSLanguageLevel.JS_1_5, JSLanguageLevel.ES5);
    EnumSet<JSLanguageLevel> JS16 = EnumSet.of(JSLanguageLevel.JS_1_6, JSLanguageLevel.JS_1_7, JSLanguageLevel.JS_1_8, JSLanguageLevel.JS_1_8_5);
    return current != update && !(JS15.contains(current) && JS15.contains(update)) && !(JS16.contains(current) && JS16.contains(update));
  }

  @Override
  @NotNull
  public JSLanguageLevel getLanguageLevel() {
    @Nullable final JSLanguageLevel languageLevel = getStoredLanguageLevel();
    return ObjectUtils.notNull(languageLevel, JSLanguageLevel.DEFAULT);
  }

  @Override
  @Nullable
  public JSLanguageLevel getStoredLanguageLevel() {
    // A level in the component state wins over the property value, which is parsed with ofId.
    return myState != null && myState.myLanguageLevel != null
      ? myState.myLanguageLevel
      : (myPropertiesComponent != null
         ? JSLanguageLevel.ofId(myPropertiesComponent.getValue(JS_LANGUAGE_LEVEL_PROPERTY_NAME))
         : null);
  }

  @Override
  public void storeOnlyTypeBasedCompletion(boolean onlyTypeBasedCompletion) {
    // The property holds the inverse flag, so passing true stores "false".
    myPropertiesComponent.setValue(JS_WEAKER_COMPLETION_TYPE_GUESS_PROPERTY_NAME, Boolean.toString(!onlyTypeBasedCompletion));
  }

  @Override
  public boolean isOnlyTypeBasedCompletion() {
    if (myPropertiesComponent == null) return JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT;
    final String completionTypeGuess = myPropertiesComponent.getValue(JS_WEAKER_COMPLETION_TYPE_GUESS_PROPERTY_NAME);
    // For example, a stored "true" means weaker guessing is on, so this returns false. A missing
    // value returns the default, false.
    return completionTypeGuess == null ? JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT : !Boolean.valueOf(completionTypeGuess);
  }

  @Override
  @Nullable
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }

  public static class State {
    private JSLanguageLevel myLanguageLevel;

    public String getLanguageLevel() {
      return myLanguageLevel != null ? myLanguageLevel.getId() : null;
    }

    /**
     * A null id leaves the current level unchanged rather than clearing it.
     */
    public void setLanguageLevel(String id) {
      if (id != null) {
        myLanguageLevel = JSLanguageLevel.ofId(id);
      }
    }
  }
}
