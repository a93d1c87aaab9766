// Stand-in for com.mojang.authlib.GameProfile (com.mojang.authlib); just enough for the mod to compile and run here.
package com.mojang.authlib;

public record GameProfile(String name) {
}
