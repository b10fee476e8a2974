package com.norvinor.zhushou.data.entity;

/**
 * Rights a moderator holds in a board, by the code the server gives.
 */
public enum ModeratorAuthorityType {
    AUTHORITY_POST_FORBIDDEN(1);

    private final int code;

    ModeratorAuthorityType(int code) {
        this.code = code;
    }

    /**
     * null for a code no right has.
     */
    public static ModeratorAuthorityType getValue(int code) {
        for (ModeratorAuthorityType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
