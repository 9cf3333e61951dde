// Stand-in for Luban (top.zibin.luban), the image compression library, which no registry here
// serves: decides per path whether an image is compressed (true) or kept as it is (false).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
