// Stand-in for an obfuscated outside stream type (yb.l_2) that no registry serves: a bare type,
// so that app.auth's contracts compile.
package yb;

public interface l_2<T> {
}
