/*
 * Builds a settings screen from an annotated config object by reflection and draws it every frame
 * with imgui-java. The constructor walks public, non-static fields once and builds a fixed tree of
 * categories, subcategories, groups and widget entries. render() then walks that tree each frame.
 * It reads each field's current value by reflection, shows a control for it, writes edits back
 * into the field and calls config.save() right after each change. A non-empty search query
 * switches from the sidebar-plus-content layout to one flat, filtered list. The selected category,
 * search text, tooltip hover timer and multi-select text buffers live in instance fields so they
 * persist between frames.
 */
package brinerix.schimgui.config;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiColorEditFlags;
import imgui.flag.ImGuiInputTextFlags;
import imgui.flag.ImGuiStyleVar;
import imgui.flag.ImGuiTreeNodeFlags;
import imgui.type.ImBoolean;
import imgui.type.ImString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.config.BaxTheme;
import brinerix.schimgui.annotations.Button;
import brinerix.schimgui.annotations.Category;
import brinerix.schimgui.annotations.ColorPicker;
import brinerix.schimgui.annotations.ConfigOption;
import brinerix.schimgui.annotations.Dropdown;
import brinerix.schimgui.annotations.Group;
import brinerix.schimgui.annotations.MultiSelect;
import brinerix.schimgui.annotations.Slider;
import brinerix.schimgui.annotations.SubCategory;
import brinerix.schimgui.annotations.Switch;
import brinerix.schimgui.annotations.TextInput;
import brinerix.schimgui.annotations.Validate;
import brinerix.schimgui.annotations.VisibleIf;

/**
 * Processes annotation-based config and renders with ImGui.
 * Uses bax.config.BaxTheme for styling
 *
 */
@SuppressWarnings({"deprecation", "removal"})
public class ImGuiConfigProcessor {

    // Root config object: it is reflected for categories, receives every save() call, and is the
    // fallback target when a validation method or VisibleIf field is not found on the owning
    // instance.
    private final ImGuiConfig config;
    // Filled only by processConfig during construction and never changed afterwards. Its order
    // follows Class.getFields, which the JDK does not define, and selectedCategory indexes into
    // it.
    private final List<CategoryEntry> categories = new ArrayList<>();


    /**
     * begins push color but properly checks with config bool
     */
    private static void pushCol(int idx, float r, float g, float b, float a) {
        // Both branches push exactly one color, so every caller's popStyleColor count stays
        // balanced whether the theme is on or off.
        if (BaxTheme.ENABLED) ImGui.pushStyleColor(idx, r, g, b, a);
        else ImGui.pushStyleColor(idx, ImGui.getColorU32(idx)); // no-op: push current color unchanged
    }

    // Lowercased copy of the search buffer, refreshed only on frames where the input reports an
    // edit. An empty value selects the sidebar layout.
    private String searchQuery = "";
    // Native ImGui text buffer with room for 256 characters. It must outlive a single frame
    // because ImGui edits it in place.
    private final ImString searchBuffer = new ImString(256);
    // Keyed by "ms_" plus the widget id, so the custom text half-typed into each multi-select
    // survives from frame to frame.
    private final Map<String, ImString> multiSelectBuffers = new HashMap<>();
    // Keyed by "ms_open_" plus the widget id and set to true whenever that combo's popup is open.
    private final Map<String, Boolean> multiSelectOpen = new HashMap<>();
    // Id of the one widget whose hover timer is running; an empty string means no widget is being
    // timed.
    private String lastHoveredId = "";
    private double hoverStartTime = 0.0;
    // Seconds, measured against ImGui.getTime(): a description tooltip appears only after the row
    // has been hovered this long.
    private static final float TOOLTIP_DELAY = 0.3f;

    /*Navigation state*/
    private int selectedCategory = 0;

    // Lower bound in pixels for the sidebar, used when category names are short.
    private static final float MIN_SIDEBAR_WIDTH = 178f;
    // Share of the row width given to the control, which is right-aligned. For example, a 400 px
    // row gives a 180 px control starting at x = 220.
    private static final float WIDGET_WIDTH_RATIO = 0.45f;
    // Used as the content child's window padding and as the indent of the search results list.
    private static final float CONTENT_PAD = 16f;

    // The field tree is captured here once. WidgetEntry keeps the instance it read at this point,
    // so if a category or group field is later pointed at a new object, the UI keeps editing the
    // old one.
    public ImGuiConfigProcessor(ImGuiConfig config) {
        this.config = config;
        processConfig();
    }
    public static ImGuiConfigProcessor create(ImGuiConfig config) {return new ImGuiConfigProcessor(config);}


    // The identity hash of the owning instance is appended so that same-named fields in different
    // category objects, such as two "enabled" fields, get distinct ImGui ids.
    private String widgetId(WidgetEntry widget) {
        return widget.field.getName() + "_" + System.identityHashCode(widget.instance);
    }

    /**
     * Renders search bar, sidebar navigation, and the selected category's widgets.
     */
    public void render() {
        // Happens when the root has no @Category-typed fields and no usable @ConfigOption fields.
        if (categories.isEmpty()) {
            ImGui.textDisabled("No config options found.");
            return;
        }

        // This rounding applies only to the search input and is popped right after it.
        ImGui.pushStyleVar(ImGuiStyleVar.FrameRounding, BaxTheme.ENABLED ? 4f : 0f);
        // A width of -1 stretches the input to the right edge of the window.
        ImGui.setNextItemWidth(-1);
        // Returns true only on frames where the text changed. Lowercasing here lets matchesSearch
        // do case-insensitive substring checks.
        if (ImGui.inputTextWithHint("##search", "\uf002 Search options...", searchBuffer)) {
            searchQuery = searchBuffer.get().toLowerCase();
        }
        ImGui.popStyleVar();

        ImGui.spacing();
        ImGui.spacing();

        boolean isSearching = !searchQuery.isEmpty();
        // Measured after the search bar and spacing, so the child windows below fill exactly the
        // remaining height.
        float availHeight = ImGui.getContentRegionAvailY();

        if (isSearching) {
            renderSearchResults(availHeight);
        } else {
            renderSidebarLayout(availHeight);
        }
    }

