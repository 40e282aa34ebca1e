/*
 * Creates an ImageButton, adds it to the parent and positions it by left and top margins, then
 * forwards each click to an optional ActionListener. While a listener is set, touches shrink the
 * button to 95% on press and restore it on release or cancel. animate attaches a pulse animation
 * that restarts itself whenever it ends.
 */
package com.jalmebex.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.app.res.R;

public class FloatingButton {
	
	Context context;
	ImageButton button;
	Animation animation;
	ActionListener listener;
	/**
	 * Duration for the next restart; each restart uses it and then adds 50.
	 */
	long duration = 200;
	
	public FloatingButton(Context _context, int resid, ViewGroup parent, float left, float top, float width, float height){
		context = _context;
		button = new ImageButton(context);
		button.setBackgroundResource(resid);
		parent.addView(button);
		placeView(button, left, top, width, height);
		
		button.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Press feedback: shrink slightly while touched
				if(listener!=null){
					
					// setScaleX and setScaleY need Honeycomb, so older devices get no press
					// feedback.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
						if(e.getAction()==MotionEvent.ACTION_DOWN){
							button.setScaleX(0.95f);
							button.setScaleY(0.95f);
						}
						if(e.getAction()==MotionEvent.ACTION_UP || e.getAction()==MotionEvent.ACTION_CANCEL){
							button.setScaleX(1.0f);
							button.setScaleY(1.0f);
						}
					}
				}
				// Returning false leaves the touch unconsumed, so normal click handling still runs
				// and onClick fires.
				return false;
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.perform();
				}
			}
		});
		
		
	}
	
	public void setListener(ActionListener _listener){
		listener = _listener;
	}
	
	public void animate(){
		animation = AnimationUtils.loadAnimation(context, R.anim.button_pulse);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation anim) {}
			
			@Override
			public void onAnimationRepeat(Animation anim) {}
			
			@Override
			public void onAnimationEnd(Animation anim) {
				// Restart endlessly, cycling the duration between 200 and 300 ms
				animation.setDuration(duration);
				// Traced: restarts run at 200, then 250, then 300; after that 350 exceeds 300 and
				// wraps back to 200.
				button.startAnimation(animation);
				duration += 50;
				if(duration>300) duration = 200;
			}
		});
		button.setAnimation(animation);
		
	}
	
	
	/**
	 * The casts truncate, e.g. a left of 12.7 becomes a 12 px margin.
	 */
	void placeView(View v, float left, float top, float width, float height) {
	     RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)width, (int)height);
	     param.leftMargin = (int)left;
	     param.topMargin = (int)top;
	     
	     v.setLayoutParams(param);
	}
}
