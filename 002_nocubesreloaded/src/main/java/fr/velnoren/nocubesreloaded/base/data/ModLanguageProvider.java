/*
 * Generates client language files for the nocubesreloadedbase namespace during data generation.
 * The MOD-bus handler registers a French (fr_fr) and an English (en_us) LanguageProvider, and each
 * fills the same three keys: a smoothing-toggle key name and two messages with a %s placeholder.
 */
package fr.velnoren.nocubesreloaded.base.data;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;

@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModLanguageProvider
{
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event)
    {
        DataGenerator gen = event.getGenerator();

        // Both providers are added only when the event includes client data; the cast picks the
        // addProvider overload that takes a factory receiving the PackOutput.
        gen.addProvider(event.includeClient(), (DataProvider.Factory<French>) French::new);
        gen.addProvider(event.includeClient(), (DataProvider.Factory<English>) English::new);
    }

    public static class French extends LanguageProvider
    {
        public French(PackOutput output)
        {
            super(output, "nocubesreloadedbase", "fr_fr");
        }

        @Override
        protected void addTranslations()
        {
            // The same three keys are defined in the English provider below; %s in the two
            // messages is a format placeholder filled when the message is shown.
            add("nocubesreloadedbase.key.toggle_smoothing", "NCR: Activer/désactiver le lissage");
            add("nocubesreloadedbase.toggle_smoothing.block_added", "%s a été ajouté");
            add("nocubesreloadedbase.toggle_smoothing.block_removed", "%s a été  enlevé");
        }

        @Override
        public String getName()
        {
            return "nocubesreloadedbase:" + super.getName();
        }
    }

    public static class English extends LanguageProvider
    {
        public English(PackOutput output)
        {
            super(output, "nocubesreloadedbase", "en_us");
        }

        @Override
        protected void addTranslations()
        {
            add("nocubesreloadedbase.key.toggle_smoothing", "NCR: Toggle Block Smoothing");
            add("nocubesreloadedbase.toggle_smoothing.block_added", "%s has been added");
            add("nocubesreloadedbase.toggle_smoothing.block_removed", "%s has been removed");
        }

        @Override
        public String getName()
        {
            return "nocubesreloadedbase:" + super.getName();
        }
    }
}