    /**
     * Renders search results as a flat list grouped by category header.
     */
    private void renderSearchResults(float availHeight) {
        // A negative width asks ImGui for the available width minus CONTENT_PAD, which leaves a
        // right margin equal to the left indent.
        ImGui.beginChild("##search_results", -CONTENT_PAD, availHeight, false);

        ImGui.spacing();
        // Balanced by the unindent at the end of this method. The category header, separators and
        // widgets are all drawn inside this indent.
        ImGui.indent(CONTENT_PAD);

        boolean anyResults = false;

        // A category with no visible matches is skipped entirely, header included. Subcategory and
        // group headers are never shown here, because their widgets are flattened into the
        // category.
        for (CategoryEntry category : categories) {
            List<WidgetEntry> matches = getMatchingWidgets(category);
            if (matches.isEmpty()) continue;

            // The extra gap goes only before the second and later category headers, so the first
            // header sits directly under the top spacing.
            if (anyResults) {
                ImGui.spacing();
                ImGui.spacing();
            }

            ImGui.textDisabled(category.name.toUpperCase());
            ImGui.spacing();
            drawSubtleSeparator();
            ImGui.spacing();
            ImGui.spacing();

            // Separators are drawn only between matches; none comes after the last widget of a
            // category.
            for (int i = 0; i < matches.size(); i++) {
                renderWidget(matches.get(i));
                if (i < matches.size() - 1) {
                    ImGui.spacing();
                    drawSubtleSeparator();
                    ImGui.spacing();
                }
            }

            anyResults = true;
        }

        // Centering example: with 300 px available and a 100 px message, the cursor moves right by
        // (300 - 100) / 2 = 100 px.
        if (!anyResults) {
            ImGui.spacing();
            ImGui.spacing();
            float w = ImGui.getContentRegionAvailX();
            String msg = "No results found.";
            float textW = ImGui.calcTextSize(msg).x;
            ImGui.setCursorPosX(ImGui.getCursorPosX() + (w - textW) / 2f);
            ImGui.textDisabled(msg);
        }

        ImGui.spacing();
        ImGui.spacing();

        ImGui.unindent(CONTENT_PAD);

        ImGui.endChild();
    }

    /**
     * Renders sidebar + content panel side by side.
     * Sizes sidebar to fit the longest category name.
     */
    private void renderSidebarLayout(float availHeight) {
        // Starts from the widest category name. For example, a 90 px name with frame padding 4 and
        // window padding 8 gives 90 + 8 + 16 + 40 = 154, which is then raised to 178.
        float sidebarWidth = 0;
        for (CategoryEntry cat : categories) {
            float textWidth = ImGui.calcTextSize(cat.name).x;
            if (textWidth > sidebarWidth) sidebarWidth = textWidth;
        }
        float framePadX = ImGui.getStyle().getFramePaddingX();
        float windowPadX = ImGui.getStyle().getWindowPaddingX();
        sidebarWidth += (framePadX * 2) + (windowPadX * 2) + 40;
        sidebarWidth = Math.max(sidebarWidth, MIN_SIDEBAR_WIDTH);

        // Covers only the sidebar child; it is popped after the sidebar ends, together with the
        // Border color pushed next.
        ImGui.pushStyleVar(ImGuiStyleVar.ChildRounding, BaxTheme.ENABLED ? 6f : 0f);

        // transparent child border
        pushCol(ImGuiCol.Border, 0, 0, 0, 0);
        // The border is requested (true) but drawn in the transparent Border color pushed just
        // above, so it is invisible when the theme is enabled.
        ImGui.beginChild("##sidebar", sidebarWidth, availHeight, true);

        ImGui.spacing();
        ImGui.spacing();

        // Each button pushes two colors and one style var, and pops all three within the same
        // iteration.
        for (int i = 0; i < categories.size(); i++) {
            boolean isSelected = (i == selectedCategory);

            if (isSelected) {
                // The selected entry uses the theme's PURPLE RGB components (indices 0 to 2) at
                // low alpha, so the highlight stays a tint.
                pushCol(ImGuiCol.Button, BaxTheme.PURPLE[0], BaxTheme.PURPLE[1], BaxTheme.PURPLE[2], 0.22f);
                pushCol(ImGuiCol.ButtonHovered, BaxTheme.PURPLE[0], BaxTheme.PURPLE[1], BaxTheme.PURPLE[2], 0.30f);
            } else {
                // transparent at rest, subtle lift on hover
                pushCol(ImGuiCol.Button, 0, 0, 0, 0);
                pushCol(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.15f);
            }

            ImGui.pushStyleVar(ImGuiStyleVar.FrameRounding, BaxTheme.ENABLED ? 4f : 0f);

            // Reads the child's remaining width so every button spans the full sidebar.
            var btnWidth = ImGui.getContentRegionAvailX();
            // The "##cat_" suffix with the index keeps ids unique even if two categories share a
            // display name, while the visible label stays the name.
            if (ImGui.button(categories.get(i).name + "##cat_" + i, btnWidth, 0)) {
                // The content child drawn later in this same method reads selectedCategory, so the
                // switch shows on the frame of the click.
                selectedCategory = i;
            }

            ImGui.popStyleVar();
            ImGui.popStyleColor(2);
            //spacing between sidebar buttons
            if (i < categories.size() - 1) ImGui.spacing();
        }

        ImGui.spacing();

        ImGui.endChild();
        // Pops the transparent Border color pushed before the sidebar child.
        ImGui.popStyleColor();

        ImGui.popStyleVar();

        // Puts the content child on the same row as the sidebar, 12 px to its right.
        ImGui.sameLine(0, 12);

        ImGui.pushStyleVar(ImGuiStyleVar.ChildRounding, BaxTheme.ENABLED ? 6f : 0f);
        // WindowPadding set before beginChild becomes the child's inner padding. Both vars pushed
        // here are popped together after the child ends.
        ImGui.pushStyleVar(ImGuiStyleVar.WindowPadding, CONTENT_PAD, CONTENT_PAD);
        // transparent child border
        pushCol(ImGuiCol.Border, 0, 0, 0, 0);
        // A width of 0 makes the content panel fill the rest of the row.
        ImGui.beginChild("##content", 0, availHeight, true);


        // Guards the index before reading categories.
        if (selectedCategory >= 0 && selectedCategory < categories.size()) {
            renderCategory(categories.get(selectedCategory));
        }

        ImGui.endChild();
        ImGui.popStyleColor();
        ImGui.popStyleVar(2);
    }

