/*
 * Appends an optional query string, driven by the two flags, to an Audio's url; build returns null
 * when that url is null.
 */
package com.torberel.news360app.model.builder

import com.torberel.news360app.model.entity.audio.Audio

class AudioStreamBuilder(val audio: Audio) {

    var includeSummary = false
    var includeText = false


    //region Build

    fun build(): String? {
        return audio.url?.let { it + buildParameters() }
    }

    private fun buildParameters(): String {
        val params = mutableListOf<String>()
        if (includeSummary) params.add("include_summary=true")
        if (includeText) params.add("include_text=true")
        // Both flags yield "?include_summary=true&include_text=true"; neither yields an empty
        // suffix.
        return if (params.size > 0) "?" + params.joinToString("&") else ""
    }

    //endregion

}
