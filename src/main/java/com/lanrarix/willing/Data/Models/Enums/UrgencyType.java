/*
 * Urgency levels declared in rising severity, so ordinal order follows severity.
 */
package com.lanrarix.willing.Data.Models.Enums;

public enum UrgencyType {
    NOT_URGENT, MODERATE, SERIOUS, CRITICAL, LIFE_THREATENING
}
