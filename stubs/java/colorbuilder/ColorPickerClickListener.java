// Stand-in for the colour picker library, written for this app: no registry serves it.
package colorbuilder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
