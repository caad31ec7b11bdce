package com.intellij.javascript;

import com.intellij.execution.configurations.RunProfile;

/** A JavaScript run profile whose runs may compile (TypeScript, ...) before they launch. */
public interface JSRunProfileWithCompileBeforeLaunchOption extends RunProfile {
}
