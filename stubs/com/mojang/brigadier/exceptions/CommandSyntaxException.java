// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (com.mojang.brigadier.exceptions); just enough for the mod to compile and run here.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
