package de.fendeza.android.daysleft;

/**
 * The one shared font helper of the middle and wide widgets.
 */
public class CustomFontApply {
    private static final CustomFontApply INSTANCE = new CustomFontApply();

    private CustomFontApply() {
    }

    public static CustomFontApply getInstance() {
        return INSTANCE;
    }
}
