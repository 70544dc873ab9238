/*
 * Collects a 4- to 6-digit passcode from an on-screen keypad whose ten buttons show digits in an
 * order taken from StringUtils.randomArr, reshuffled after a failed confirmation. Each digit press
 * fills the next of six boxes, and the sixth digit submits at once; the confirm button submits
 * what has been typed, at most once every two seconds. Without an open_passcode extra the passcode
 * is returned to the caller as the result. With the value "open" it is passed to
 * DoublePasscodeActivity under request code 41, and that screen's result decides whether to return
 * the passcode, show an error and start over, or close. A static counter lets only one instance
 * run at a time.
 */
package ak.im.ui.activity.settings;

import app.im.StringResources;
import ak.im.ui.activity.OldActivity;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 用于输入passcode.
 */
public class PasscodeActivity extends OldActivity implements View.OnClickListener, CancelAdapt {
    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private EditText[] passcodeBoxes;
    /**
     * Box ids in input order. Loops elsewhere hard-code 6, so this array must keep exactly six
     * entries.
     */
    private static int[] editTextIds = new int[]{
            ResourceIds.edittext1, ResourceIds.edittext2, ResourceIds.edittext3, ResourceIds.edittext4, ResourceIds.edittext5, ResourceIds.edittext6
    };
    /**
     * Shared by every instance: incremented in onCreate and decremented in onDestroy.
     */
    private static int instanceCount = 0;
    /**
     * null returns the passcode directly and "open" sends it on for a second entry. Any other
     * value makes submitPasscode stop after the length check.
     */
    private String openPasscode = null;
    private long lastClickTime = 0;
    private String hintText = null;
    private Intent intent;
    private TextView errorText;
    private Context context;
    /**
     * Entry i is the label shown on the button for position i. The label, not the button id, is
     * what goes into a box.
     */
    private List randomNumbers;
    /**
     * Index of the last filled box, or -1 when none is filled. Digits fill boxes in order, so
     * boxes 0..inputIndex hold the input.
     */
    private int inputIndex = -1;

