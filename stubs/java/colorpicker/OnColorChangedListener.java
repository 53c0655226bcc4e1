// Stand-in for the colour picker library, written for this app: no registry serves it.
package colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int color);
}
