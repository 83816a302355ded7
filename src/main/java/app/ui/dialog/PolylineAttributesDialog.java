/*
 * Shows an edit dialog for a polyline's colour and stroke width. It has four ARGB seek bars, each
 * paired with a number field, plus a hex field, a colour preview, and a width seek bar paired with
 * a width field. Initial values come from the arguments bundle that newInstance writes. Three text
 * watchers and two seek bar listeners keep each pair in step. Whichever one writes into other
 * fields first detaches those fields' watcher, calls setText, then reattaches it, so an edit does
 * not bounce back and rewrite the field being typed in. Focus listeners rewrite fields from the
 * seek bars, and OK is handled by PolylineAttributesConfirmClickListener.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.at.prironor.R;
import com.at.msa.utils.MsaUtils;

public class PolylineAttributesDialog extends DialogFragment {

    /**
     * Passed as the builder's theme override; zero leaves the theme to be resolved from the
     * activity.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * All view references are assigned in onCreateDialog and stay null before it, so
     * updateColorFromSliders and the focus listeners may only run once the dialog has been
     * created.
     */
    public View colorPreview;
    public EditText hexEditText;
    public SeekBar alphaSeekBar;
    public EditText alphaEditText;
    public SeekBar redSeekBar;
    public EditText redEditText;
    public SeekBar greenSeekBar;
    public EditText greenEditText;
    public SeekBar blueSeekBar;
    public EditText blueEditText;
    public SeekBar widthSeekBar;
    public EditText widthEditText;
    /**
     * The watchers are kept as fields so that other watchers, listeners and updateColorFromSliders
     * can detach and reattach them around programmatic setText calls.
     */
    public TextWatcher widthTextWatcher;
    public TextWatcher hexTextWatcher;
    public TextWatcher rgbTextWatcher;

    /**
     * Stores colour and width in the arguments bundle so onCreateDialog can read them back,
     * including after the fragment is recreated; width is expected in 1..50 to match the width
     * seek bar's progress range.
     */
    public static PolylineAttributesDialog newInstance(int color, int width) {
        final PolylineAttributesDialog dialog = new PolylineAttributesDialog();

        final Bundle args = new Bundle(2);
        args.putInt("EXTRA_COLOR", color);
        args.putInt("EXTRA_WIDTH", width);
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A missing key reads as 0, giving a fully transparent colour and a width of 0.
        final int color = requireArguments().getInt("EXTRA_COLOR");
        final int width = requireArguments().getInt("EXTRA_WIDTH");

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), DEFAULT_VALUE);
        // The layout is inflated into a fresh LinearLayout that becomes the dialog's content, and
        // every findViewById below searches that container.
        final LinearLayout linearLayout = new LinearLayout(getActivity());
        getActivity().getLayoutInflater()
                .inflate(R.layout.ui_dialog_polyline_attributes_edition, linearLayout);
        builder.setView(linearLayout);


        builder.setTitle(R.string.main_activity_polyline_attributes_edition_dialog_title);
        // Only the positive button gets a handler; the null negative listener leaves the button to
        // just close the dialog.
        builder.setPositiveButton(R.string.common_ok, new PolylineAttributesConfirmClickListener(this));
        builder.setNegativeButton(R.string.common_cancel, null);

        colorPreview = linearLayout.findViewById(R.id.view_color_preview);
        hexEditText = linearLayout.findViewById(R.id.edittext_hexadecimal_color);

        alphaSeekBar = linearLayout.findViewById(R.id.seekbar_alpha);
        alphaEditText = linearLayout.findViewById(R.id.edittext_alpha);
        redSeekBar = linearLayout.findViewById(R.id.seekbar_red);
        redEditText = linearLayout.findViewById(R.id.edittext_red);
        greenSeekBar = linearLayout.findViewById(R.id.seekbar_green);
        greenEditText = linearLayout.findViewById(R.id.edittext_green);
        blueSeekBar = linearLayout.findViewById(R.id.seekbar_blue);
        blueEditText = linearLayout.findViewById(R.id.edittext_blue);
        widthSeekBar = linearLayout.findViewById(R.id.seekbar_width);
        widthEditText = linearLayout.findViewById(R.id.edittext_width);

        // maximum values for the seekbar progress
        alphaSeekBar.setMax(255);
        redSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        blueSeekBar.setMax(255);
        // Width progress runs 0..49 and is shown as progress plus one, so widths 1..50 can be
        // picked.
        widthSeekBar.setMax(49);

        // These initial writes happen before any watcher or seek bar listener is attached, so they
        // trigger no cross-updates.
        colorPreview.setBackgroundColor(color);

        hexEditText.setText(new StringBuilder("#").append(MsaUtils.colorToHex(color)).toString());

        // Each call extracts one 8-bit channel; for 0x80FF0000 the bars get alpha 128, red 255,
        // green 0, blue 0.
        alphaSeekBar.setProgress(Color.alpha(color));
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));

        alphaEditText.setText(String.valueOf(Color.alpha(color)));
        redEditText.setText(String.valueOf(Color.red(color)));
        greenEditText.setText(String.valueOf(Color.green(color)));
        blueEditText.setText(String.valueOf(Color.blue(color)));

        // sync width
        widthSeekBar.setProgress(width - 1); // seek bar for the width has values from 1 to 50
        // The text shows the real width while the bar holds width minus one, e.g. width 5 gives
        // progress 4.
        widthEditText.setText(String.valueOf(width));

        // update the color preview and the edittexts when the hex value is changed
        hexTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Color.parseColor takes #RRGGBB or #AARRGGBB; partial input such as "#12" throws,
                // is caught, and leaves every other control unchanged, so typing a value character
                // by character is harmless.
                try {
                    final int colorFromHex = Color.parseColor(editable.toString());

                    // These setProgress calls reach the seek bar listener with fromUser false, so
                    // they do not call updateColorFromSliders back.
                    alphaSeekBar.setProgress(Color.alpha(colorFromHex));
                    redSeekBar.setProgress(Color.red(colorFromHex));
                    greenSeekBar.setProgress(Color.green(colorFromHex));
                    blueSeekBar.setProgress(Color.blue(colorFromHex));
                    colorPreview.setBackgroundColor(colorFromHex);

                    // The channel watcher is detached because it would otherwise rewrite the hex
                    // field while the user is still typing in it.
                    alphaEditText.removeTextChangedListener(rgbTextWatcher);
                    redEditText.removeTextChangedListener(rgbTextWatcher);
                    greenEditText.removeTextChangedListener(rgbTextWatcher);
                    blueEditText.removeTextChangedListener(rgbTextWatcher);

                    alphaEditText.setText(String.valueOf(alphaSeekBar.getProgress()));
                    redEditText.setText(String.valueOf(redSeekBar.getProgress()));
                    greenEditText.setText(String.valueOf(greenSeekBar.getProgress()));
                    blueEditText.setText(String.valueOf(blueSeekBar.getProgress()));

                    alphaEditText.addTextChangedListener(rgbTextWatcher);
                    redEditText.addTextChangedListener(rgbTextWatcher);
                    greenEditText.addTextChangedListener(rgbTextWatcher);
                    blueEditText.addTextChangedListener(rgbTextWatcher);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        hexEditText.addTextChangedListener(hexTextWatcher);
        hexEditText.setOnFocusChangeListener(new StrokeColorFocusListener(this));

        // update the color preview and the edittexts when any of the seekbars is dragged
        final SeekBar.OnSeekBarChangeListener seekBarChangeListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int i,
                            final boolean fromUser) {
                        // Only drags by the user rebuild the fields; programmatic setProgress from
                        // the watchers passes false here, which prevents loops.
                        if (fromUser) {
                            updateColorFromSliders();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {

                    }
                };
        alphaSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        redSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // update the color preview and the other edittexts when the alpha, red, green or blue values are changed
        rgbTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // All four fields are read, not only the edited one; blank fields count as 0 and
                // each value is clamped to 0..255, so "300" becomes 255.
                int alpha;
                int red;
                int green;
                int blue;
                try {
                    alpha = Integer.parseInt(
                            alphaEditText.getText().toString().isEmpty() ? "0" : alphaEditText.getText()
                                    .toString());
                    red = Integer.parseInt(
                            redEditText.getText().toString().isEmpty() ? "0" : redEditText.getText()
                                    .toString());
                    green = Integer.parseInt(
                            greenEditText.getText().toString().isEmpty() ? "0" : greenEditText.getText()
                                    .toString());
                    blue = Integer.parseInt(
                            blueEditText.getText().toString().isEmpty() ? "0" : blueEditText.getText()
                                    .toString());

                    alpha = alpha < 0 ? 0 : alpha;
                    red = red < 0 ? 0 : red;
                    green = green < 0 ? 0 : green;
                    blue = blue < 0 ? 0 : blue;

                    alpha = alpha > 255 ? 255 : alpha;
                    red = red > 255 ? 255 : red;
                    green = green > 255 ? 255 : green;
                    blue = blue > 255 ? 255 : blue;

                    alphaSeekBar.setProgress(alpha);
                    redSeekBar.setProgress(red);
                    greenSeekBar.setProgress(green);
                    blueSeekBar.setProgress(blue);
                } catch (final NumberFormatException e) {
                    alpha = alphaSeekBar.getProgress();
                    red = redSeekBar.getProgress();
                    green = greenSeekBar.getProgress();
                    blue = blueSeekBar.getProgress();
                }

                // Packs the channels into one int; alpha 255, red 0, green 128, blue 255 gives
                // 0xFF0080FF.
                final int colorFromRGB = Color.argb(alpha, red, green, blue);

                colorPreview.setBackgroundColor(colorFromRGB);

                // The hex watcher is detached so this rewrite does not parse the hex back into the
                // channel fields being typed in.
                hexEditText.removeTextChangedListener(hexTextWatcher);
                hexEditText.setText(new StringBuilder("#").append(MsaUtils.colorToHex(colorFromRGB)).toString());
                hexEditText.addTextChangedListener(hexTextWatcher);
            }
        };
        alphaEditText.addTextChangedListener(rgbTextWatcher);
        redEditText.addTextChangedListener(rgbTextWatcher);
        greenEditText.addTextChangedListener(rgbTextWatcher);
        blueEditText.addTextChangedListener(rgbTextWatcher);
        // On focus change each channel field is refilled from the seek bars, so a clamped entry
        // such as "300" is redisplayed as the 255 actually applied.
        alphaEditText.setOnFocusChangeListener(new ColorFocusListener(this));
        redEditText.setOnFocusChangeListener(new ColorFocusListener(this));
        greenEditText.setOnFocusChangeListener(new ColorFocusListener(this));
        blueEditText.setOnFocusChangeListener(new ColorFocusListener(this));

        // update the width seek bar when the width edittext is changed, and the edittext when the seek bar is dragged
        widthTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                    final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // An empty field counts as width 1, which is progress 0; non-numeric text leaves
                // the bar where it is. Values outside 1..50 are not clamped here.
                try {
                    final int width = Integer.parseInt(
                            widthEditText.getText().toString().isEmpty() ? "1" : widthEditText.getText()
                                    .toString());

                    widthSeekBar.setProgress(width - 1);
                } catch (final NumberFormatException e) {
                    // do nothing
                }
            }
        };
        final SeekBar.OnSeekBarChangeListener widthSeekBarChangeListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int i,
                            final boolean fromUser) {
                        if (fromUser) {
                            // The width watcher is detached so writing the text does not set the
                            // progress again; progress 9 is written as "10".
                            widthEditText.removeTextChangedListener(widthTextWatcher);

                            widthEditText.setText(String.valueOf(i + 1));

                            widthEditText.addTextChangedListener(widthTextWatcher);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {

                    }
                };
        // The focus listener resets the text from the seek bar, replacing blank or invalid entries
        // with the width actually held.
        widthEditText.setOnFocusChangeListener(new WidthFocusListener(this));
        widthEditText.addTextChangedListener(widthTextWatcher);
        widthSeekBar.setOnSeekBarChangeListener(widthSeekBarChangeListener);

        return builder.create();
    }

    /**
     * Treats the four seek bars as the source of truth. It rewrites the channel fields with their
     * watcher detached, then the preview, then the hex field with its watcher detached. It is
     * called on user drags and by ColorFocusListener.
     */
    public final void updateColorFromSliders() {
        final int alpha = alphaSeekBar.getProgress();
        final int red = redSeekBar.getProgress();
        final int green = greenSeekBar.getProgress();
        final int blue = blueSeekBar.getProgress();

        final int colorFromSliders = Color.argb(alpha, red, green, blue);

        alphaEditText.removeTextChangedListener(rgbTextWatcher);
        redEditText.removeTextChangedListener(rgbTextWatcher);
        greenEditText.removeTextChangedListener(rgbTextWatcher);
        blueEditText.removeTextChangedListener(rgbTextWatcher);

        alphaEditText.setText(String.valueOf(alpha));
        redEditText.setText(String.valueOf(red));
        greenEditText.setText(String.valueOf(green));
        blueEditText.setText(String.valueOf(blue));

        alphaEditText.addTextChangedListener(rgbTextWatcher);
        redEditText.addTextChangedListener(rgbTextWatcher);
        greenEditText.addTextChangedListener(rgbTextWatcher);
        blueEditText.addTextChangedListener(rgbTextWatcher);

        colorPreview.setBackgroundColor(colorFromSliders);

        hexEditText.removeTextChangedListener(hexTextWatcher);
        // Produces the same "#"-prefixed text as the StringBuilder form used elsewhere in this
        // class.
        hexEditText.setText(String.format("#%s", MsaUtils.colorToHex(colorFromSliders)));
        hexEditText.addTextChangedListener(hexTextWatcher);
    }
}
