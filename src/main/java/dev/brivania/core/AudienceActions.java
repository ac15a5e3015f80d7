/*
 * Holds the fixed string identifiers for creating and deleting audience groups and for adding or
 * removing group members; the class only declares constants.
 */
package dev.brivania.core;

/** Stable audience-group action identifiers. */
public final class AudienceActions {
    public static final String GROUP_CREATE = "group_create";
    public static final String GROUP_DELETE = "group_delete";
    public static final String GROUP_ADD = "group_add";
    public static final String GROUP_REMOVE = "group_remove";

    private AudienceActions() {
    }
}
