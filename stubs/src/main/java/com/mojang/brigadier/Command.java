// Stand-in for Mojang's brigadier Command (not the real library): what a literal runs; returns the result count.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    int run(CommandContext<S> context);
}
