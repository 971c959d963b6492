/*
 * Exposes a setter for the cursor position on an implementing object.
 */
package brinerix.bax.features.misc;

public interface CursorAccess {
    void bax$setCursorPos(double x, double y);
}
