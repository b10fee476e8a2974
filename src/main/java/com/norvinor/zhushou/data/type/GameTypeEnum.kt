package com.norvinor.zhushou.data.type

/** The kind of game an app is, from its gameClassType. */
enum class GameTypeEnum(val value: Int) {
    GAME_TYPE_APP(0), GAME_TYPE_H5(1);

    companion object {
        /** The type for a gameClassType; an unknown value is an ordinary app. */
        fun fromValue(value: Int): GameTypeEnum = values().firstOrNull { it.value == value } ?: GAME_TYPE_APP
    }
}
