/*
 * Builds a dialog for editing a polygon's fill color, stroke color and stroke width, starting from
 * three ints read from the fragment arguments. Each color has a hex field, four channel seek bars
 * and four channel text fields, and a change in any one of them is copied to the others and to a
 * preview view. Text watchers and seek bar listeners created in onCreateDialog and held in fields
 * do that copying. Before a handler writes text into a field that has its own watcher, it detaches
 * that watcher and reattaches it afterwards, so one edit never sets off a chain of rewrites. Seek
 * bar listeners act only on user moves, so programmatic setProgress calls stay silent. The stroke
 * width has a text field and a seek bar kept in sync the same way, and the OK button is handed to
 * a ColorPickerListener built with this dialog.
 */
package app.ui.dialog;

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

/**
 * A dialog that allows the user to edit the fill color, the stroke color and the stroke width of a
 * polygon.
 *
 * Each color can be edited as a hexadecimal color code, with one seek bar per channel (alpha, red,
 * green, blue), or by typing each channel value as an integer from 0 to 255. All these fields are
 * kept in sync with each other and with a color preview.
 */
public class PolygonAttributesDialog extends DialogFragment {


    /* Dialog constants */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Fill channel seek bars, each set to the range 0 to 255 in onCreateDialog; their progress is
     * the value the hex field and channel texts are rebuilt from. Like every view field here, it
     * stays null until onCreateDialog runs.
     */
    public SeekBar alphaSeekBar;
    public SeekBar redSeekBar;
    public SeekBar greenSeekBar;
    public SeekBar blueSeekBar;
    public EditText alphaEditText;
    public EditText redEditText;
    public EditText greenEditText;
    public EditText blueEditText;
    public View colorPreview;
    /**
     * Holds the fill color as "#" followed by the text from MsaUtils.colorToHex; typed text is
     * parsed with Color.parseColor by hexWatcher.
     */
    public EditText hexEditText;
    /**
     * Watches hexEditText; detached whenever the code itself rewrites the hex text, so that
     * rewrite is not parsed back into the channels.
     */
    public TextWatcher hexWatcher;
    /**
     * Shared by all four fill channel text fields; detached during programmatic writes to those
     * fields so they do not rewrite the hex field.
     */
    public TextWatcher channelWatcher;

    /**
     * Stroke width as typed; it may hold a value above the seek bar's maximum of 50, since only
     * the seek bar clamps.
     */
    public EditText strokeWidthEditText;
    /**
     * Watches strokeWidthEditText and pushes the number to the seek bar; detached while the seek
     * bar listener writes the text.
     */
    public TextWatcher strokeWidthWatcher;
    public SeekBar strokeWidthSeekBar;

    /**
     * The stroke channel views mirror the fill ones above and are wired to their own watchers, so
     * edits to one color never touch the other.
     */
    public SeekBar strokeAlphaSeekBar;
    public SeekBar strokeRedSeekBar;
    public SeekBar strokeGreenSeekBar;
    public SeekBar strokeBlueSeekBar;
    public EditText strokeAlphaEditText;
    public EditText strokeRedEditText;
    public EditText strokeGreenEditText;
    public EditText strokeBlueEditText;
    public View strokeColorPreview;
    public EditText strokeHexEditText;
    public TextWatcher strokeHexWatcher;
    public TextWatcher strokeChannelWatcher;



    /**
     * Reads the starting values, inflates the layout, fills every view before any listener is
     * attached, then creates and attaches the watchers and listeners and returns the built dialog.
     * Each call replaces the watcher and view fields with new objects.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so the caller must supply a Bundle.
        Bundle arguments = requireArguments();

        // Bundle.getInt returns 0 for a missing key, so an absent fill or stroke color starts as
        // fully transparent black and an absent width starts as 0.
        int fillColor = arguments.getInt("EXTRA_FILL_COLOR");
        int strokeColor = arguments.getInt("EXTRA_STROKE_COLOR");
        int strokeWidth = arguments.getInt("EXTRA_STROKE_WIDTH");

        // getActivity is used as the context here and below, so the fragment must be attached to
        // an activity when this runs.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), 0);
        LinearLayout dialogLayout = new LinearLayout(getActivity());
        // The layout is inflated with dialogLayout as its parent and attached to it, so
        // findViewById on dialogLayout reaches every view in it.
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_polygon_attributes_edition, dialogLayout);

        /* Use the inflated layout as the dialog view */
        MaterialAlertDialogBuilder alertParams = builder;
        alertParams.setView(dialogLayout);

