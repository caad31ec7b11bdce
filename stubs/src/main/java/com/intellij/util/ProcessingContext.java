// Stand-in for the host IDE's platform: a bag of values passed along one computation (only named as a type so far).
package com.intellij.util;

public class ProcessingContext {
}
