// Stand-in for the colour picker library, written for this app: no registry serves it.
package colorpicker;

public final class ColorPickerDialog {

    public enum ColorPickerStyle {
        FLOWER
    }

    private ColorPickerDialog() {
    }
}
