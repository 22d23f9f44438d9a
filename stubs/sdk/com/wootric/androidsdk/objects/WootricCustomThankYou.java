/*
 * Stand-in for Wootric's custom thank-you screen settings (see Wootric).
 */
package com.wootric.androidsdk.objects;

public class WootricCustomThankYou {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
