/*
 * Collects in-call key presses: each digit, * or # key appends its symbol to a local string shown
 * in lblMobile and sends a code to MyApplication, while delete and hide act only on this screen.
 * The twelve sending keys fire from onTouch when the finger goes down instead of from a normal
 * click, while delete and hide use plain clicks. The typed string belongs to one activity
 * instance, so each new opening starts empty.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlator.voip.MyApplication;
import com.portsip.R;

/**
 * In-call keypad. Each key is echoed into lblMobile and forwarded with myApplication.pressKeypad.
 * Digits pass their own value, * passes 10 and # passes 11.
 */
public class CallingKeypadActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	Context context;
	MyApplication myApplication;

	private TextView lblMobile;
	private Button btnOne;
	private Button btnTwo;
	private Button btnThree;
	private Button btnFour;
	private Button btnFive;
	private Button btnSix;
	private Button btnSeven;
	private Button btnEight;
	private Button btnNine;
	private Button btnZero;
	private Button btnStar;
	private Button btnSharp;
	private Button btnDelete;
	private Button btnHide;

	/**
	 * Holds only what this screen shows; tones already sent through pressKeypad are not undone by
	 * changing it.
	 */
	private String mobileNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling_keypad);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();

		lblMobile = (TextView) findViewById(R.id.lblMobile);
		btnOne = (Button) findViewById(R.id.btnOne);
		btnTwo = (Button) findViewById(R.id.btnTwo);
		btnThree = (Button) findViewById(R.id.btnThree);
		btnFour = (Button) findViewById(R.id.btnFour);
		btnFive = (Button) findViewById(R.id.btnFive);
		btnSix = (Button) findViewById(R.id.btnSix);
		btnSeven = (Button) findViewById(R.id.btnSeven);
		btnEight = (Button) findViewById(R.id.btnEight);
		btnNine = (Button) findViewById(R.id.btnNine);
		btnZero = (Button) findViewById(R.id.btnZero);
		btnStar = (Button) findViewById(R.id.btnStar);
		btnSharp = (Button) findViewById(R.id.btnSharp);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnHide = (Button) findViewById(R.id.btnHide);

		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnFour.setOnClickListener(this);
		btnFive.setOnClickListener(this);
		btnSix.setOnClickListener(this);
		btnSeven.setOnClickListener(this);
		btnEight.setOnClickListener(this);
		btnNine.setOnClickListener(this);
		btnZero.setOnClickListener(this);
		btnStar.setOnClickListener(this);
		btnSharp.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnHide.setOnClickListener(this);

		// Touch listeners are set only on the twelve tone keys. Because onTouch returns true, the
		// button's own click handling never runs for them, so each press acts once, on
		// ACTION_DOWN.
		btnOne.setOnTouchListener(this);
		btnTwo.setOnTouchListener(this);
		btnThree.setOnTouchListener(this);
		btnFour.setOnTouchListener(this);
		btnFive.setOnTouchListener(this);
		btnSix.setOnTouchListener(this);
		btnSeven.setOnTouchListener(this);
		btnEight.setOnTouchListener(this);
		btnNine.setOnTouchListener(this);
		btnZero.setOnTouchListener(this);
		btnStar.setOnTouchListener(this);
		btnSharp.setOnTouchListener(this);

		lblMobile.setText("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fetches the pressed view again by its id so its text colour can be changed.
		Button btn = (Button) findViewById(v.getId());

		switch (event.getAction()) {

		// Finger down highlights the key and sends it at once, so holding the key does not repeat
		// it; finger up only restores the white text.
		case MotionEvent.ACTION_DOWN:
			btn.setTextColor(Color.parseColor("#f37022")); // If finger
															// Down
			onClick(v);
			break;
		case MotionEvent.ACTION_UP:
			btn.setTextColor(Color.parseColor("#FFFFFF")); // If finger
															// Up
			break;

		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Called directly by onTouch for the tone keys and by the click listener for delete and
		// hide.
		switch (v.getId()) {
		case R.id.btnOne:
			oneClick();
			break;
		case R.id.btnTwo:
			twoClick();
			break;
		case R.id.btnThree:
			threeClick();
			break;
		case R.id.btnSix:
			sixClick();
			break;
		case R.id.btnFive:
			fiveClick();
			break;
		case R.id.btnFour:
			fourClick();
			break;
		case R.id.btnSeven:
			sevenClick();
			break;
		case R.id.btnEight:
			eightClick();
			break;
		case R.id.btnNine:
			nineClick();
			break;
		case R.id.btnZero:
			zeroClick();
			break;
		case R.id.btnStar:
			starClick();
			break;
		case R.id.btnSharp:
			sharpClick();
			break;
		case R.id.btnDelete:
			deleteClick();
			break;
		case R.id.btnHide:
			hideClick();
			break;
		default:
			break;
		}
	}

	// 1
	private void oneClick() {
		// Each tone handler appends its symbol, redraws the label and then sends its code; e.g.
		// pressing 1 then 2 shows "12" after two pressKeypad calls with 1 and 2.
		mobileNumber += "1";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(1);
	}

	// 2
	private void twoClick() {
		mobileNumber += "2";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(2);
	}

	// 3
	private void threeClick() {
		mobileNumber += "3";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(3);
	}

	// 4
	private void fourClick() {
		mobileNumber += "4";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(4);
	}

	// 5
	private void fiveClick() {
		mobileNumber += "5";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(5);
	}

	// 6
	private void sixClick() {
		mobileNumber += "6";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(6);
	}

	// 7
	private void sevenClick() {
		mobileNumber += "7";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(7);
	}

	// 8
	private void eightClick() {
		mobileNumber += "8";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(8);
	}

	// 9
	private void nineClick() {
		mobileNumber += "9";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(9);
	}

	// 0
	private void zeroClick() {
		mobileNumber += "0";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(0);
	}

	// *
	private void starClick() {
		mobileNumber += "*";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(10);
	}

	// #
	private void sharpClick() {
		mobileNumber += "#";
		lblMobile.setText(mobileNumber);
		myApplication.pressKeypad(11);
	}

	// Delete BCK
	private void deleteClick() {
		// Removes only the last shown symbol, e.g. "12#" becomes "12"; nothing is sent to
		// MyApplication, and an empty string is left as it is.
		if (mobileNumber.length() != 0) {
			mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
			lblMobile.setText(mobileNumber);
		}

	}

	// Hide
	private void hideClick() {
		// Closes the keypad and returns to the activity below it in the back stack, such as the
		// call screen that opened it.
		finish();
	}

}
