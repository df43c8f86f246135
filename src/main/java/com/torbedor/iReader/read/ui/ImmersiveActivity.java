package com.torbedor.iReader.read.ui;

/**
 * An activity that hides the system bars while reading; dialogs call restoreImmersive after they
 * close so the bars go away again.
 */
public interface ImmersiveActivity {
    void restoreImmersive();
}
