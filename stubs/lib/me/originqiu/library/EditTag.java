// Stand-in for the EditTag library's EditTag view (not served here): a list of tags shown as text
// views above an input. Typing a tag and pressing done or enter asks the TagAddCallback, then adds
// it (empty and repeated tags are ignored); tapping a tag removes it.
package me.originqiu.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EditTag extends LinearLayout {

    public interface TagAddCallback {
        boolean onTagAdd(String tag);
    }

    private final List<String> tags = new ArrayList<>();
    private final LinearLayout tagRow;
    private final EditText editText;
    private TagAddCallback tagAddCallback;

    public EditTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        tagRow = new LinearLayout(context);
        tagRow.setOrientation(HORIZONTAL);
        scrollView.addView(tagRow);
        addView(scrollView);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("Add a tag");
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_DONE && !enter) {
                    return false;
                }
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    addTypedTag();
                }
                return true;
            }
        });
        addView(editText);
    }

    public void setTagAddCallBack(TagAddCallback callback) {
        tagAddCallback = callback;
    }

    public List<String> getTagList() {
        return new ArrayList<>(tags);
    }

    public void setTagList(List<String> tagList) {
        tags.clear();
        tagRow.removeAllViews();
        for (String tag : tagList) {
            addTag(tag.trim());
        }
    }

    private void addTypedTag() {
        String tag = editText.getText().toString().trim();
        if (tag.isEmpty() || tags.contains(tag)) {
            return;
        }
        if (tagAddCallback == null || tagAddCallback.onTagAdd(tag)) {
            addTag(tag);
            editText.setText("");
        }
    }

    private void addTag(final String tag) {
        if (tag.isEmpty() || tags.contains(tag)) {
            return;
        }
        tags.add(tag);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        final TextView textViewTag = new TextView(getContext());
        textViewTag.setText(tag + "  \u00d7");
        textViewTag.setPadding(padding, padding / 2, padding, padding / 2);
        textViewTag.setBackgroundColor(Color.LTGRAY);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding / 2, padding / 2, 0);
        textViewTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tags.remove(tag);
                tagRow.removeView(textViewTag);
            }
        });
        tagRow.addView(textViewTag, params);
    }
}
