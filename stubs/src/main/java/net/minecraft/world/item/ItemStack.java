// Stand-in for Minecraft's ItemStack (not the real class): an item, a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** {"id", "count", "components": {"minecraft:custom_name": ..., ...}}. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Every component set on the stack, in the order they were set. */
    @SuppressWarnings("unchecked")
    public DataComponentMap getComponents() {
        // Holds only components set on this stack; the game's map also includes the item's default
        // components.
        List<TypedDataComponent<?>> list = new ArrayList<>();
        components.forEach((type, value) -> list.add(new TypedDataComponent<>((DataComponentType<Object>) type, value)));
        return list::iterator;
    }

    /** The custom name, else the item's name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static JsonElement write(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack");
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        json.addProperty("count", stack.count);
        JsonObject components = new JsonObject();
        stack.components.forEach((type, value) -> components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                ((Codec<Object>) type.codec()).write(value)));
        if (!components.isEmpty()) json.add("components", components);
        return json;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(JsonElement json) {
        JsonObject obj = json.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(obj.get("id").getAsString()));
        if (item == null) throw new IllegalArgumentException("Unknown item " + obj.get("id"));
        // The count is not range-checked here, so 0 or 120 is accepted (0 gives an empty stack);
        // the game's codec allows only 1 to 99.
        ItemStack stack = new ItemStack(item, obj.has("count") ? obj.get("count").getAsInt() : 1);
        if (obj.has("components")) {
            for (var e : obj.getAsJsonObject("components").entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                if (type == null) throw new IllegalArgumentException("Unknown component " + e.getKey());
                stack.set(type, type.codec().read(e.getValue()));
            }
        }
        return stack;
    }
}
