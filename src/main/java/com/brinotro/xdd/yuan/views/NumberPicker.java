/*
 * A stepper widget that holds an integer between minValue and maxValue and shows it in a text
 * field between increment and decrement buttons, all inflated from a layout. changeValue steps the
 * value and wraps at either end of the range, records the old value, reports both to the
 * OnValueChangeListener, then redraws. When editable, typed text is limited to digits no greater
 * than maxValue or to prefixes of the displayed strings, and validateInput accepts it once it is
 * in range. After setReadOnly, mode decides whether updateView renders a Chinese day, a Chinese
 * month (with a separate field for leap months) or a year, and changeValue applies the year caps
 * and lunar leap-month stepping.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.LunarConverter;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.Calendar;

public class NumberPicker extends LinearLayout {

    private NumberPickerButton	incrementButton;
    private NumberPickerButton	decrementButton;

    final EditText					inputText;
    
    /**
     * Shown in place of inputText while the read-only month picker is on a leap month.
     */
    private final EditText		leapInputText;
    int							minValue;
    int							maxValue;
    int							currentValue;
    /**
     * The Gregorian year at construction; editable year pickers refuse values above it.
     */
    private int currentYear;
    /**
     * Today's lunar date at construction; its year caps read-only year pickers.
     */
    LunarConverter.LunarDate calendarInfo;
    /**
     * The value before the latest change, passed to the listener together with currentValue.
     */
    int							previousValue;
    private OnValueChangeListener		onValueChangeListener;
    private Formatter			formatter;
    boolean					incrementPressed;
    boolean					decrementPressed;

    long						speed				= 300;
    final Handler				handler;
    private final InputFilter	defaultFilter;
    final Runnable				repeatRunnable		= new PickerRepeatRunnable(this);
    private String[]			displayedValues;
    private Calendar calendar;
    // 0: day, 1: month, 2: year
    private int mode;
    /**
     * Passed to LunarConverter.getLeapMonth when a read-only month picker steps.
     */
    private int columnIndex;
    boolean readOnly;

    /**
     * True while the read-only month picker shows the leap copy of currentValue rather than the
     * ordinary month.
     */
    private boolean leapMonth = false;
    
    
    /**
     * Applied to inputText. With displayed strings, it builds the text as it would read after the
     * edit and keeps the typed characters only if some string starts with that text, ignoring
     * case. With 'Jan' and 'Feb', typing 'a' after 'J' is kept and typing 'x' is dropped. Without
     * strings it defers to the numeric filter.
     */
    private final class ValueInputFilter implements InputFilter {
        public CharSequence filter(final CharSequence s, final int start, final int end,
                                   final Spanned d, final int dstart, final int dend) {
            CharSequence filtered = "";
            if (displayedValues != null) {
                filtered = String.valueOf(s.subSequence(start, end));
                final String result = String.valueOf("" + d.subSequence(0, dstart) + filtered
                        + d.subSequence(dend, d.length()));
                for (final String displayedValue : displayedValues) {
                    final String item = displayedValue.toLowerCase();
                    if (item.startsWith(result.toLowerCase())) {
                        return filtered;
                    }
                }
                return "";
            }
            filtered = defaultFilter.filter(s, start, end, d, dstart, dend);
            return filtered;
        }
    }

    private final class NumericKeyListener extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            return NumberPicker.DIGITS;
        }

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end,
                                   final Spanned dest, final int dstart, final int dend) {
            // The base filter strips non-digits. A null result means the source is accepted as is,
            // so the slice is taken directly.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }
            final String result = "" + dest.subSequence(0, dstart) + filtered
                    + dest.subSequence(dend, dest.length());
            // An empty result comes from deleting all the text and is allowed.
            if ("".equals(result)) {
                return result;
            }
            final int val = parseValue(result);
            // Only the upper bound is checked here. With maxValue 31, typing 5 after 3 is dropped.
            // Values below minValue pass this filter and are handled by validateInput.
            return val > maxValue ? "" : filtered;
        }
    }

    private static final char[]	DIGITS	= { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /** Takes the text of the given input view as the new current value, if it is in range. */
    static void validateInput(final NumberPicker picker, final View view) {
        final String str = String.valueOf(((TextView) view).getText());
        // Empty text is replaced by the current value instead of being parsed.
        if ("".equals(str)) {
            picker.updateView();
        } else {
            final int value = picker.parseValue(str);
            // Out-of-range or unchanged values neither change state nor notify, and the redraw
            // below puts the current value back into the field.
            if (value >= picker.minValue && value <= picker.maxValue && picker.currentValue != value) {
                picker.previousValue = picker.currentValue;
                picker.currentValue = value;
                picker.notifyChange();
            }
            picker.updateView();
        }
    }

    static boolean startIncrement(final NumberPicker picker) {
        picker.incrementPressed = true;
        return true;
    }

    static boolean startDecrement(final NumberPicker picker) {
        picker.decrementPressed = true;
        return true;
    }

    public NumberPicker(final Context context) {
        this(context, null);
    }

    public NumberPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view; the findViewById calls below need the ids it defines.
        inflater.inflate(R.layout.number_picker, this, true);
        handler = new Handler();
        calendar = Calendar.getInstance();
        int yearOfNow = calendar.get(Calendar.YEAR);
        currentYear = yearOfNow;
        calendarInfo = LunarConverter.fromCalendar(calendar);
        final NumberPickerButtonListener buttonListener = new NumberPickerButtonListener(this);
        final NumberPickerFocusListener focusChangeListener = new NumberPickerFocusListener(this);
        final NumberPickerLongClickListener longClickListener = new NumberPickerLongClickListener(this);
        final InputFilter inputFilter = new ValueInputFilter();
        // ValueInputFilter falls back to this listener, so it must exist before any text is typed.
        defaultFilter = new NumericKeyListener();
        incrementButton = (NumberPickerButton) findViewById(R.id.increment);
        incrementButton.setOnClickListener(buttonListener);
        incrementButton.setOnLongClickListener(longClickListener);
        incrementButton.setOwner(this);
        decrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        decrementButton.setOnClickListener(buttonListener);
        decrementButton.setOnLongClickListener(longClickListener);
        decrementButton.setOwner(this);
        inputText = (EditText) findViewById(R.id.timepicker_input);
        leapInputText = (EditText) findViewById(R.id.timepicker_input_for_leap_month);
        inputText.setOnFocusChangeListener(focusChangeListener);
        inputText.setFilters(new InputFilter[] { inputFilter });
        inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // Passes a disabled state from the XML attributes down to the buttons and the text field.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        inputText.setEnabled(enabled);
    }

    public final void setOnValueChangeListener(
                                               @SuppressWarnings("hiding") final OnValueChangeListener onValueChangedListener) {
        onValueChangeListener = onValueChangedListener;
    }

    public final void setFormatter(@SuppressWarnings("hiding") final Formatter f) {
        formatter = f;
    }

    public interface Formatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(int oldValue, int newValue);
    }

    public static final Formatter	DEFAULT_FORMATTER	= new PickerNumberFormatter();

    public final void setRange(final int start, final int end) {
        setRange(start, end, null);
    }

    /**
     * The value resets to start and is redrawn without notifying the listener. Strings are indexed
     * by value minus start, so they need an entry for each value in the range. When strings are
     * given, the keyboard also switches to plain text.
     */
    public final void setRange(final int start, final int end, final String[] strings) {
        displayedValues = strings;
        minValue = start;
        maxValue = end;
        currentValue = start;
        updateView();
        if (strings != null) {
            inputText.setRawInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    /**
     * Throws IllegalArgumentException outside the range. Like setRange, it redraws but does not
     * notify.
     */
    public final void setCurrent(final int current) {
        if (current < minValue || current > maxValue) {
            throw new IllegalArgumentException("current should be >= start and <= end");
        }
        currentValue = current;
        updateView();
    }

    public final void setSpeed(final long speed) {
        this.speed = speed;
    }

    protected final void changeValue(int num) {
        // Year mode stops at its cap instead of wrapping. The cap is this year when editable and
        // today's lunar year when read only.
        if (mode == 2 && !readOnly && num > currentYear
                || (mode == 2 && readOnly && num > calendarInfo.year)) {
            return;
        }
        
        // Read-only month stepping inserts the leap month between its ordinary month and the next
        // one. With leap month 4, stepping up from 4 gives leap 4, because num is pulled back to
        // 4. From leap 4, up gives 5. From 5, down gives leap 4, and from leap 4, down gives
        // ordinary 4. A leap month of 0 means there is none.
        if (mode == 1 && readOnly) {
            int theLeapMonth = (int) LunarConverter.getLeapMonth(columnIndex);
            if (((currentValue == theLeapMonth && num > currentValue) || 
                    (currentValue-1 == theLeapMonth && num < currentValue))
                    && !leapMonth && theLeapMonth != 0) {
                leapMonth = true;
                num = num > currentValue ? currentValue : num;
            } else {
                if (leapMonth && num < currentValue) {
                    num = currentValue;
                }
                leapMonth = false;
            }
        }
        // Wraps around the range: with 1 to 12, stepping up from 12 gives 1 and stepping down from
        // 1 gives 12.
        if (num > maxValue) {
            num = minValue;
        } else if (num < minValue) {
            num = maxValue;
        }
        // The listener is notified even when num equals the old value, as when entering a leap
        // month.
        previousValue = currentValue;
        currentValue = num;
        notifyChange();
        updateView();
    }

    final void notifyChange() {
        if (onValueChangeListener != null) {
            Logger.printVerbose(previousValue + " " + currentValue);
            onValueChangeListener.onValueChange(previousValue, currentValue);
        }
    }

    final void updateView() {
        if (!readOnly) {
            if (displayedValues == null) {
                final int current = currentValue;
                String textToSet = formatter != null ? formatter.format(current) : String
                        .valueOf(current);
                inputText.setText(textToSet);
            } else {
                // Strings are indexed from minValue: with range 1 to 12, value 1 shows strings[0].
                inputText.setText(displayedValues[currentValue - minValue]);
            }
            // Keeps the caret after the last character.
            inputText.setSelection(inputText.getText().length());
        } else {
            // Modes other than 0 to 2 leave the text as it is.
            switch (mode) {
                case 0:
                	inputText.setText(DateUtil.toChineseDay(currentValue));
                    break;
                case 1:
                	TextView edit_to_write = inputText;
                    if (leapMonth) {
                        // Only one of the two fields is visible at a time, so the leap field takes
                        // the normal field's place on screen.
                        inputText.setVisibility(View.GONE);
                        leapInputText.setVisibility(View.VISIBLE);
                        edit_to_write = leapInputText;
                    } else {
                        inputText.setVisibility(View.VISIBLE);
                        leapInputText.setVisibility(View.GONE);
                        edit_to_write = inputText;
                    }
                    edit_to_write.setText(DateUtil.toChineseMonth(currentValue, leapMonth));
                    break;
                case 2:
                    inputText.setText(String.valueOf(currentValue));
                    break;
                default:
                    break;
            }
        }
    }

    public final void resetIncrement() {
        incrementPressed = false;
    }

    public final void resetDecrement() {
        decrementPressed = false;
    }

    /**
     * With strings, the first case-insensitive prefix match wins and maps to its index plus
     * minValue. With minValue 1 and strings 'Jan', 'Jun', the text 'j' gives 1. Without strings,
     * or when nothing matches, the text is parsed as a number, and unparsable text gives minValue.
     */
    private int parseValue(final String str) {
        if (displayedValues != null) {
            for (int i = 0; i < displayedValues.length; i++) {
                final String item = str.toLowerCase();
                if (displayedValues[i].toLowerCase().startsWith(item)) {
                    return i + minValue;
                }
            }
            try {
                return Integer.parseInt(str);
            } catch (final NumberFormatException e) {
                return minValue;
            }
        }
        try {
            return Integer.parseInt(str);
        } catch (final NumberFormatException e) {
            return minValue;
        }
    }
    
	public final void setMode(@SuppressWarnings("hiding") int mode) {
		this.mode = mode;
	}
	
	public final void setColumnIndex(@SuppressWarnings("hiding") int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * A one-way switch: both fields stop taking keyboard input, and from now on updateView renders
	 * by mode. Text shown before this call keeps its old form until the next update.
	 */
	public final void setReadOnly() {
		readOnly = true;
		inputText.setCursorVisible(false);
        inputText.setFilters(new InputFilter[0]);
        inputText.setInputType(InputType.TYPE_NULL);
        leapInputText.setCursorVisible(false);
        leapInputText.setFilters(new InputFilter[0]);
        leapInputText.setInputType(InputType.TYPE_NULL);
	}

    public final void setLeapMonth(@SuppressWarnings("hiding") boolean leapMonth) {
        this.leapMonth = leapMonth;
    }
    
}
