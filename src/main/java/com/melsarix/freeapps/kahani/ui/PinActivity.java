/*
 * Gates entry to MainActivity behind a four-digit PIN kept in preferences under "pin". onCreate
 * picks set mode when no non-empty PIN is stored and verify mode otherwise. Key presses go through
 * onClick to appendNumber or removeNumber, which keep arrayList and the four round indicators in
 * step. Once four digits are in, a check 500 ms later either records and confirms a new PIN or
 * compares against the stored one. Eleven wrong attempts in one instance blank the stored PIN and
 * close the screen, so the next open starts in set mode.
 */
package com.melsarix.freeapps.kahani.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.util.Utils;

import java.util.ArrayList;

public class PinActivity extends Activity implements View.OnClickListener {

    private Button pass_1,pass_2,pass_3,pass_4,pass_5,
            pass_6,pass_7,pass_8,pass_9,pass_0;

    /**
     * Static; chooses which branch the delayed check takes and is set in onCreate.
     */
    public static boolean isSetMode = false;
    private ImageView pass_clear;
    RelativeLayout rootPin;
    Utils utils;
    View vw1,vw2, vw3, vw4;
    /**
     * Stored PIN, loaded once in onCreate; only read in verify mode, where it is known to be
     * non-empty.
     */
    private String strPIN;
    /**
     * Digits entered so far joined as a string, rebuilt on every append but not on removal.
     */
    String strCheck;
    /**
     * Failed verify attempts in this instance only; a new instance starts again at 0.
     */
    public int wrongPinCount = 0;
    /**
     * Entered digits in order; its size (0 to Max) selects which round indicator to fill or clear.
     */
    ArrayList<Integer> arrayList = new ArrayList<>();
    StringBuilder sb;
    int Max=4;
    TextView pin_code_textview, step_textview;
    LinearLayout pin_round_view, keyboardview;
    /**
     * First entry in set mode: null means the next full entry is the first one, non-null means it
     * is the confirmation.
     */
    public String firstPin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        utils = new Utils(PinActivity.this);

        keyboardview = findViewById(R.id.keyboardview);

        rootPin = findViewById(R.id.rootPin);

        pin_round_view = findViewById(R.id.pin_round_view);

        pin_code_textview = findViewById(R.id.pin_code_textview);
        step_textview =  findViewById(R.id.pin_code_step_textview);
        vw1 = findViewById(R.id.pin_code_round1);
        vw2 = findViewById(R.id.pin_code_round2);
        vw3 = findViewById(R.id.pin_code_round3);
        vw4 = findViewById(R.id.pin_code_round4);




        pass_1 = findViewById(R.id.pin_code_button_1);
        pass_2 = findViewById(R.id.pin_code_button_2);
        pass_3 = findViewById(R.id.pin_code_button_3);
        pass_4 = findViewById(R.id.pin_code_button_4);
        pass_5 = findViewById(R.id.pin_code_button_5);
        pass_6 = findViewById(R.id.pin_code_button_6);
        pass_7 = findViewById(R.id.pin_code_button_7);
        pass_8 = findViewById(R.id.pin_code_button_8);
        pass_9 = findViewById(R.id.pin_code_button_9);
        pass_0 = findViewById(R.id.pin_code_button_0);

        pass_clear = findViewById(R.id.pin_code_button_clear);


        pass_clear.setOnClickListener(this);

