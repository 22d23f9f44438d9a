/*
 * Declares no members of its own; it only extends Screen.
 */
package com.torberel.news360app.controller.settings.theme

import com.torberel.news360app.controller.Screen

interface SettingsScreen : Screen
