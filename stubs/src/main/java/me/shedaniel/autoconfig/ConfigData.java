// Stand-in for cloth-config's me.shedaniel.autoconfig.ConfigData: marks a config class AutoConfig can hold.
package me.shedaniel.autoconfig;

/**
 * No validatePostLoad here, unlike cloth-config.
 */
public interface ConfigData {
}
