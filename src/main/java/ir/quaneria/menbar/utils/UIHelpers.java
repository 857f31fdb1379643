package ir.quaneria.menbar.utils;

import android.text.Layout;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class UIHelpers {

    /**
     * Once the view is laid out, cuts its text to the view's max lines and ends it with an
     * ellipsis.
     */
    public static void doEllipse(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxLines = textView.getMaxLines();
                Layout layout = textView.getLayout();
                if (layout != null && maxLines > 0 && textView.getLineCount() > maxLines) {
                    int end = layout.getLineEnd(maxLines - 1);
                    textView.setText(textView.getText().subSequence(0, Math.max(0, end - 2)) + "…");
                }
            }
        });
    }
}
