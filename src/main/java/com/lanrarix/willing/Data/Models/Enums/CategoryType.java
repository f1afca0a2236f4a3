/*
 * Categories that a help request can be filed under, ranging from emergencies to general help.
 */
package com.lanrarix.willing.Data.Models.Enums;

public enum CategoryType {
    EMERGENCY, MEDICAL, RIDE_DELIVER, ROAD_ASSIST, ITEM_NEEDED, GIVE_AWAY_ITEM, LOST_AND_FOUND, SOCIAL, GENERAL
}
