/*
 * Loads the native dsswrapper library once, when the class is first used, and records whether it
 * loaded. The native methods need that library.
 */
package com.altatro.elbetor.sdk;

class RootBeerNative {

  static boolean libraryLoaded;

  static {
    try {
        System.loadLibrary("dsswrapper");
        libraryLoaded = true;
    } catch (UnsatisfiedLinkError ignored) {
        // library not available, libraryLoaded stays false
    }
  }

  public boolean isLoaded() {
    return libraryLoaded;
  }

  public native int checkForRoot(Object[] pathsArray);

  public native int setLogDebugMessages(boolean logDebugMessages);
}
