/*
 * Looks up a no-argument String accessor on GameProfile once at class load, trying "name" before
 * "getName". name() then invokes the cached Method, so if neither fits, every call returns null.
 */
package net.coreprotect.util;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;

/**
 * Reads a {@link GameProfile}'s name through whichever accessor the loaded API provides.
 */
public final class GameProfiles {

    private static final Method PROFILE_NAME_METHOD = resolveNameMethod();

    private GameProfiles() {
    }

    public static String name(GameProfile profile) {
        // Null, non-String and blank values, as well as any reflection or runtime failure, all
        // collapse to null, so callers only need to test for null.
        if (profile == null || PROFILE_NAME_METHOD == null) {
            return null;
        }

        try {
            Object value = PROFILE_NAME_METHOD.invoke(profile);
            if (!(value instanceof String) || ((String) value).isBlank()) {
                return null;
            }
            return (String) value;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Method resolveNameMethod() {
        for (String methodName : new String[] { "name", "getName" }) {
            try {
                Method method = GameProfile.class.getMethod(methodName);
                // getMethod finds only public methods. A candidate with a non-String return type
                // is skipped in favour of the next name.
                if (method.getReturnType() != String.class || method.getParameterCount() != 0) {
                    continue;
                }
                return method;
            } catch (NoSuchMethodException ignored) {
                // Try the next candidate accessor.
            }
        }
        return null;
    }
}
