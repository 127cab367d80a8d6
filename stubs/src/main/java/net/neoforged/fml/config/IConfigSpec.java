// Stand-in for FML's net.neoforged.fml.config.IConfigSpec: only the members the config loading uses.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;

import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    /** Whether every value of the spec is present and valid in the config. */
    boolean isCorrect(UnmodifiableCommentedConfig config);

    /** Puts the default in place of every missing or invalid value, and sets the comments. */
    void correct(CommentedConfig config);

    /** Hands the spec the loaded config its values read and write. */
    void acceptConfig(@Nullable ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        /** Writes the config to its file. */
        void save();
    }
}
