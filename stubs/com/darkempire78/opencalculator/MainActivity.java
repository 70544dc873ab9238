package com.darkempire78.opencalculator;

import app.calculator.CalcAppHelper;
import app.calculator.LayoutRes2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stands in for the main screen of an outside calculator app (com.darkempire78.opencalculator)
 * that the messenger shows as its disguise in mask mode; written from the app's callers
 * (CalcAppHelper, AKApplication). The calculator screen: keys build an expression of numbers, + -
 * x ÷ and brackets; the result is shown as it is typed and taken over as the new expression with
 * "=". In mask mode the expression is first offered to CalcAppHelper.tryExit as the exit passcode,
 * and the screen's end is told to CalcAppHelper.appDestroyed.
 */
public class MainActivity extends Activity {

    private static final MathContext PRECISION = MathContext.DECIMAL64;

    private TextView expressionView;
    private TextView resultView;
    private final StringBuilder expression = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_calc_main);
        View root = getWindow().getDecorView();
        expressionView = root.findViewWithTag("expression");
        resultView = root.findViewWithTag("result");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalcAppHelper.appDestroyed();
    }

    /** Handles a key of the keypad; the key's text says which. */
    public void onKey(View key) {
        String k = ((Button) key).getText().toString();
        switch (k) {
            case "C":
                expression.setLength(0);
                break;
            case "⌫":
                if (expression.length() > 0) {
                    expression.setLength(expression.length() - 1);
                }
                break;
            case "=":
                // In mask mode "=" after the exit passcode opens the messenger again.
                if (CalcAppHelper.tryExit(expression.toString())) {
                    expression.setLength(0);
                    break;
                }
                String value = evaluate(expression.toString());
                if (value != null) {
                    expression.setLength(0);
                    expression.append(value);
                }
                break;
            default:
                expression.append(k);
                break;
        }
        expressionView.setText(expression);
        String preview = evaluate(expression.toString());
        resultView.setText(preview == null ? "" : preview);
    }

    /** The value of the expression as plain text, or null when it is incomplete or invalid. */
    static String evaluate(String text) {
        if (text.isEmpty()) {
            return null;
        }
        try {
            Parser p = new Parser(text);
            BigDecimal v = p.sum();
            if (p.pos != text.length()) {
                return null;
            }
            return v.stripTrailingZeros().toPlainString();
        } catch (ArithmeticException | NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Recursive descent: sum = product (+|- product)*, product = factor (x|÷ factor)*. */
    private static final class Parser {
        private final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        BigDecimal sum() {
            BigDecimal v = product();
            while (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                char op = s.charAt(pos++);
                BigDecimal r = product();
                v = op == '+' ? v.add(r, PRECISION) : v.subtract(r, PRECISION);
            }
            return v;
        }

        BigDecimal product() {
            BigDecimal v = factor();
            while (pos < s.length() && (s.charAt(pos) == 'x' || s.charAt(pos) == '÷')) {
                char op = s.charAt(pos++);
                BigDecimal r = factor();
                v = op == 'x' ? v.multiply(r, PRECISION) : v.divide(r, PRECISION);
            }
            return v;
        }

        BigDecimal factor() {
            char c = s.charAt(pos);
            if (c == '-') {
                pos++;
                return factor().negate();
            }
            if (c == '(') {
                pos++;
                BigDecimal v = sum();
                if (s.charAt(pos++) != ')') {
                    throw new NumberFormatException("missing )");
                }
                return v;
            }
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            return new BigDecimal(s.substring(start, pos));
        }
    }
}
