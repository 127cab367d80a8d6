// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.state.properties.Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Equality here is identity. The game compares the name and the value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Class<T> getValueClass() {
        return this.clazz;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return "property " + this.name;
    }
}
