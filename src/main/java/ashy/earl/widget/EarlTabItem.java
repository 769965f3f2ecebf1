package ashy.earl.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A tab: clickable, shows its selected state through its colour/drawable state lists. */
public class EarlTabItem extends AppCompatTextView {
    public EarlTabItem(Context context) {
        this(context, null);
    }

    public EarlTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EarlTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
