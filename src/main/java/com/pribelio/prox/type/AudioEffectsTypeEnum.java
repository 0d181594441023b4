/*
 * Five audio effect categories; the enum is serializable.
 */
package com.pribelio.prox.type;

import java.io.Serializable;

public enum AudioEffectsTypeEnum implements Serializable {
    VARIETY,
    TRANSITIONS,
    ANIMAL,
    GAME,
    FART
}
