package com.ss.camera;

/**
 * Labels shown for the camera's setting values (flash, white balance, scene, ISO).
 */
public class CameraLabels {

    public static String getFlashLabel(String value) {
        // value must not be null here: a switch on null throws a NullPointerException.
        switch (value) {
            case "flash_off":
                return "Flash Off";
            case "flash_auto":
                return "Flash Auto";
            case "flash_on":
                return "Flash On";
            case "flash_torch":
                return "Torch";
            case "flash_red_eye":
                return "Red Eye";
            default:
                return getLabel(value);
        }
    }

    /**
     * The value with its words capitalised: "auto" gives "Auto", "cloudy-daylight" gives
     * "Cloudy Daylight", "ISO800" stays "ISO800".
     */
    public static String getLabel(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder label = new StringBuilder();
        // Underscores and hyphens split words, empty words from runs are skipped ("a__b" gives "A
        // B"), and only the first letter changes.
        for (String word : value.replace('_', ' ').replace('-', ' ').split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }
}
