// Stand-in for FML's net.neoforged.fml.IExtensionPoint: marks what a mod can register on its ModContainer.
package net.neoforged.fml;

public interface IExtensionPoint {
}
