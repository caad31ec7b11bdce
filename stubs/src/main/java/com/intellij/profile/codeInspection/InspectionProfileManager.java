// Stand-in for the host IDE's platform: the profiles of a project; one profile, the registered inspections as registered.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InspectionProfileManager {
  private static final Map<Project, InspectionProfileManager> ourInstances = new ConcurrentHashMap<>();
  private InspectionProfileImpl myProfile;

  private InspectionProfileManager() { }

  public static InspectionProfileManager getInstance(Project project) { return ourInstances.computeIfAbsent(project, p -> new InspectionProfileManager()); }

  public synchronized InspectionProfileImpl getCurrentProfile() {
    if (myProfile == null) myProfile = new InspectionProfileImpl();
    return myProfile;
  }
}
