// Stand-in for com.mojang.brigadier.tree.LiteralCommandNode (com.mojang.brigadier.tree); just enough for the mod to compile and run here.
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> {
}
