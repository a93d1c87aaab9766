/*
 * Maps sign action ids to names: 0 break, 1 place, 2 edit, and any other id, negatives included,
 * to "unknown".
 */
package net.coreprotect.api;

public final class SignAction {

    private SignAction() {
    }

    public static String actionString(int id) {
        return switch (id) {
            case 0 -> "break";
            case 1 -> "place";
            case 2 -> "edit";
            default -> "unknown";
        };
    }

}
