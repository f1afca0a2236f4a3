/*
 * A two-value status: either open or closed.
 */
package com.lanrarix.willing.Data.Models.Enums;

public enum StatusRequest {
    OPEN, CLOSE
}
