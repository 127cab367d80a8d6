package fr.velnoren.nocubesreloaded.common.utils;

import net.minecraft.resources.ResourceLocation;

/**
 * A registered value with the id it was registered under.
 */
public record IdValue<T>(ResourceLocation id, T value)
{}
