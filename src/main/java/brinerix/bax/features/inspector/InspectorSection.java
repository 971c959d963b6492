/*
 * Holds a titled group of inspector rows in insertion order, which is also the order they render.
 */
package brinerix.bax.features.inspector;

import java.util.ArrayList;
import java.util.List;

public final class InspectorSection {

    public final String title;
    public final String icon;
    public final boolean defaultOpen;
    public final List<InspectorField> fields = new ArrayList<>();

    public InspectorSection(String title, String icon, boolean defaultOpen) {
        this.title = title;
        this.icon = icon;
        this.defaultOpen = defaultOpen;
    }

    /**
     * Null or blank values are skipped without notice, so builders can pass optional data
     * directly; returns this for chaining.
     */
    public InspectorSection add(String label, String value) {
        if (value != null && !value.isBlank()) fields.add(new InspectorField(label, value));
        return this;
    }

    public InspectorSection add(String label, String value, int color) {
        if (value != null && !value.isBlank()) fields.add(new InspectorField(label, value, color));
        return this;
    }

    /**
     * Adds the field as given, without the blank check.
     */
    public InspectorSection addField(InspectorField field) {
        fields.add(field);
        return this;
    }

    /**
     * build uses this to drop sections that received no rows.
     */
    public boolean isEmpty() {
        return fields.isEmpty();
    }
}
