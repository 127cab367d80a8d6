// Stand-in for Minecraft 1.21.10's net.minecraft.world.InteractionResult: only the members this mod calls.
package net.minecraft.world;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Fail {
    Success SUCCESS = new Success();
    Fail FAIL = new Fail();

    record Success() implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }
}
