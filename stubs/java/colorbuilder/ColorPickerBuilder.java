// Stand-in for the colour picker library, written for this app: no registry serves it.
package colorbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import colorpicker.ColorPickerDialog;
import colorpicker.OnColorChangedListener;

// build() gives an android.app.AlertDialog whose view (the one passed to setView) is the swatch
// row: a horizontal LinearLayout with `density` square swatch Views.
// Child i of the swatch row is colour i = Color.HSVToColor({360f * i / density, 1, 1}).
// Clicking a swatch picks its colour and calls the colour-changed
// listener. OK calls the positive listener with the picked colour (the initial colour if none was
// picked) and {picked}; Cancel calls the negative listener with (dialog, which).
public final class ColorPickerBuilder {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private OnColorChangedListener colorChangedListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    // Every style draws the same row of swatches.
    public ColorPickerBuilder setStyle(ColorPickerDialog.ColorPickerStyle style) {
        return this;
    }

    // The number of swatches (at least 1).
    public ColorPickerBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPickerBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final int[] picked = {initialColor};
        final float scale = context.getResources().getDisplayMetrics().density;
        final int gap = Math.round(2 * scale);

        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(8 * gap, 8 * gap, 8 * gap, 8 * gap);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new SquareView(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                picked[0] = color;
                if (colorChangedListener != null) {
                    colorChangedListener.onColorChanged(color);
                }
            });
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(gap, gap, gap, gap);
            row.addView(swatch, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(row);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, picked[0], new Integer[]{picked[0]});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    // A swatch as tall as it is wide.
    private static final class SquareView extends View {

        SquareView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
