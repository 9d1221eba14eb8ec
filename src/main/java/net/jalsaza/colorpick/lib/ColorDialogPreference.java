/*
 * Lets the user pick an opaque colour in a preference dialog and persists it as an int. Each time
 * the dialog view is built it gets a vertical layout with a preview strip and three sliders from 0
 * to 255, seeded from _color. Any slider move recolours the preview from all three slider values.
 * A positive close offers the picked colour to the change listener and, if accepted, stores it.
 * onSetInitialValue loads _color from storage or the default before the dialog first opens.
 */
package net.jalsaza.colorpick.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.jalsaza.gqwidget.objs.GQTools;

/**
 * Preference whose dialog picks an opaque colour with red, green and blue sliders over a preview,
 * and stores it as an int under its key.
 */
public class ColorDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private static final String TAG = "ColorDialogPreference";

	/**
	 * Last accepted colour; it seeds the sliders whenever the dialog view is built, and it is the
	 * fallback when nothing is persisted.
	 */
	private int _color = Color.BLACK;
	private View _preview = null;
	private SeekBar _red = null;
	private SeekBar _green = null;
	private SeekBar _blue = null;

	public ColorDialogPreference( Context context, AttributeSet attrs)
	{
		super( context, attrs);
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = new LinearLayout( getContext());
		layout.setOrientation( LinearLayout.VERTICAL);
		layout.setPadding( 24, 24, 24, 24);

		_preview = new View( getContext());
		layout.addView( _preview, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 96));

		_red = addSlider( layout, "red", Color.red( _color));
		_green = addSlider( layout, "green", Color.green( _color));
		_blue = addSlider( layout, "blue", Color.blue( _color));

		_preview.setBackgroundColor( _color);
		return layout;
	}

	private SeekBar addSlider( LinearLayout layout, String tag, int value)
	{
		SeekBar slider = new SeekBar( getContext());
		slider.setTag( tag);
		slider.setMax( 255);
		slider.setProgress( value);
		slider.setOnSeekBarChangeListener( this);
		layout.addView( slider);
		return slider;
	}

	private int pickedColor()
	{
		// Color.rgb always sets alpha to 255, so red 0, green 0 and blue 255 give 0xFF0000FF.
		return Color.rgb( _red.getProgress(), _green.getProgress(), _blue.getProgress());
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser)
	{
		// pickedColor reads all three sliders, so the preview is only recoloured once every slider
		// field has been set.
		if ( _red != null && _green != null && _blue != null) {
			_preview.setBackgroundColor( pickedColor());
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch( SeekBar seekBar) { }

	@Override
	protected void onDialogClosed( boolean positiveResult)
	{
		super.onDialogClosed( positiveResult);

		if ( positiveResult) {
			int color = pickedColor();
			GQTools.logDebug( TAG, "onDialogClosed(): color=%08x", color);

			// A registered listener can veto the value; when callChangeListener returns false,
			// neither _color nor the stored int changes.
			if ( callChangeListener( color)) {
				_color = color;
				persistInt( color);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue( TypedArray a, int index)
	{
		// Color.BLACK is used when the attribute at index yields no int.
		return a.getInt( index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue( boolean restorePersistedValue, Object defaultValue)
	{
		if ( restorePersistedValue) {
			// Keeps the current _color, black at first, when no int has been persisted under the
			// key.
			_color = getPersistedInt( _color);
		} else {
			// The default from onGetDefaultValue is stored at once, so later reads find a
			// persisted value.
			_color = (Integer)defaultValue;
			persistInt( _color);
		}
	}
}