    /**
     * Renders the widgets of a category: top-level options first, then subcategories, then groups.
     */
    private void renderCategory(CategoryEntry category) {
        //top level widgets
        for (int i = 0; i < category.widgets.size(); i++) {
            // Unlike subcategory and group lists, every visible top-level widget is followed by a
            // separator, including the last one.
            WidgetEntry widget = category.widgets.get(i);
            if (isVisible(widget)) {
                renderWidget(widget);
                ImGui.spacing();
                drawSubtleSeparator();
                ImGui.spacing();
            }
        }

        //subcategories (always visible)
        for (SubCategoryEntry sub : category.subCategories) {
            // isVisible for a subcategory always returns true, so each subcategory header is drawn
            // even when all of its widgets are hidden.
            if (!isVisible(sub)) continue;
            ImGui.spacing();
            // DefaultOpen only sets the initial state. After that, ImGui remembers open or closed
            // per header label across frames.
            if (ImGui.collapsingHeader(sub.name, ImGuiTreeNodeFlags.DefaultOpen)) {
                ImGui.spacing();
                ImGui.indent(8);
                for (int i = 0; i < sub.widgets.size(); i++) {
                    WidgetEntry widget = sub.widgets.get(i);
                    // The separator test uses the index within the full list, hidden widgets
                    // included.
                    if (isVisible(widget)) {
                        renderWidget(widget);
                        ImGui.spacing();
                        if (i < sub.widgets.size() - 1) {
                            drawSubtleSeparator();
                            ImGui.spacing();
                        }
                    }
                }
                ImGui.unindent(8);
            }
        }

        //groups
        for (GroupEntry group : category.groups) {
            // A group is skipped when none of its widgets passes its VisibleIf check, and also
            // when it has no widgets at all.
            if (!isVisible(group)) continue;
            ImGui.spacing();
            // The group annotation's expanded value decides whether the header starts open; 0
            // means it starts collapsed.
            int flags = group.expanded ? ImGuiTreeNodeFlags.DefaultOpen : 0;
            if (ImGui.collapsingHeader(group.name, flags)) {
                ImGui.spacing();
                ImGui.indent(8);
                for (int i = 0; i < group.widgets.size(); i++) {
                    WidgetEntry widget = group.widgets.get(i);
                    if (isVisible(widget)) {
                        renderWidget(widget);
                        ImGui.spacing();
                        if (i < group.widgets.size() - 1) {
                            drawSubtleSeparator();
                            ImGui.spacing();
                        }
                    }
                }
                ImGui.unindent(8);
            }
        }
    }

    /**
     * Widget rendering
     * basically starts with the name, empty space in middle, optionally tooltip description on hover
     */
    private void renderWidget(WidgetEntry widget) {
        // The uid is the suffix each control adds after its own "##" prefix, which keeps widget
        // ids stable and unique within the window.
        String uid = widgetId(widget);
        String label = widget.option.name() + "##" + uid;

        //each widget renders left-aligned label, then right-aligned widget

        ImGui.beginGroup();

        // Each of the seven WidgetType values has a branch, and each branch draws the label and
        // control on one line.
        switch (widget.type) {
            case SWITCH -> renderSwitch(widget, label, uid);
            case SLIDER -> renderSlider(widget, label, uid);
            case TEXT_INPUT -> renderTextInput(widget, label, uid);
            case DROPDOWN -> renderDropdown(widget, label, uid);
            case COLOR_PICKER -> renderColorPicker(widget, label, uid);
            case MULTI_SELECT -> renderMultiSelect(widget, label, uid);
            case BUTTON -> renderButton(widget, label, uid);
        }

        ImGui.endGroup();

        //hover timeout for shorter descriptions
        if (!widget.option.description().isEmpty() && ImGui.isItemHovered()) {
            // A newly hovered row restarts the timer. For example, hovering at t = 10.0 s shows
            // the tooltip first on the frame where ImGui.getTime() reaches 10.3.
            if (!uid.equals(lastHoveredId)) {
                //started hovering, start timer
                lastHoveredId = uid;
                hoverStartTime = ImGui.getTime();
            }
            if (ImGui.getTime() - hoverStartTime >= TOOLTIP_DELAY) {
                ImGui.beginTooltip();
                // Wraps the tooltip text at 20 font-heights wide, so long descriptions become
                // several lines.
                ImGui.pushTextWrapPos(ImGui.getFontSize() * 20);
                ImGui.text(widget.option.description());
                ImGui.popTextWrapPos();
                ImGui.endTooltip();
            }
        } else if (uid.equals(lastHoveredId)) {
            //no longer hovering
            lastHoveredId = "";
        }

        //validation msg on next line
        if (widget.validationMessage != null && !widget.isValid()) {
            ImGui.textColored(1.0f, 0.3f, 0.3f, 1.0f, widget.validationMessage);
        }
    }

