/*
 * Stateless checks on a viewer and owner UUID: ownership needs both to be non-null and equal,
 * visibility then depends on privacy and an optional group gate, and shared media goes only to
 * non-owners who can see the display.
 */
package dev.brivania.core;

import java.util.UUID;

/**
 * Defines who can own, view, control, or receive shared state for a display.
 * A display with a null owner is visible to everyone.
 */
public final class ScreenAccessPolicy {
    private ScreenAccessPolicy() {}

    public static boolean owns(UUID viewer, UUID owner) {
        return viewer != null && owner != null && owner.equals(viewer);
    }

    public static boolean canSee(UUID viewer, UUID owner, boolean isPrivate) {
        return canSee(viewer, owner, isPrivate, false, false);
    }

    public static boolean canSee(UUID viewer, UUID owner, boolean isPrivate, boolean groupRestricted, boolean inGroup) {
        // Ownership is tested before the private flag so an owner still sees a private display.
        if (owner == null) return true;
        if (owns(viewer, owner)) return true;
        if (isPrivate) return false;
        return !groupRestricted || inGroup;
    }

    public static boolean canControl(UUID viewer, UUID owner) {
        return owner == null || owns(viewer, owner);
    }

    public static boolean shouldReceiveSharedMedia(UUID viewer, UUID owner, boolean isPrivate) {
        return shouldReceiveSharedMedia(viewer, owner, isPrivate, false, false);
    }

    public static boolean shouldReceiveSharedMedia(UUID viewer, UUID owner, boolean isPrivate, boolean groupRestricted, boolean inGroup) {
        // A null owner yields false even though canSee lets everyone see it, and the owner never
        // receives its own shared media.
        return owner != null && viewer != null && !owner.equals(viewer)
                && canSee(viewer, owner, isPrivate, groupRestricted, inGroup);
    }
}
