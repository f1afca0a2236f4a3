/*
 * A two-value account status: either blocked or active.
 */
package com.lanrarix.willing.Data.Models.Enums;

public enum StatusUser {
    BLOCKED, ACTIVE
}