    private void renderSwitch(WidgetEntry widget, String label, String uid) {
        try {
            // The stored Boolean is unboxed into a fresh ImBoolean each frame, so the field
            // remains the single source of truth.
            var value = (Boolean) widget.field.get(widget.instance);
            var imValue = new ImBoolean(value);
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            // sameLine with an x offset measured from the line start. The remaining width minus
            // one frame height puts the square checkbox flush against the right edge.
            ImGui.sameLine(ImGui.getContentRegionAvailX() - ImGui.getFrameHeight());
            if (ImGui.checkbox("##sw_" + uid, imValue)) {
                // Written and saved only on the frame the checkbox is toggled.
                widget.field.set(widget.instance, imValue.get());
                config.save();
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    private void renderSlider(WidgetEntry widget, String label, String uid) {
        Slider slider = widget.field.getAnnotation(Slider.class);
        try {
            var type = widget.field.getType();
            // Computed before the label is drawn, so it is 45% of the full row width.
            var widgetWidth = ImGui.getContentRegionAvailX() * WIDGET_WIDTH_RATIO;
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            // After ImGui.text the cursor has moved to a new line, so this available width is the
            // full row. Subtracting widgetWidth right-aligns the control.
            ImGui.sameLine(ImGui.getContentRegionAvailX() - widgetWidth);
            ImGui.setNextItemWidth(widgetWidth);
            // Only int, float and double (boxed or primitive) get a control. A @Slider field of
            // any other type shows just its label.
            if (type == int.class || type == Integer.class) {
                var value = (Integer) widget.field.get(widget.instance);
                var arr = new int[]{value};
                // The annotation limits are cast to int, which drops the fraction. For example,
                // min 0.5 and max 10.9 become a slider from 0 to 10. Without @Slider the number is
                // dragged, with no limits.
                if (slider != null ? ImGui.sliderInt("##sl_" + uid, arr, (int) slider.min(), (int) slider.max()) : ImGui.dragInt("##sl_" + uid, arr)) {
                    widget.field.set(widget.instance, arr[0]);
                    config.save();
                }
            } else if (type == float.class || type == Float.class) {
                // A null boxed Float or Integer would fail to unbox here; only
                // IllegalAccessException is caught.
                var value = (Float) widget.field.get(widget.instance);
                var arr = new float[]{value};
                if (slider != null ? ImGui.sliderFloat("##sl_" + uid, arr, slider.min(), slider.max()) : ImGui.dragFloat("##sl_" + uid, arr)) {
                    widget.field.set(widget.instance, arr[0]);
                    config.save();
                }
            } else if (type == double.class || type == Double.class) {
                // Doubles are edited through a float slider, so the value is narrowed to float
                // precision and widened back to double on write.
                float value = ((Double) widget.field.get(widget.instance)).floatValue();
                var arr = new float[]{value};
                if (slider != null ? ImGui.sliderFloat("##sl_" + uid, arr, slider.min(), slider.max()) : ImGui.dragFloat("##sl_" + uid, arr)) {
                    widget.field.set(widget.instance, (double) arr[0]);
                    config.save();
                }
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    // A new ImString is built from the field on every frame, so the buffer always reflects the
    // field's current value.
    private void renderTextInput(WidgetEntry widget, String label, String uid) {
        TextInput textInput = widget.field.getAnnotation(TextInput.class);
        try {
            var value = (String) widget.field.get(widget.instance);
            // A null String field is shown as empty. It only becomes non-null once the user types.
            if (value == null) value = "";
            // Buffer capacity: maxLength when @TextInput sets it above 0, otherwise 256
            // characters.
            final int maxLen = textInput != null && textInput.maxLength() > 0 ? textInput.maxLength() : 256;
            ImString imStr = new ImString(maxLen);
            imStr.set(value);
            final var hint = textInput != null ? textInput.placeholder() : "";
            var flags = 0;
            // Both numeric input types use ImGui's decimal character filter; the field itself
            // still stores a String.
            if (textInput != null && textInput.type() == TextInput.InputType.INTEGER) flags = ImGuiInputTextFlags.CharsDecimal;
            else if (textInput != null && textInput.type() == TextInput.InputType.FLOAT) flags = ImGuiInputTextFlags.CharsDecimal;
            var widgetWidth = ImGui.getContentRegionAvailX() * WIDGET_WIDTH_RATIO;
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            ImGui.sameLine(ImGui.getContentRegionAvailX() - widgetWidth);
            ImGui.setNextItemWidth(widgetWidth);
            boolean changed;
            // Without a placeholder, a plain inputText is used instead of the hinted version.
            if (!hint.isEmpty()) changed = ImGui.inputTextWithHint("##ti_" + uid, hint, imStr, flags);
            else changed = ImGui.inputText("##ti_" + uid, imStr, flags);
            if (changed) {
                // inputText reports a change on every edited frame, so the field is written and
                // saved on each keystroke.
                widget.field.set(widget.instance, imStr.get());
                config.save();
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    // Enum fields list their constants. Any other field lists the @Dropdown options, or nothing
    // when that annotation is missing.
    private void renderDropdown(WidgetEntry widget, String label, String uid) {
        Dropdown dropdown = widget.field.getAnnotation(Dropdown.class);
        try {
            String[] options;
            if (widget.field.getType().isEnum()) {
                var constants = widget.field.getType().getEnumConstants();
                options = new String[constants.length];
                // Labels come from toString(), so an enum that overrides toString shows that text,
                // both here and in the match against the current value below.
                for (int i = 0; i < constants.length; i++) options[i] = constants[i].toString();
            } else {
                options = dropdown != null ? dropdown.options() : new String[0];
            }
            var currentValue = widget.field.get(widget.instance);
            // A null value shows an empty preview.
            var currentStr = currentValue != null ? currentValue.toString() : "";
            // Defaults to the first entry when nothing matches. For example, a value "Medium"
            // absent from the options highlights option 0, while the preview still reads "Medium".
            var currentIndex = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(currentStr)) {
                    currentIndex = i;
                    break;
                }
            }
            var widgetWidth = ImGui.getContentRegionAvailX() * WIDGET_WIDTH_RATIO;
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            ImGui.sameLine(ImGui.getContentRegionAvailX() - widgetWidth);
            ImGui.setNextItemWidth(widgetWidth);
            if (ImGui.beginCombo("##dd_" + uid, currentStr)) {
                // Items are drawn as full-width buttons. Each iteration pushes one Button color
                // and pops it at the end of the iteration; the rounding is popped before endCombo.
                ImGui.pushStyleVar(ImGuiStyleVar.FrameRounding, BaxTheme.ENABLED ? 4f : 0f);
                for (int i = 0; i < options.length; i++) {
                    boolean isSelected = (i == currentIndex);
                    if (isSelected) {
                        // The current entry borrows the style's HeaderActive color, so it looks
                        // like an active header.
                        pushCol(ImGuiCol.Button,
                                ImGui.getStyle().getColor(ImGuiCol.HeaderActive).x,
                                ImGui.getStyle().getColor(ImGuiCol.HeaderActive).y,
                                ImGui.getStyle().getColor(ImGuiCol.HeaderActive).z,
                                ImGui.getStyle().getColor(ImGuiCol.HeaderActive).w);
                    } else {
                        pushCol(ImGuiCol.Button, 0, 0, 0, 0);
                    }
                    // The index and uid in the id keep duplicate option texts distinct inside the
                    // popup.
                    if (ImGui.button(options[i] + "##ddi_" + i + "_" + uid, ImGui.getContentRegionAvailX(), 0)) {
                        if (widget.field.getType().isEnum()) {
                            var constants = widget.field.getType().getEnumConstants();
                            // The constant is picked by the same index i used for the labels,
                            // which works because both arrays come from getEnumConstants in the
                            // same order.
                            widget.field.set(widget.instance, constants[i]);
                        } else widget.field.set(widget.instance, options[i]);
                        config.save();
                        // Closes the combo right after a pick.
                        ImGui.closeCurrentPopup();
                    }
                    ImGui.popStyleColor();
                }
                ImGui.popStyleVar();
                ImGui.endCombo();
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    private void renderColorPicker(WidgetEntry widget, String label, String uid) {
        ColorPicker colorPicker = widget.field.getAnnotation(ColorPicker.class);
        // Alpha editing is on by default when the field has no @ColorPicker annotation.
        boolean allowAlpha = colorPicker == null || colorPicker.allowAlpha();
        try {
            // The field must be an int holding a packed ARGB color.
            var argb = widget.field.getInt(widget.instance);
            // Each channel is shifted down and masked to one byte before scaling to 0..1, which
            // cancels sign extension. For example, 0x80FF0000 gives a ≈ 0.502, r = 1, g = 0, b =
            // 0.
            var a = ((argb >> 24) & 0xFF) / 255f;
            var r = ((argb >> 16) & 0xFF) / 255f;
            var g = ((argb >> 8) & 0xFF) / 255f;
            var b = (argb & 0xFF) / 255f;
            var color = allowAlpha ? new float[]{r, g, b, a} : new float[]{r, g, b};
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            // Reserves one frame height at the right edge for the swatch; NoInputs and NoLabel
            // reduce the control to a clickable color square.
            ImGui.sameLine(ImGui.getContentRegionAvailX() - ImGui.getFrameHeight());
            var flags = ImGuiColorEditFlags.NoInputs | ImGuiColorEditFlags.NoLabel;
            boolean changed;
            if (allowAlpha) changed = ImGui.colorEdit4("##cp_" + uid, color, flags | ImGuiColorEditFlags.AlphaBar | ImGuiColorEditFlags.AlphaPreviewHalf);
            else changed = ImGui.colorEdit3("##cp_" + uid, color, flags);
            if (changed) {
                // Scaling back truncates toward zero: 1.0 becomes 255 and 0.502 becomes 128. The
                // mask keeps each channel within one byte.
                var ri = (int) (color[0] * 255) & 0xFF;
                var gi = (int) (color[1] * 255) & 0xFF;
                var bi = (int) (color[2] * 255) & 0xFF;
                // Without alpha editing, alpha is written as 0xFF, so any edit makes the stored
                // color fully opaque.
                var ai = allowAlpha ? (int) (color[3] * 255) & 0xFF : 0xFF;
                // Repacks in the same ARGB order the unpacking used; the result is stored with
                // setInt.
                var newArgb = (ai << 24) | (ri << 16) | (gi << 8) | bi;
                widget.field.setInt(widget.instance, newArgb);
                config.save();
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    /**
     * MultiSelect combo with a checkbox per option,
     * custom entries followed by a red remove button,
     * and inline add-entry field.
     * Stays open after selecting items until user closes it.
     */
    @SuppressWarnings("unchecked")
    private void renderMultiSelect(WidgetEntry widget, String label, String uid) {
        MultiSelect multiSelect = widget.field.getAnnotation(MultiSelect.class);
        // Without @MultiSelect nothing is drawn for the row, not even the label.
        if (multiSelect == null) return;
        try {
            // The field must hold a List<String>. A null list is replaced by an empty ArrayList
            // and stored, so later adds have a target.
            List<String> selected = (List<String>) widget.field.get(widget.instance);
            if (selected == null) {
                selected = new ArrayList<>();
                widget.field.set(widget.instance, selected);
            }

            var options = multiSelect.options();
            // A fresh copy: the fixed options followed by the custom entries. Removing a custom
            // entry inside the loop below changes only the real list, so the iteration is not
            // disturbed.
            List<String> allOptions = new ArrayList<>(List.of(options));
            if (multiSelect.allowCustom() && !multiSelect.customEntriesField().isEmpty()) {
                try {
                    // getField sees only public fields. If the named field is missing, the custom
                    // entries are skipped without any message.
                    var customField = widget.instance.getClass().getField(multiSelect.customEntriesField());
                    List<String> custom = (List<String>) customField.get(widget.instance);
                    if (custom != null) allOptions.addAll(custom);
                } catch (NoSuchFieldException ignored) {}
            }

            //track open state so it persists across frames
            String openKey = "ms_open_" + uid;
            Boolean isOpen = multiSelectOpen.get(openKey);
            if (isOpen == null) isOpen = false;

            // Preview text, for example "3 selected" when three entries are chosen.
            String preview = selected.isEmpty() ? "None selected" : selected.size() + " selected";

            var widgetWidth = ImGui.getContentRegionAvailX() * WIDGET_WIDTH_RATIO;
            ImGui.alignTextToFramePadding();
            ImGui.text(widget.option.name());
            ImGui.sameLine(ImGui.getContentRegionAvailX() - widgetWidth);
            ImGui.setNextItemWidth(widgetWidth);

            // Clicking a checkbox does not close the popup, so several entries can be toggled in
            // one visit.
            if (ImGui.beginCombo("##msb_" + uid, preview)) {
                isOpen = true;
                multiSelectOpen.put(openKey, true);

                boolean changed = false;

                //one checkbox per option
                for (var option : allOptions) {
                    boolean isSelected = selected.contains(option);
                    var imBool = new ImBoolean(isSelected);
                    // An entry counts as custom when it is not among the annotation's fixed
                    // options; only custom entries get a remove button.
                    boolean isCustom = !List.of(options).contains(option);

                    // The option text is part of the id, so each checkbox in the popup is
                    // distinct.
                    if (ImGui.checkbox(option + "##ms_" + uid, imBool)) {
                        // Mutates the user's list in place; remove(Object) drops the first equal
                        // element.
                        if (imBool.get()) selected.add(option);
                        else selected.remove(option);
                        changed = true;
                    }

                    if (isCustom) {
                        ImGui.sameLine();

                        //greyred remove button for custom entries
                        ImGui.pushStyleVar(ImGuiStyleVar.FrameRounding, BaxTheme.ENABLED ? 4f : 0f);
                        pushCol(ImGuiCol.Button, 0.40f, 0.12f, 0.14f, 0.60f);
                        pushCol(ImGuiCol.ButtonHovered, 0.85f, 0.20f, 0.22f, 0.80f);
                        pushCol(ImGuiCol.ButtonActive, 0.65f, 0.15f, 0.17f, 1.00f);
                        // The remove button drops the entry from both the selection and the custom
                        // list.
                        if (ImGui.smallButton("\uf00d##rm_" + option + "_" + uid)) {
                            selected.remove(option);
                            try {
                                var customField = widget.instance.getClass().getField(multiSelect.customEntriesField());
                                List<String> custom = (List<String>) customField.get(widget.instance);
                                if (custom != null) custom.remove(option);
                            } catch (NoSuchFieldException ignored) {}
                            changed = true;
                        }
                        ImGui.popStyleColor(3);
                        ImGui.popStyleVar();
                    }
                }

                //inline add-entry
                if (multiSelect.allowCustom()) {
                    ImGui.spacing();
                    var bufferKey = "ms_" + uid;
                    // The buffer is created once per widget (128 characters) and reused on later
                    // frames.
                    var newEntry = multiSelectBuffers.computeIfAbsent(bufferKey, k -> new ImString(128));
                    ImGui.setNextItemWidth(ImGui.getContentRegionAvailX() * 0.6f);
                    // EnterReturnsTrue makes the add happen only when Enter is pressed, not on
                    // each keystroke.
                    if (ImGui.inputTextWithHint("##add_" + uid, "\uf067 Add custom...", newEntry, ImGuiInputTextFlags.EnterReturnsTrue)) {
                        var entry = newEntry.get().trim();
                        // The text is trimmed, and empty or duplicate entries are ignored. For
                        // example, " red " becomes "red" and is rejected if "red" is already
                        // listed.
                        if (!entry.isEmpty() && !allOptions.contains(entry)) {
                            try {
                                var customField = widget.instance.getClass().getField(multiSelect.customEntriesField());
                                List<String> custom = (List<String>) customField.get(widget.instance);
                                if (custom == null) {
                                    custom = new ArrayList<>();
                                    // A null custom list is replaced by a new one stored on the
                                    // instance before the entry is added.
                                    customField.set(widget.instance, custom);
                                }
                                custom.add(entry);
                                // A newly added entry starts out selected.
                                selected.add(entry);
                                changed = true;
                            } catch (NoSuchFieldException ignored) {}
                        }
                        // The box is cleared after Enter even when the entry was rejected.
                        newEntry.set("");
                    }
                }

                // One save covers every change made in the popup this frame.
                if (changed) config.save();

                ImGui.endCombo();
            }
        } catch (IllegalAccessException e) {
            ImGui.text("Error: " + widget.field.getName());
        }
    }

    // The field holds a Runnable that runs on click; nothing is saved, and a null action is
    // ignored.
    private void renderButton(WidgetEntry widget, String label, String uid) {
        if (ImGui.button(widget.option.name() + "##btn_" + uid, ImGui.getContentRegionAvailX(), 0)) {
            try {
                var action = (Runnable) widget.field.get(widget.instance);
                if (action != null) action.run();
            } catch (IllegalAccessException ignored) {}
        }
    }

    /**
     * Draws a separator in the current border color at reduced alpha.
     */
    private void drawSubtleSeparator() {
        // Pushed colors write into the style table. Inside the content child, where Border was
        // pushed transparent with the theme on, this gives black at 0.25 alpha.
        var borderColor = ImGui.getStyle().getColor(ImGuiCol.Border);
        pushCol(ImGuiCol.Separator, borderColor.x, borderColor.y, borderColor.z, 0.25f);
        ImGui.separator();
        ImGui.popStyleColor();
    }

    /**
     * returns all widgets from a category that match the current search query
     */
    private List<WidgetEntry> getMatchingWidgets(CategoryEntry category) {
        // Collects top-level widgets first, then subcategory widgets, then group widgets, keeping
        // declaration order within each list; VisibleIf is still applied while searching.
        List<WidgetEntry> matches = new ArrayList<>();
        for (var widget : category.widgets) {
            if (matchesSearch(widget) && isVisible(widget)) matches.add(widget);
        }
        for (var sub : category.subCategories) {
            for (var widget : sub.widgets) {
                if (matchesSearch(widget) && isVisible(widget)) matches.add(widget);
            }
        }
        for (var group : category.groups) {
            for (var widget : group.widgets) {
                if (matchesSearch(widget) && isVisible(widget)) matches.add(widget);
            }
        }
        return matches;
    }

    // ==================== Processing ====================

    private void processConfig() {
        // getFields returns public fields only, inherited ones included; private fields never
        // appear in the UI.
        Class<?> configClass = config.getClass();
        for (var field : configClass.getFields()) {
            var mods = field.getModifiers();
            if (Modifier.isStatic(mods)) continue;
            var fieldType = field.getType();
            // A category is recognized by @Category on the field's declared type, not on the field
            // itself.
            if (fieldType.isAnnotationPresent(Category.class)) {
                Category catAnn = fieldType.getAnnotation(Category.class);
                CategoryEntry category = new CategoryEntry(catAnn.name(), catAnn.description());
                processCategory(field, category);
                categories.add(category);
            }
        }
        //fallback: no @Category found, wrap everything into a "General" category
        if (categories.isEmpty()) {
            // Used only when no category was found: the root's own @ConfigOption fields are
            // gathered under "General".
            CategoryEntry defaultCat = new CategoryEntry("General", "");
            for (var field : configClass.getFields()) {
                if (field.isAnnotationPresent(ConfigOption.class)) {
                    WidgetEntry widget = createWidget(field, config);
                    if (widget != null) defaultCat.widgets.add(widget);
                }
            }
            // If nothing was collected, categories stays empty and render shows the "No config
            // options found." message.
            if (!defaultCat.widgets.isEmpty()) categories.add(defaultCat);
        }
    }

    // Reads the category object once. A null category leaves the entry empty, though it is still
    // listed in the sidebar.
    private void processCategory(Field categoryField, CategoryEntry category) {
        try {
            Object categoryInstance = categoryField.get(config);
            if (categoryInstance == null) return;
            Class<?> catClass = categoryInstance.getClass();
            for (var field : catClass.getFields()) {
                var mods = field.getModifiers();
                if (Modifier.isStatic(mods)) continue;
                var fieldType = field.getType();
                // @SubCategory is checked before @Group, so a type carrying both becomes a
                // subcategory. A plain option is recognized only when the field's type has neither
                // annotation.
                if (fieldType.isAnnotationPresent(SubCategory.class)) {
                    SubCategory subAnn = fieldType.getAnnotation(SubCategory.class);
                    SubCategoryEntry sub = new SubCategoryEntry(subAnn.name(), subAnn.description(), categoryInstance);
                    // Widgets are read from the nested object, which processSubGroup fetches from
                    // the category instance.
                    processSubGroup(field, categoryInstance, sub.widgets);
                    category.subCategories.add(sub);
                } else if (fieldType.isAnnotationPresent(Group.class)) {
                    Group groupAnn = fieldType.getAnnotation(Group.class);
                    GroupEntry group = new GroupEntry(groupAnn.name(), groupAnn.description(), groupAnn.expanded(), categoryInstance);
                    processSubGroup(field, categoryInstance, group.widgets);
                    category.groups.add(group);
                } else if (field.isAnnotationPresent(ConfigOption.class)) {
                    WidgetEntry widget = createWidget(field, categoryInstance);
                    if (widget != null) category.widgets.add(widget);
                }
            }
        } catch (IllegalAccessException ignored) {}
    }

    // Only one level deep: fields of the nested object become widgets only through @ConfigOption,
    // and deeper group types are not expanded.
    private void processSubGroup(Field containerField, Object parent, List<WidgetEntry> widgets) {
        try {
            Object instance = containerField.get(parent);
            if (instance == null) return;
            for (var field : instance.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.isAnnotationPresent(ConfigOption.class)) {
                    WidgetEntry widget = createWidget(field, instance);
                    if (widget != null) widgets.add(widget);
                }
            }
        } catch (IllegalAccessException ignored) {}
    }

    // Explicit annotations take priority in this order: Button, Switch, Slider, ColorPicker,
    // Dropdown, MultiSelect, TextInput. For example, a field with both @Slider and @TextInput
    // becomes a SLIDER.
    private WidgetEntry createWidget(Field field, Object instance) {
        ConfigOption option = field.getAnnotation(ConfigOption.class);
        if (option == null) return null;
        WidgetType type;
        if (field.isAnnotationPresent(Button.class)) type = WidgetType.BUTTON;
        else if (field.isAnnotationPresent(Switch.class)) type = WidgetType.SWITCH;
        else if (field.isAnnotationPresent(Slider.class)) type = WidgetType.SLIDER;
        else if (field.isAnnotationPresent(ColorPicker.class)) type = WidgetType.COLOR_PICKER;
        else if (field.isAnnotationPresent(Dropdown.class)) type = WidgetType.DROPDOWN;
        else if (field.isAnnotationPresent(MultiSelect.class)) type = WidgetType.MULTI_SELECT;
        else if (field.isAnnotationPresent(TextInput.class)) type = WidgetType.TEXT_INPUT;
        else {
            // Type inference covers only primitive int, float and double for sliders. An Integer
            // field with no widget annotation matches nothing below and is skipped.
            var fieldType = field.getType();
            if (fieldType == boolean.class || fieldType == Boolean.class) type = WidgetType.SWITCH;
            else if (fieldType == int.class || fieldType == float.class || fieldType == double.class) type = WidgetType.SLIDER;
            else if (fieldType == String.class) type = WidgetType.TEXT_INPUT;
            else if (fieldType.isEnum()) type = WidgetType.DROPDOWN;
            else if (Runnable.class.isAssignableFrom(fieldType)) type = WidgetType.BUTTON;
            else return null;
        }
        WidgetEntry widget = new WidgetEntry(field, instance, option, type);
        Validate validate = field.getAnnotation(Validate.class);
        if (validate != null) {
            widget.validationMessage = validate.message();
            // The regex is compiled once here. An invalid pattern throws PatternSyntaxException
            // during construction.
            if (!validate.regex().isEmpty()) widget.regexPattern = java.util.regex.Pattern.compile(validate.regex());
            if (!validate.method().isEmpty()) {
                // Looked up by name only, first on the owning instance's class and then on the
                // root config.
                widget.validationMethod = findMethod(validate.method(), instance);
                // A method found only on the root config class is called on the root config.
                widget.validationMethodTarget = widget.validationMethod == null
                        || widget.validationMethod.getDeclaringClass().isInstance(instance) ? instance : config;
            }
        }
        // The owning instance becomes the object whose field the VisibleIf condition is read from.
        VisibleIf visibleIf = field.getAnnotation(VisibleIf.class);
        if (visibleIf != null) {
            widget.visibleIf = visibleIf;
            widget.visibilityTarget = instance;
        }
        return widget;
    }

    // Returns the first public method with a matching name, inherited ones included; parameter
    // types are not checked, so with overloads the pick follows getMethods order.
    private Method findMethod(String name, Object instance) {
        for (var m : instance.getClass().getMethods()) {
            if (m.getName().equals(name)) return m;
        }
        for (var m : config.getClass().getMethods()) {
            if (m.getName().equals(name)) return m;
        }
        return null;
    }

    // ==================== Search ====================

    private boolean matchesSearch(WidgetEntry widget) {
        // An empty query lets every widget match.
        if (searchQuery.isEmpty()) return true;
        // Name, then description, then each search tag is checked for the lowercased query as a
        // substring. For example, "vol" matches "Volume".
        String name = widget.option.name().toLowerCase();
        if (name.contains(searchQuery)) return true;
        String desc = widget.option.description().toLowerCase();
        if (desc.contains(searchQuery)) return true;
        for (var tag : widget.option.searchTags()) {
            if (tag.toLowerCase().contains(searchQuery)) return true;
        }
        return false;
    }

    // ==================== Visibility ====================

    private boolean isVisible(WidgetEntry widget) {
        // Widgets without @VisibleIf are always shown.
        if (widget.visibleIf == null) return true;
        return checkVisibility(widget.visibleIf, widget.visibilityTarget);
    }

    private boolean isVisible(SubCategoryEntry sub) {
        return true; // subcategories are always visible
    }

    private boolean isVisible(GroupEntry group) {
        // anyMatch on an empty list is false, so a group with no widgets is hidden.
        return group.widgets.stream().anyMatch(this::isVisible);
    }

    // If the referenced field is not found, the widget counts as visible.
    private boolean checkVisibility(VisibleIf visibleIf, Object instance) {
        try {
            var targetField = findField(visibleIf.field(), instance);
            if (targetField == null) return true;
            // A field found only on the root config class is read from the root config.
            var value = targetField.get(targetField.getDeclaringClass().isInstance(instance) ? instance : config);
            boolean result;
            // With no expected value, a Boolean field decides by its own value and any other field
            // by being non-null. For example, a Boolean false hides the widget, while an empty
            // String shows it.
            if (visibleIf.value().isEmpty()) {
                result = value instanceof Boolean b ? b : (value != null);
            } else {
                // Compares against String.valueOf, so enums match by toString and a null value
                // matches "null".
                result = visibleIf.value().equals(String.valueOf(value));
            }
            // negate flips the outcome: with negate true, a true condition hides the widget.
            return visibleIf.negate() != result;
        } catch (IllegalAccessException e) {
            // If the field cannot be read, the widget counts as visible.
            return true;
        }
    }

    // Looks on the owning instance first, then on the root config; null means the field exists on
    // neither.
    private Field findField(String name, Object instance) {
        try {
            return instance.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            try { return config.getClass().getField(name); }
            catch (NoSuchFieldException e2) { return null; }
        }
    }

    // ==================== Internal Classes ====================

    private enum WidgetType {
        SWITCH, SLIDER, TEXT_INPUT, DROPDOWN, COLOR_PICKER, MULTI_SELECT, BUTTON
    }

    // field plus instance identify the value slot a widget reads and writes. The fields that are
    // not final are set only by createWidget when the matching annotations are present.
    private static class WidgetEntry {
        final Field field;
        final Object instance;
        final ConfigOption option;
        final WidgetType type;
        VisibleIf visibleIf;
        Object visibilityTarget;
        String validationMessage;
        java.util.regex.Pattern regexPattern;
        Method validationMethod;
        Object validationMethodTarget;

        WidgetEntry(Field field, Object instance, ConfigOption option, WidgetType type) {
            this.field = field;
            this.instance = instance;
            this.option = option;
            this.type = type;
        }

        /** Returns true if validation passes */
        boolean isValid() {
            try {
                var value = field.get(instance);
                String strValue = value != null ? value.toString() : "";
                //check regex
                if (regexPattern != null) {
                    if (!regexPattern.matcher(strValue).matches()) return false;
                }
                //check method
                if (validationMethod != null) {
                    // The raw field value is passed as the single argument. A result that is not a
                    // Boolean counts as passing.
                    var result = validationMethod.invoke(validationMethodTarget, value);
                    if (result instanceof Boolean b && !b) return false;
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    // renderCategory draws the three lists in this order: widgets, subCategories, groups.
    private static class CategoryEntry {
        final String name;
        final String description;
        final List<WidgetEntry> widgets = new ArrayList<>();
        final List<SubCategoryEntry> subCategories = new ArrayList<>();
        final List<GroupEntry> groups = new ArrayList<>();

        CategoryEntry(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    private static class SubCategoryEntry {
        final String name;
        final String description;
        final Object parentInstance;
        final List<WidgetEntry> widgets = new ArrayList<>();

        SubCategoryEntry(String name, String description, Object parentInstance) {
            this.name = name;
            this.description = description;
            this.parentInstance = parentInstance;
        }
    }

    // expanded only decides whether the header starts open; ImGui tracks its state afterwards.
    private static class GroupEntry {
        final String name;
        final String description;
        final boolean expanded;
        final Object parentInstance;
        final List<WidgetEntry> widgets = new ArrayList<>();

        GroupEntry(String name, String description, boolean expanded, Object parentInstance) {
            this.name = name;
            this.description = description;
            this.expanded = expanded;
            this.parentInstance = parentInstance;
        }
    }
}
