// Replacement for Luban's filter (top.zibin.luban), not served by Maven Central.
package top.zibin.luban;

/** False leaves the file at that path uncompressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
