/*
 * Enumerates six color schemes, each named as a light or dark variant.
 */
package com.torberel.news360app.settings;

public enum ColorScheme
{
    LightWhite,
    DarkBlue,
    LightSepia,
    LightBlue,
    DarkGray,
    DarkBlack
}
