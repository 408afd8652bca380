// Replacement for Luban's compression listener (top.zibin.luban), not served by Maven Central.
package top.zibin.luban;

import java.io.File;

/** Told on the main thread: before a file is compressed, with its result, or with the error. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
