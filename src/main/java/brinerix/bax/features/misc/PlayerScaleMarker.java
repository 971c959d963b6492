/*
 * Lets a render state carry a global X, Y and Z scale plus a flat per-part scale array, all set
 * together in one call.
 */
package brinerix.bax.features.misc;

public interface PlayerScaleMarker {
    float bax$scaleX();

    float bax$scaleY();

    float bax$scaleZ();

    float[] bax$partScales();

    void bax$setScale(float sx, float sy, float sz, float[] partScales);
}
