/*
 * A vertical index strip that draws A to Z and "#" in 27 equal slots and turns touches into letter
 * picks. onTouch maps a touch's Y position to a slot, reports the letter to the
 * LetterSelectListener, and on release clears the pick and notifies the listener again. onDraw
 * splits the view's current height into the same 27 slots.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.Logger;

public class LettersSelectionBar extends View implements View.OnTouchListener {
	private LetterSelectListener listener;
	/**
	 * (char)0 means no letter is picked; onTouch resets to it on release.
	 */
	private char selectedLetter;
	private int letterHeight;
	String[] letters = {"A","B","C","D","E","F","G",
			"H","I","J","K","L","M","N",
			"O","P","Q","R","S","T",
			"U","V","W","X", "Y","Z",
	"#"};

	private Paint paint;
	private int barWidth;
	private int barHeight;
	private int textColor;

	public LettersSelectionBar(Context context) {
		super(context);
		selectedLetter = (char)0;
		letterHeight = 0;
		paint = new Paint();
	}

	public LettersSelectionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		paint = new Paint();
	}

	public LettersSelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedLetter = (char)0;
		letterHeight = 0;
		setOnTouchListener(this);
		barWidth = getWidth();
		barHeight = getHeight();
		paint = new Paint();
	}

	/**
	 * Sets the colour onDraw uses for every letter; the field holds 0 until this runs.
	 */
	public final void resetTextColor(){
		textColor = Color.BLACK;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		barWidth = w;
		barHeight = h;
		// Integer division: a 540px bar gives 20px slots. A bar shorter than 27px gives 0, and
		// onTouch then ignores every event.
		letterHeight = barHeight / 27;

	}

	public boolean onTouch(View view, MotionEvent event) {
		if (letterHeight != 0)
		{
			int pointX = (int)event.getX();
			int pointY = (int)event.getY();
			Logger.printVerbose(pointX + " " + pointY);
			final int action = event.getAction();  
			if (pointX >= 0 && pointX <= barWidth
					&& pointY >= 0 && pointY <= barHeight)
			{
				// With 20px slots, y=45 gives index 2, which the default case turns into 65+2,
				// 'C'. A touch on the bottom edge can give 27, which the range check drops.
				int index = pointY / letterHeight;
				if (index >= 0 && index < 27)
				{
					char newSelection = (char)0;
					switch(index)
					{
					case 0:
						newSelection = 'A';
						break;
					case 26:
						newSelection = '#';
						break;
					default:
						int letter = 65 + index;
						newSelection = (char)letter;
						break;
					}
					// During a drag the listener hears only slot changes, but a new touch always
					// reports, even if it repeats the last letter.
					if (selectedLetter != newSelection || action == MotionEvent.ACTION_DOWN)
					{
						selectedLetter = newSelection;
						if (listener != null)
							listener.onLetterChanged(selectedLetter,pointY);
					}
				}
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				selectedLetter = (char)0;
				if (listener != null)
					listener.onSelectionReleased();
			}
		}
		// The touch is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public final void setOnLetterSelectedListener(LetterSelectListener listener)
	{
		this.listener = listener;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = Color.parseColor("#00000000");
		canvas.drawColor(color);
		int h = getHeight();
		int w = getWidth();
		int eachHeight = h / letters.length;
		for (int i=0;i<letters.length;i++){
			// Font settings are applied again on each pass because reset at the end of the loop
			// clears them.
			int fontSize = getContext().getResources().getDimensionPixelOffset(R.dimen.letter_index_font_size);
			paint.setTextSize(fontSize);
			paint.setColor(textColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			float xPos = w/2-paint.measureText(letters[i])/2;
			// The baseline sits at the bottom of slot i, and the text is centred horizontally.
			canvas.drawText(letters[i],xPos , i*eachHeight+eachHeight, paint);
			paint.reset();
		}
	}

	public interface LetterSelectListener
	{
		public void onLetterChanged(char newSelection, int pointY);

		public void onSelectionReleased();
	}
}