        /* Dialog title and buttons initialization */
        builder.setTitle(R.string.main_activity_polygon_attributes_edition_dialog_title);
        // OK is handled by a ColorPickerListener that is given this dialog instance.
        builder.setPositiveButton(R.string.common_ok, new ColorPickerListener(this));
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);

        /* Get dialog view elements */
        colorPreview = dialogLayout.findViewById(R.id.view_color_preview);
        hexEditText = dialogLayout.findViewById(R.id.edittext_hexadecimal_color);
        alphaSeekBar = dialogLayout.findViewById(R.id.seekbar_alpha);
        alphaEditText = dialogLayout.findViewById(R.id.edittext_alpha);
        redSeekBar = dialogLayout.findViewById(R.id.seekbar_red);
        redEditText = dialogLayout.findViewById(R.id.edittext_red);
        greenSeekBar = dialogLayout.findViewById(R.id.seekbar_green);
        greenEditText = dialogLayout.findViewById(R.id.edittext_green);
        blueSeekBar = dialogLayout.findViewById(R.id.seekbar_blue);
        blueEditText = dialogLayout.findViewById(R.id.edittext_blue);
        strokeWidthSeekBar = dialogLayout.findViewById(R.id.seekbar_stroke_width);
        strokeWidthEditText = dialogLayout.findViewById(R.id.edittext_stroke_width);
        strokeColorPreview = dialogLayout.findViewById(R.id.view_stroke_color_preview);
        strokeHexEditText = dialogLayout.findViewById(R.id.edittext_hexadecimal_stroke_color);
        strokeAlphaSeekBar = dialogLayout.findViewById(R.id.seekbar_stroke_alpha);
        strokeAlphaEditText = dialogLayout.findViewById(R.id.edittext_stroke_alpha);
        strokeRedSeekBar = dialogLayout.findViewById(R.id.seekbar_stroke_red);
        strokeRedEditText = dialogLayout.findViewById(R.id.edittext_stroke_red);
        strokeGreenSeekBar = dialogLayout.findViewById(R.id.seekbar_stroke_green);
        strokeGreenEditText = dialogLayout.findViewById(R.id.edittext_stroke_green);
        strokeBlueSeekBar = dialogLayout.findViewById(R.id.seekbar_stroke_blue);
        strokeBlueEditText = dialogLayout.findViewById(R.id.edittext_stroke_blue);



        /* Dialog views attribute initialization */
        // Dialog seekbar maximums:
        alphaSeekBar.setMax(255);
        // Every channel seek bar spans 0 to 255, one byte of the ARGB int, matching the clamp
        // range used by the channel watchers.
        redSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        blueSeekBar.setMax(255);
        strokeAlphaSeekBar.setMax(255);
        strokeRedSeekBar.setMax(255);
        strokeGreenSeekBar.setMax(255);
        strokeBlueSeekBar.setMax(255);
        // SeekBar clamps setProgress to its maximum, so a width above 50 puts the bar at its end
        // while the text keeps the larger number.
        strokeWidthSeekBar.setMax(50);

        // Dialog channel attributes:
        colorPreview.setBackgroundColor(fillColor);
        // These views are filled while no watcher or listener is attached yet, so none of these
        // writes triggers any syncing.
        hexEditText.setText(String.format("#%s", MsaUtils.colorToHex(fillColor)));
        alphaSeekBar.setProgress(Color.alpha(fillColor));
        redSeekBar.setProgress(Color.red(fillColor));
        greenSeekBar.setProgress(Color.green(fillColor));
        blueSeekBar.setProgress(Color.blue(fillColor));
        alphaEditText.setText(String.valueOf(Color.alpha(fillColor)));
        redEditText.setText(String.valueOf(Color.red(fillColor)));
        greenEditText.setText(String.valueOf(Color.green(fillColor)));
        blueEditText.setText(String.valueOf(Color.blue(fillColor)));

        strokeColorPreview.setBackgroundColor(strokeColor);
        strokeHexEditText.setText(String.format("#%s", MsaUtils.colorToHex(strokeColor)));
        strokeAlphaSeekBar.setProgress(Color.alpha(strokeColor));
        strokeRedSeekBar.setProgress(Color.red(strokeColor));
        strokeGreenSeekBar.setProgress(Color.green(strokeColor));
        strokeBlueSeekBar.setProgress(Color.blue(strokeColor));
        strokeAlphaEditText.setText(String.valueOf(Color.alpha(strokeColor)));
        strokeRedEditText.setText(String.valueOf(Color.red(strokeColor)));
        strokeGreenEditText.setText(String.valueOf(Color.green(strokeColor)));
        strokeBlueEditText.setText(String.valueOf(Color.blue(strokeColor)));
        // An initial width of 80, for example, leaves the bar at 50 but the text at "80".
        strokeWidthSeekBar.setProgress(strokeWidth);
        strokeWidthEditText.setText(String.valueOf(strokeWidth));



        /* Text watcher for hexadecimal code EditText. Used to apply changes to the color fields when the hexadecimal color code changes. */
        hexWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs after every keystroke in the hex field; it changes the other fields only once
            // the whole text parses.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                    // IllegalArgumentException for other text, such as a partial "#FF00" typed on
                    // the way, which leaves every other field as it was. "#80FF0000" gives alpha
                    // 128, red 255, green 0 and blue 0.
                    int color = Color.parseColor(s.toString());
                    // These setProgress calls come from code, so seekBarListener sees fromUser
                    // false and does nothing.
                    alphaSeekBar.setProgress(Color.alpha(color));
                    redSeekBar.setProgress(Color.red(color));
                    greenSeekBar.setProgress(Color.green(color));
                    blueSeekBar.setProgress(Color.blue(color));
                    colorPreview.setBackgroundColor(color);


                    // Without detaching, each setText below would run channelWatcher, which
                    // rewrites the hex field while the user is still typing in it.
                    alphaEditText.removeTextChangedListener(channelWatcher);
                    redEditText.removeTextChangedListener(channelWatcher);
                    greenEditText.removeTextChangedListener(channelWatcher);
                    blueEditText.removeTextChangedListener(channelWatcher);
                    // The texts are taken from the seek bars just set, so they match the parsed
                    // channels.
                    alphaEditText.setText(String.valueOf(alphaSeekBar.getProgress()));
                    redEditText.setText(String.valueOf(redSeekBar.getProgress()));
                    greenEditText.setText(String.valueOf(greenSeekBar.getProgress()));
                    blueEditText.setText(String.valueOf(blueSeekBar.getProgress()));
                    alphaEditText.addTextChangedListener(channelWatcher);
                    redEditText.addTextChangedListener(channelWatcher);
                    greenEditText.addTextChangedListener(channelWatcher);
                    blueEditText.addTextChangedListener(channelWatcher);
                } catch (Exception e) {
                    // Any failure above is only logged; parsing comes first, so a bad code changes
                    // nothing.
                    e.printStackTrace();
                }
            }
        };

        /* Focus change listener for the hexadecimal code EditText. */
        FocusRefreshListener focusRefreshListener = new FocusRefreshListener(this);

        /* Edit listeners: they update the color fields when their corresponding values are changed */
        channelWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Rebuilds the color from all four channel texts whenever any one of them changes, not
            // only the edited one.
            @Override
            public void afterTextChanged(Editable s) {
                int alpha, red, green, blue;
                try {
                    // An empty field counts as 0, so clearing a channel while typing sets that
                    // channel to 0 without touching the text.
                    alpha = Integer.parseInt(alphaEditText.getText().toString().isEmpty() ? "0" : alphaEditText.getText().toString());
                    red = Integer.parseInt(redEditText.getText().toString().isEmpty() ? "0" : redEditText.getText().toString());
                    green = Integer.parseInt(greenEditText.getText().toString().isEmpty() ? "0" : greenEditText.getText().toString());
                    blue = Integer.parseInt(blueEditText.getText().toString().isEmpty() ? "0" : blueEditText.getText().toString());

                    // Out-of-range values are clamped for the bars and the color but the text is
                    // left as typed: "300" in red gives red 255, and "-5" gives 0.
                    if (alpha < 0) alpha = 0;
                    if (red < 0) red = 0;
                    if (green < 0) green = 0;
                    if (blue < 0) blue = 0;
                    if (alpha > 255) alpha = 255;
                    if (red > 255) red = 255;
                    if (green > 255) green = 255;
                    if (blue > 255) blue = 255;

                    // Programmatic setProgress, so seekBarListener ignores it.
                    alphaSeekBar.setProgress(alpha);
                    redSeekBar.setProgress(red);
                    greenSeekBar.setProgress(green);
                    blueSeekBar.setProgress(blue);
                } catch (NumberFormatException ex) {
                    // Text that is not an int, such as a lone "-" or a number too large for an
                    // int, falls back to the current bar values, so the color stays the last one
                    // the bars held.
                    alpha = alphaSeekBar.getProgress();
                    red = redSeekBar.getProgress();
                    green = greenSeekBar.getProgress();
                    blue = blueSeekBar.getProgress();
                }

                // Packs the channels into one ARGB int; argb(255, 255, 0, 0) is 0xFFFF0000, opaque
                // red.
                int color = Color.argb(alpha, red, green, blue);
                colorPreview.setBackgroundColor(color);
                // Detaching stops hexWatcher from parsing the new hex text and writing bar values
                // back into the channel texts, which would, for example, replace a just-cleared
                // field with "0" mid-edit.
                hexEditText.removeTextChangedListener(hexWatcher);
                hexEditText.setText(String.format("#%s", MsaUtils.colorToHex(color)));
                hexEditText.addTextChangedListener(hexWatcher);
            }
        };

        /* On seek bar change listener. Used to apply changes to the color fields when a seek bar is modified by the user. */
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags sync; the watchers' own setProgress calls arrive with fromUser
                // false, which breaks the loop between bars and texts.
                if (fromUser) {
                    syncFillColorFromSeekBars();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /* Focus change listener for the ARGB EditTexts. */
        FirstFocusListener channelFocusListener = new FirstFocusListener(this);

        /* Set stroke watchers */
        strokeHexWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Same steps as hexWatcher, applied to the stroke color views and
            // strokeChannelWatcher.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int color = Color.parseColor(s.toString());
                    strokeAlphaSeekBar.setProgress(Color.alpha(color));
                    strokeRedSeekBar.setProgress(Color.red(color));
                    strokeGreenSeekBar.setProgress(Color.green(color));
                    strokeBlueSeekBar.setProgress(Color.blue(color));
                    strokeColorPreview.setBackgroundColor(color);


                    // Detached for the same reason as in hexWatcher: otherwise these writes would
                    // rewrite the stroke hex field being typed.
                    strokeAlphaEditText.removeTextChangedListener(strokeChannelWatcher);
                    strokeRedEditText.removeTextChangedListener(strokeChannelWatcher);
                    strokeGreenEditText.removeTextChangedListener(strokeChannelWatcher);
                    strokeBlueEditText.removeTextChangedListener(strokeChannelWatcher);
                    strokeAlphaEditText.setText(String.valueOf(strokeAlphaSeekBar.getProgress()));
                    strokeRedEditText.setText(String.valueOf(strokeRedSeekBar.getProgress()));
                    strokeGreenEditText.setText(String.valueOf(strokeGreenSeekBar.getProgress()));
                    strokeBlueEditText.setText(String.valueOf(strokeBlueSeekBar.getProgress()));
                    strokeAlphaEditText.addTextChangedListener(strokeChannelWatcher);
                    strokeRedEditText.addTextChangedListener(strokeChannelWatcher);
                    strokeGreenEditText.addTextChangedListener(strokeChannelWatcher);
                    strokeBlueEditText.addTextChangedListener(strokeChannelWatcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        SecondFocusListener secondFocusListener = new SecondFocusListener(this);

        strokeChannelWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Same rules as channelWatcher for the stroke channels: empty counts as 0, values
            // clamp to 0 to 255, unparsable text falls back to the bar values.
            @Override
            public void afterTextChanged(Editable s) {
                int alpha, red, green, blue;
                try {
                    alpha = Integer.parseInt(strokeAlphaEditText.getText().toString().isEmpty() ? "0" : strokeAlphaEditText.getText().toString());
                    red = Integer.parseInt(strokeRedEditText.getText().toString().isEmpty() ? "0" : strokeRedEditText.getText().toString());
                    green = Integer.parseInt(strokeGreenEditText.getText().toString().isEmpty() ? "0" : strokeGreenEditText.getText().toString());
                    blue = Integer.parseInt(strokeBlueEditText.getText().toString().isEmpty() ? "0" : strokeBlueEditText.getText().toString());

                    if (alpha < 0) alpha = 0;
                    if (red < 0) red = 0;
                    if (green < 0) green = 0;
                    if (blue < 0) blue = 0;
                    if (alpha > 255) alpha = 255;
                    if (red > 255) red = 255;
                    if (green > 255) green = 255;
                    if (blue > 255) blue = 255;

                    strokeAlphaSeekBar.setProgress(alpha);
                    strokeRedSeekBar.setProgress(red);
                    strokeGreenSeekBar.setProgress(green);
                    strokeBlueSeekBar.setProgress(blue);
                } catch (NumberFormatException ex) {
                    alpha = strokeAlphaSeekBar.getProgress();
                    red = strokeRedSeekBar.getProgress();
                    green = strokeGreenSeekBar.getProgress();
                    blue = strokeBlueSeekBar.getProgress();
                }

                // Only the preview and hex field are written here; the stroke channel texts keep
                // what the user typed.
                int color = Color.argb(alpha, red, green, blue);
                strokeColorPreview.setBackgroundColor(color);
                // strokeHexWatcher is detached so the new hex text is not parsed back into the
                // stroke channel texts.
                strokeHexEditText.removeTextChangedListener(strokeHexWatcher);
                strokeHexEditText.setText(String.format("#%s", MsaUtils.colorToHex(color)));
                strokeHexEditText.addTextChangedListener(strokeHexWatcher);
            }
        };

        SeekBar.OnSeekBarChangeListener strokeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As for the fill bars, only user drags sync, so programmatic setProgress calls
                // cause no loop.
                if (fromUser) {
                    syncStrokeColorFromSeekBars();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        ApplyFocusListener strokeChannelFocusListener = new ApplyFocusListener(this);
        strokeWidthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Empty text counts as 0 and text that is not an int is ignored; the bar then clamps
            // the value to 0 to 50.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int width = Integer.parseInt(strokeWidthEditText.getText().toString().isEmpty() ? "0" : strokeWidthEditText.getText().toString());
                    // setProgress from code arrives with fromUser false, so
                    // strokeWidthSeekBarListener does not write back into the text being edited.
                    strokeWidthSeekBar.setProgress(width);
                } catch (NumberFormatException ignored) {}
            }
        };

        SeekBar.OnSeekBarChangeListener strokeWidthSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Detaching strokeWidthWatcher keeps the new text from being parsed and pushed
                // back into the bar that produced it.
                if (fromUser) {
                    strokeWidthEditText.removeTextChangedListener(strokeWidthWatcher);
                    strokeWidthEditText.setText(String.valueOf(progress));
                    strokeWidthEditText.addTextChangedListener(strokeWidthWatcher);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        SliderSyncFocusListener strokeWidthFocusListener = new SliderSyncFocusListener(this);



        /* Set the text watchers and listeners to the corresponding views to create the functional dialog */
        hexEditText.addTextChangedListener(hexWatcher);
        // Watchers and listeners are attached only now, after all initial values are in place. The
        // anonymous watchers read fields such as channelWatcher and hexWatcher when they fire, not
        // when created, so fields assigned later in onCreateDialog are set by the time any event
        // arrives.
        alphaEditText.addTextChangedListener(channelWatcher);
        hexEditText.setOnFocusChangeListener(focusRefreshListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);
        redEditText.addTextChangedListener(channelWatcher);
        greenEditText.addTextChangedListener(channelWatcher);
        blueEditText.addTextChangedListener(channelWatcher);
        alphaEditText.setOnFocusChangeListener(channelFocusListener);
        redEditText.setOnFocusChangeListener(channelFocusListener);
        greenEditText.setOnFocusChangeListener(channelFocusListener);
        blueEditText.setOnFocusChangeListener(channelFocusListener);

        strokeHexEditText.addTextChangedListener(strokeHexWatcher);
        strokeHexEditText.setOnFocusChangeListener(secondFocusListener);
        strokeAlphaSeekBar.setOnSeekBarChangeListener(strokeSeekBarListener);
        strokeRedSeekBar.setOnSeekBarChangeListener(strokeSeekBarListener);
        strokeGreenSeekBar.setOnSeekBarChangeListener(strokeSeekBarListener);
        strokeBlueSeekBar.setOnSeekBarChangeListener(strokeSeekBarListener);
        strokeAlphaEditText.addTextChangedListener(strokeChannelWatcher);
        strokeRedEditText.addTextChangedListener(strokeChannelWatcher);
        strokeGreenEditText.addTextChangedListener(strokeChannelWatcher);
        strokeBlueEditText.addTextChangedListener(strokeChannelWatcher);
        strokeAlphaEditText.setOnFocusChangeListener(strokeChannelFocusListener);
        strokeRedEditText.setOnFocusChangeListener(strokeChannelFocusListener);
        strokeGreenEditText.setOnFocusChangeListener(strokeChannelFocusListener);
        strokeBlueEditText.setOnFocusChangeListener(strokeChannelFocusListener);
        strokeWidthEditText.setOnFocusChangeListener(strokeWidthFocusListener);
        strokeWidthEditText.addTextChangedListener(strokeWidthWatcher);
        strokeWidthSeekBar.setOnSeekBarChangeListener(strokeWidthSeekBarListener);
        /* Build the dialog to make it functional */
        return builder.create();
    }

    /**
     * Copies the four fill bar values into the channel texts, the preview and the hex field;
     * seekBarListener calls it on user drags. Bars at 255, 0, 128, 0 give the texts "255", "0",
     * "128", "0" and the color 0xFF008000.
     */
    public final void syncFillColorFromSeekBars() {
        int alpha = alphaSeekBar.getProgress();
        int red = redSeekBar.getProgress();
        int green = greenSeekBar.getProgress();
        int blue = blueSeekBar.getProgress();
        int color = Color.argb(alpha, red, green, blue);

        // channelWatcher is detached so these writes do not trigger a rebuild that would rewrite
        // the hex field a second time.
        alphaEditText.removeTextChangedListener(channelWatcher);
        redEditText.removeTextChangedListener(channelWatcher);
        greenEditText.removeTextChangedListener(channelWatcher);
        blueEditText.removeTextChangedListener(channelWatcher);
        alphaEditText.setText(String.valueOf(alpha));
        redEditText.setText(String.valueOf(red));
        greenEditText.setText(String.valueOf(green));
        blueEditText.setText(String.valueOf(blue));
        alphaEditText.addTextChangedListener(channelWatcher);
        redEditText.addTextChangedListener(channelWatcher);
        greenEditText.addTextChangedListener(channelWatcher);
        blueEditText.addTextChangedListener(channelWatcher);
        colorPreview.setBackgroundColor(color);

        // hexWatcher is detached so the new code is not parsed back into the bars, which already
        // hold these values.
        hexEditText.removeTextChangedListener(hexWatcher);
        hexEditText.setText(String.format("#%s", MsaUtils.colorToHex(color)));
        hexEditText.addTextChangedListener(hexWatcher);
    }

    /**
     * Same steps as syncFillColorFromSeekBars for the stroke bars, texts, preview and hex field;
     * strokeSeekBarListener calls it on user drags.
     */
    public final void syncStrokeColorFromSeekBars() {
        int alpha = strokeAlphaSeekBar.getProgress();
        int red = strokeRedSeekBar.getProgress();
        int green = strokeGreenSeekBar.getProgress();
        int blue = strokeBlueSeekBar.getProgress();
        int color = Color.argb(alpha, red, green, blue);

        // strokeChannelWatcher is detached so these writes do not rebuild the stroke color from
        // text a second time.
        strokeAlphaEditText.removeTextChangedListener(strokeChannelWatcher);
        strokeRedEditText.removeTextChangedListener(strokeChannelWatcher);
        strokeGreenEditText.removeTextChangedListener(strokeChannelWatcher);
        strokeBlueEditText.removeTextChangedListener(strokeChannelWatcher);
        strokeAlphaEditText.setText(String.valueOf(alpha));
        strokeRedEditText.setText(String.valueOf(red));
        strokeGreenEditText.setText(String.valueOf(green));
        strokeBlueEditText.setText(String.valueOf(blue));
        strokeAlphaEditText.addTextChangedListener(strokeChannelWatcher);
        strokeRedEditText.addTextChangedListener(strokeChannelWatcher);
        strokeGreenEditText.addTextChangedListener(strokeChannelWatcher);
        strokeBlueEditText.addTextChangedListener(strokeChannelWatcher);
        strokeColorPreview.setBackgroundColor(color);

        // Detaching strokeHexWatcher keeps this code from being parsed back into the stroke bars.
        strokeHexEditText.removeTextChangedListener(strokeHexWatcher);
        strokeHexEditText.setText(String.format("#%s", MsaUtils.colorToHex(color)));
        strokeHexEditText.addTextChangedListener(strokeHexWatcher);
    }
}