        pass_1.setOnClickListener(this);
        pass_2.setOnClickListener(this);
        pass_3.setOnClickListener(this);
        pass_4.setOnClickListener(this);
        pass_5.setOnClickListener(this);
        pass_6.setOnClickListener(this);
        pass_7.setOnClickListener(this);
        pass_8.setOnClickListener(this);
        pass_9.setOnClickListener(this);
        pass_0.setOnClickListener(this);
        strPIN = utils.loadPreferences("pin", null);
        Log.d("DEBUG", "pin set " + (strPIN != null && !strPIN.equalsIgnoreCase("")));
        // Null and empty both select set mode; empty is what the reset after too many wrong PINs
        // leaves stored.
        if (strPIN != null && !strPIN.equalsIgnoreCase("")) {
            step_textview.setText("Enter your PIN");
            isSetMode = false;

        } else {
            isSetMode = true;
            step_textview.setText("Create 4 digit PIN");
        }
    }

    /**
     * Drops the last digit and empties the indicator for the position it occupied: with 3 digits,
     * the third is removed and vw3 cleared. An empty list is left as is.
     */
    private void removeNumber() {
        System.out.println("SIZE :::" + arrayList.size());
        // Any key hides the error message left by the last failed check.
        pin_code_textview.setVisibility(View.INVISIBLE);

        if(arrayList.size() > 0){

            if(arrayList.size() == 1){
                arrayList.remove(arrayList.size() - 1);
                System.out.println("MAIN SIZE :::" + arrayList.size());
                System.out.println("REMOVE" + arrayList.size());
                vw1.setBackgroundResource(R.drawable.pin_code_round_empty);
            }else if(arrayList.size() == 2){
                arrayList.remove(arrayList.size() - 1);
                System.out.println("MAIN SIZE :::" + arrayList.size());
                System.out.println("REMOVE" + arrayList.size());
                vw2.setBackgroundResource(R.drawable.pin_code_round_empty);
            }else if(arrayList.size() == 3){
                arrayList.remove(arrayList.size() - 1);
                System.out.println("MAIN SIZE :::" + arrayList.size());
                System.out.println("REMOVE" + arrayList.size());
                vw3.setBackgroundResource(R.drawable.pin_code_round_empty);
            }
            else if(arrayList.size() == 4){
                arrayList.remove(arrayList.size() - 1);
                System.out.println("MAIN SIZE :::" + arrayList.size());
                System.out.println("REMOVE" + arrayList.size());
                vw4.setBackgroundResource(R.drawable.pin_code_round_empty);
            }

        }
    }

    /**
     * Ignores digits once Max (4) are held. After adding, fills the matching indicator and
     * rebuilds strCheck; the delayed check is scheduled only when strCheck reaches four
     * characters.
     */
    private void appendNumber(int intNumb) {
        pin_code_textview.setVisibility(View.INVISIBLE);
        if(arrayList.size() < Max){
            arrayList.add(intNumb);
            System.out.println("ADD IN ARRAY LIST ::" + arrayList.size());
            if(arrayList.size() == 1){
                vw1.setBackgroundResource(R.drawable.pin_code_round_full);
            }else if(arrayList.size() == 2){
                vw2.setBackgroundResource(R.drawable.pin_code_round_full);
            }else if(arrayList.size() == 3){
                vw3.setBackgroundResource(R.drawable.pin_code_round_full);
            }else if(arrayList.size() == 4){
                vw4.setBackgroundResource(R.drawable.pin_code_round_full);
            }

            sb = new StringBuilder();

            for (int i = 0; i < arrayList.size(); i++)
            {
                sb.append(arrayList.get(i));
            }

            strCheck = sb.toString();

            if(strCheck.length() == Max){

                // Waits 500 ms, so the fourth filled indicator stays on screen before removeAll or
                // the next screen replaces it; digits pressed meanwhile are dropped because the
                // list is already full.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSetMode) {
                            // First full entry: keep it and clear the pad for the confirmation.
                            if (firstPin == null) {
                                step_textview.setText("Confirm PIN");
                                firstPin = strCheck;
                                removeAll();


                            } else {
                                // A match saves the PIN and opens MainActivity; a mismatch drops
                                // firstPin, so both entries must be made again.
                                if (strCheck.equalsIgnoreCase(firstPin)) {
                                    Log.d("DEBUG", "both pin correct");
                                    utils.savePreferences("pin", strCheck);
                                    Toast.makeText(PinActivity.this, "Your PIN set successfully. Plese note it down - " + strCheck, Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(PinActivity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    firstPin = null;
                                    Log.d("DEBUG", "both pin not correct");
                                    step_textview.setText("Create 4 digit PIN");
                                    removeAll();
                                    pin_code_textview.setText("PIN does not match");
                                    pin_code_textview.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // strPIN is non-empty here because verify mode is chosen only when a
                            // non-empty value was loaded.
                            if (strPIN.equalsIgnoreCase(strCheck)) {
                                Log.d("DEBUG", "pin correct");
                                Intent i = new Intent(PinActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Log.d("DEBUG", "pin not correct");
                                wrongPinCount++;
                                pin_code_textview.setText("Please, enter correct PIN");
                                pin_code_textview.setVisibility(View.VISIBLE);
                                step_textview.setText("Enter your PIN");

                                removeAll();

                                // Runs after removeAll, so the pad is already cleared; the 11th
                                // failure (count 11 > 10) saves an empty PIN and closes the
                                // screen.
                                if (wrongPinCount > 10) {
                                    utils.savePreferences("pin", "");
                                    Toast.makeText(PinActivity.this, "Your PIN is erased please create new PIN", Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            }
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each digit button appends its own digit; clear removes the last one.
        switch (v.getId()) {


            case R.id.pin_code_button_1:
                appendNumber(1);
                break;

            case R.id.pin_code_button_2:
                appendNumber(2);
                break;

            case R.id.pin_code_button_3:
                appendNumber(3);
                break;
            case R.id.pin_code_button_4:
                appendNumber(4);
                break;
            case R.id.pin_code_button_5:
                appendNumber(5);
                break;
            case R.id.pin_code_button_6:
                appendNumber(6);
                break;
            case R.id.pin_code_button_7:
                appendNumber(7);
                break;
            case R.id.pin_code_button_8:
                appendNumber(8);
                break;
            case R.id.pin_code_button_9:
                appendNumber(9);
                break;
            case R.id.pin_code_button_0:
                appendNumber(0);
                break;
            case R.id.pin_code_button_clear:
                removeNumber();
                break;
        }
    }



    /**
     * Empties the digit list and all four indicators but leaves strCheck and firstPin as they are;
     * used between entries and after failures.
     */
    void removeAll() {
        arrayList.removeAll(arrayList);
        Log.d("DEBUG", "size " + arrayList.size());
        vw1.setBackgroundResource(R.drawable.pin_code_round_empty);
        vw2.setBackgroundResource(R.drawable.pin_code_round_empty);
        vw3.setBackgroundResource(R.drawable.pin_code_round_empty);
        vw4.setBackgroundResource(R.drawable.pin_code_round_empty);
    }


}
