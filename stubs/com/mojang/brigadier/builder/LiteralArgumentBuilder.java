// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder (com.mojang.brigadier.builder); just enough for the mod to compile and run here.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends com.mojang.brigadier.builder.ArgumentBuilder<S, com.mojang.brigadier.builder.LiteralArgumentBuilder<S>> {
}
