/*
 * Immutable label and value row; copyValue is the clipboard text, and colour 0 means the default
 * text colour.
 */
package brinerix.bax.features.inspector;

public record InspectorField(String label, String value, String copyValue, int color) {

    public InspectorField(String label, String value) {
        this(label, value, value, 0);
    }

    public InspectorField(String label, String value, int color) {
        this(label, value, value, color);
    }
}
