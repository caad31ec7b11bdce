/*
 * Works out which directory the TypeScript language service should run from, stores the last
 * result in the PropertiesComponent and tells registered listeners when it changes.
 * calcServiceDirectoryAndRefresh picks a path through calcServiceDirectoryImpl and passes it to
 * refresh. refresh compares that path with the stored one read by getCachedCustomServiceDirectory.
 * If they differ, it writes the new path and runs update, which calls every Listener. The
 * calculation needs read access, while update must run on the dispatch thread.
 */
package com.intellij.lang.typescript.library;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptServiceDirectoryWatcher
{
	/**
	 * Property key under which refresh stores the last computed service path.
	 */
	public static final String TS_EXTERNAL_DIRECTORY_PATH = "ts.external.directory.path";

	@NotNull
	private final Project myProject;
	@NotNull
	private final TypeScriptCompilerSettings mySettings;
	@NotNull
	private final PropertiesComponent myPropertiesComponent;
	@NotNull
	private final List<Listener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();

	@NotNull
	public static TypeScriptServiceDirectoryWatcher getService(@NotNull Project project)
	{
		return ServiceManager.getService(project, TypeScriptServiceDirectoryWatcher.class);
	}

	public TypeScriptServiceDirectoryWatcher(@NotNull Project project,
			@NotNull TypeScriptCompilerSettings settings,
			@NotNull PropertiesComponent propertiesComponent)
	{
		myProject = project;
		mySettings = settings;
		myPropertiesComponent = propertiesComponent;
	}

	@Nullable
	public String getCachedCustomServiceDirectory()
	{
		Application application = ApplicationManager.getApplication();
		application.assertReadAccessAllowed();

		// Returns null whenever the default service applies outside unit tests, so refresh sees no
		// stored value and rewrites the property and notifies listeners on every call in that
		// case.
		if(myProject.isDefault() || (useDefaultService() && !application.isUnitTestMode()))
		{
			return null;
		}

		String base = myPropertiesComponent.getValue(TS_EXTERNAL_DIRECTORY_PATH);
		// Converted to system-dependent separators so it can equal the converted path produced by
		// calcServiceDirectoryImpl.
		return base == null ? null : FileUtil.toSystemDependentName(base);
	}

	@NotNull
	public String calcServiceDirectoryAndRefresh()
	{
		ApplicationManager.getApplication().assertReadAccessAllowed();

		@NotNull String path = calcServiceDirectoryImpl();

		return refresh(path);
	}

	@NotNull
	public String getDefaultServicePath()
	{
		String osDependTypeScriptServicesPathByDirectory = TypeScriptCompilerSettings.getOSDependTypeScriptServicesPathByDirectory(
				mySettings.getDefaultTypeScriptServiceDirectory());
		return osDependTypeScriptServicesPathByDirectory;
	}

	private boolean useDefaultService()
	{
		ApplicationManager.getApplication().assertReadAccessAllowed();
		// A disposed or default project, or a disabled service, always falls back to the default
		// path. Otherwise only the EMBEDDED version type does.
		if(myProject.isDisposed() || myProject.isDefault() || !mySettings.useService())
		{
			return true;
		}
		return mySettings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED;
	}

	@NotNull
	private String refresh(@NotNull String path)
	{
		if(myProject.isDefault())
		{
			return path;
		}

		String lastPath = getCachedCustomServiceDirectory();

		// Listeners fire only on a real change, or when no value is visible, for example when the
		// default service is in use outside tests.
		if(lastPath == null || !path.equals(lastPath))
		{
			//write path, anyway
			myPropertiesComponent.setValue(TS_EXTERNAL_DIRECTORY_PATH, path);

			Runnable refresher = this::update;

			Application app = ApplicationManager.getApplication();

			if(!app.isUnitTestMode())
			{
				// Deferred because update asserts the dispatch thread while this runs under read
				// access. The project's disposed condition drops the call once the project is
				// gone.
				app.invokeLater(refresher, myProject.getDisposed());
			}
			else
			{
				// In unit tests listeners run at once on the calling thread, which must then be
				// the dispatch thread to pass the assertion in update.
				refresher.run();
			}
		}
		return path;
	}

	@NotNull
	private String calcServiceDirectoryImpl()
	{
		if(useDefaultService())
		{
			return getDefaultServicePath();
		}

		// find actual lib directory
		String actualLibDirectory = TypeScriptLanguageServiceUtil.getActualLibDirectory(myProject, mySettings);

		// A null or empty library directory falls back to the default service path, so callers
		// always get a non-empty path.
		if(!StringUtil.isEmpty(actualLibDirectory))
		{
			return FileUtil.toSystemDependentName(actualLibDirectory);
		}
		else
		{
			return getDefaultServicePath();
		}
	}

	public void update()
	{
		// Listeners are called in registration order, on the dispatch thread only.
		ApplicationManager.getApplication().assertIsDispatchThread();

		for(Listener listener : myListeners)
		{
			listener.updated();
		}
	}

	public void addListener(@NotNull Listener listener)
	{
		myListeners.add(listener);
	}

	@FunctionalInterface
	public interface Listener
	{
		void updated();
	}
}
