/*
 * Base for pattern lock screens. It sets a layout, looks up the message text, PatternView and
 * bottom button, and turns the drawn pattern into a digit string that subclasses compare in
 * onPatternDetected. A wrong pattern shows as red, shaken text, and clearing the pattern removes
 * the clear task from the view's queue.
 */
package ak.im.ui.activity.lock;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;

import h0.ShakeAnimation;

import java.util.List;

/**
 * 样式锁屏幕Activity的基类
 */
public abstract class BasePatternActivity extends BaseLockActivity implements PatternView.OnPatternDetectedListener, PatternView.OnPatternClearedListener {
    /** 状态显示文本 */
    protected TextView messageText;

    /** 九宫格控件 */
    protected PatternView patternView;

    /** 底部按钮 */
    protected Button cancelButton;


    /**
     * 获取九宫格输入的内容
     */
    protected String getPatternInput() {
        // Each cell maps to its 1-based position in a 3x3 grid, row * 3 + column + 1, joined in
        // drawing order. For example, cells (0,0), (1,1), (2,2) give "159". An empty pattern gives
        // an empty string and a null pattern gives null.
        List<Cell> pattern = patternView.getPattern();
        if (pattern == null) {
            return null;
        }
        String password = "";
        int ii;

        int in;
        for (in = 0; in < pattern.size(); in++) {
            Cell nn = pattern.get(in);
            ii = nn.getRow() * 3 + nn.getColumn() + 1;
            password += ii;
        }
        return password;
    }

    protected void showErrorHint(int errorCode) {
        patternErrorHint(getText(errorCode).toString());
    }


    protected void cancelClearPattern(){
        patternView.removeCallbacks(clearPatternTask);
    }


    /**
     * 设置布局
     */
    protected void setLayout() {
        // Subclasses override this to wrap the layout; onCreate calls it after super.onCreate and
        // before the findViewById lookups, which depend on it.
        setContentView(ResourceIds2.pl_base_pattern_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();

        messageText = (TextView) findViewById(ResourceIds.pl_message_text);
        patternView = (PatternView) findViewById(ResourceIds.pl_pattern);
        cancelButton = (Button) findViewById(ResourceIds.pl_canle_button);
    }

    private final Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public void onPatternCleared() {
        cancelClearPattern();
    }


    /**
     * Turns the message light red and shakes it twice over 180 ms; PatternLockActivity restores
     * the default color in onRestart.
     */
    public void patternErrorHint(String text) {
        messageText.setText(text);
        messageText.setTextColor(getResources().getColor(ColorRes2.lightred));
        ShakeAnimation errorAnim = new ShakeAnimation(messageText);
        errorAnim.setDuration(180);
        errorAnim.setNumOfShakes(2);
        errorAnim.animate();
    }



    @Override
    public abstract void onPatternDetected();

    public abstract void confirmed();
}
