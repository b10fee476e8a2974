// Stand-in for Luban's CompressionPredicate (top.zibin.luban, not served here): which paths to compress.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
