package com.intellij.database.script;

/**
 * The values a console keeps for its statements' parameters (none yet: no parameter values are asked for).
 */
public class ParametersStorage {
}
