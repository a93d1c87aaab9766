// Stand-in for com.mojang.brigadier.suggestion.Suggestions (com.mojang.brigadier.suggestion); just enough for the mod to compile and run here.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