    private void submitPasscode() {
        // Skips empty boxes, which after in-order input lie only at the end. For example, four
        // digit presses fill boxes 0-3 and give a 4-character code that passes the check; three
        // presses give length 3 and only a toast.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (!"".equals(passcodeBoxes[i].getText().toString()))
                sb.append(passcodeBoxes[i].getText().toString());
        }
        boolean is_open_passcode = "open".equals(openPasscode);
        String passcode = sb.toString();
        if (passcode.length() < 4) {
            this.getIBaseActivity().showToast(ResourceUtils.getString(context, StringResources.passcode_too_short));
            return;
        }
        if (openPasscode == null) {
            Intent intent = new Intent();
            intent.putExtra("passcode", passcode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (is_open_passcode) {
            Intent in = new Intent(this, DoublePasscodeActivity.class);
            in.putExtra("passcode", passcode);
            startActivityForResult(in, 41);
        }
    }

    private boolean isInputFull() {
        // Full when the last box is filled: with six boxes, inputIndex 5 gives 5 + 1 >= 6, while
        // inputIndex 4 still allows one more digit.
        return passcodeBoxes.length <= inputIndex + 1;
    }

    private void refreshDigitLabels() {
        // Needs at least ten entries in randomNumbers, each a CharSequence.
        zeroButton.setText((CharSequence) randomNumbers.get(0));
        oneButton.setText((CharSequence) randomNumbers.get(1));
        twoButton.setText((CharSequence) randomNumbers.get(2));
        threeButton.setText((CharSequence) randomNumbers.get(3));
        fourButton.setText((CharSequence) randomNumbers.get(4));
        fiveButton.setText((CharSequence) randomNumbers.get(5));
        sixButton.setText((CharSequence) randomNumbers.get(6));
        sevenButton.setText((CharSequence) randomNumbers.get(7));
        eightButton.setText((CharSequence) randomNumbers.get(8));
        nineButton.setText((CharSequence) randomNumbers.get(9));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results only matter for request 41. An OK without a passcode extra returns early and
        // keeps this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 41:
                    String passcode = data.getStringExtra("passcode");
                    if (passcode == null) return;
                    Intent intent = new Intent();
                    intent.putExtra("passcode", passcode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case 41:
                    errorText.setText(ResourceUtils.getString(context, StringResources.please_input_passcode_error));
                    errorText.setVisibility((View.VISIBLE));
                    for (int i = 0; i < 6; i++) {
                        passcodeBoxes[i].setText("");
                    }
                    inputIndex = -1;
                    randomNumbers = StringUtils.randomArr();
                    refreshDigitLabels();
            }
        } else finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, new Intent());
        Log.i("PasscodeActivity", "passcode input cancel");
        finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.confirm) {
            /*
             * 防止重复点击确认按钮，2秒后才可以点击.
             */
            if (System.currentTimeMillis() - lastClickTime > 2 * 1000) {
                submitPasscode();
                // lastClickTime is only updated here; the automatic submit on the sixth digit does
                // not pass through this throttle.
                lastClickTime = System.currentTimeMillis();
            }
        } else if (id == ResourceIds.num0) {
            // Every digit branch does the same work apart from which button it reads: stop when
            // all six boxes are filled, otherwise advance inputIndex, write the button's label,
            // and submit on reaching the sixth box.
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(zeroButton.getText());
                // Submits as soon as the sixth box is filled, without waiting for the confirm
                // button.
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num1) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(oneButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num2) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(twoButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num3) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(threeButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num4) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(fourButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num5) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(fiveButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num6) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(sixButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num7) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(sevenButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num8) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(eightButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.num9) {
            if (isInputFull()) return;
            inputIndex = inputIndex + 1;
            if (inputIndex <= 5) {
                passcodeBoxes[inputIndex].setText(nineButton.getText());
                if (inputIndex == 5) submitPasscode();
            }else
                inputIndex = 5;
        } else if (id == ResourceIds.backnum) {
            // Deletes the last entered digit; at -1 there is nothing to remove.
            if (inputIndex >= 0) {
                passcodeBoxes[inputIndex].setText("");
                inputIndex = inputIndex - 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        randomNumbers = StringUtils.randomArr();
        if (intent != null) {
            // Only verify_type 1 selects the alternate hint. Any other value, including the
            // default used when the extra is absent, falls through to the standard hint below.
            int verify_type = intent.getIntExtra("verify_type_key", 0x00000100);
            if (verify_type == 1)
                this.hintText = ResourceUtils.getString(context, StringResources.please_input_passcode_2);
            if (intent.getStringExtra("open_passcode") != null)
                this.openPasscode = intent.getStringExtra("open_passcode");
        }
        if (hintText == null || "".equals(hintText))
            hintText = ResourceUtils.getString(context, StringResources.please_input_passcode);
        setContentView(ResourceIds2.passcode_input);
        // Counted before the check, so a second instance sees 2 and finishes before wiring any
        // view. Its onDestroy then brings the count back to 1.
        instanceCount = instanceCount + 1;
        if (instanceCount > 1) {
            //防止重复打开
            finish();
            return;
        }
        TextView textView = (TextView) findViewById(ResourceIds.text2);
        textView.setText(hintText);
        findViewById(ResourceIds.confirm).setOnClickListener(this);
        errorText = (TextView) findViewById(ResourceIds.text_error);
        findViewById(ResourceIds.backnum).setOnClickListener(this);
        passcodeBoxes = new EditText[6];
        for (int i = 0; i < editTextIds.length; i++)
            passcodeBoxes[i] = (EditText) findViewById(editTextIds[i]);
        zeroButton = (Button) findViewById(ResourceIds.num0);
        zeroButton.setOnClickListener(this);
        oneButton = (Button) findViewById(ResourceIds.num1);
        oneButton.setOnClickListener(this);
        twoButton = (Button) findViewById(ResourceIds.num2);
        twoButton.setOnClickListener(this);
        threeButton = (Button) findViewById(ResourceIds.num3);
        threeButton.setOnClickListener(this);
        fourButton = (Button) findViewById(ResourceIds.num4);
        fourButton.setOnClickListener(this);
        fiveButton = (Button) findViewById(ResourceIds.num5);
        fiveButton.setOnClickListener(this);
        sixButton = (Button) findViewById(ResourceIds.num6);
        sixButton.setOnClickListener(this);
        sevenButton = (Button) findViewById(ResourceIds.num7);
        sevenButton.setOnClickListener(this);
        eightButton = (Button) findViewById(ResourceIds.num8);
        eightButton.setOnClickListener(this);
        nineButton = (Button) findViewById(ResourceIds.num9);
        nineButton.setOnClickListener(this);
        // Shows the initial random order once all ten buttons have been found.
        refreshDigitLabels();
    }

    @Override
    protected void onDestroy() {
        // Also runs for duplicates closed in onCreate, which keeps the counter in step with the
        // increments.
        instanceCount = instanceCount - 1;
        super.onDestroy();
    }

}
