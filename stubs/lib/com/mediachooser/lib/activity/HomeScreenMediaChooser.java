// Stand-in for the MediaChooser library's picker screen (not served here): lists the .jpg, .jpeg
// and .png files on the device's external storage (its root, Pictures and DCIM, recursively,
// hidden folders skipped, files above MediaChooser's size skipped), one check box per path. Done
// broadcasts the checked paths, at most MediaChooser's selection limit, as the action
// IMAGE_SELECTED_ACTION with the String list extra "list", then closes.
package com.mediachooser.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mediachooser.lib.MediaChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class HomeScreenMediaChooser extends Activity {

    public static final String IMAGE_SELECTED_ACTION = "com.mediachooser.lib.imageSelectedAction";

    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private int checkedCount;

    // The flag the callers pass (false) changes nothing here.
    public static void startMediaChooser(Activity activity, boolean flag) {
        activity.startActivity(new Intent(activity, HomeScreenMediaChooser.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = MediaChooser.getSelectionLimit();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView textViewTitle = new TextView(this);
        textViewTitle.setText("Select up to " + limit + " pictures");
        layout.addView(textViewTitle);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        CompoundButton.OnCheckedChangeListener limitListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked && checkedCount >= limit) {
                    button.setChecked(false);
                    Toast.makeText(HomeScreenMediaChooser.this, "You can select up to " + limit + " pictures", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkedCount += isChecked ? 1 : -1;
            }
        };
        for (String path : findImages()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(path);
            checkBox.setOnCheckedChangeListener(limitListener);
            checkBox.setChecked(MediaChooser.getSelectedMedia().contains(path));
            checkBoxes.add(checkBox);
            list.addView(checkBox);
        }
        if (checkBoxes.isEmpty()) {
            TextView textViewEmpty = new TextView(this);
            textViewEmpty.setText("No pictures found on this device");
            list.addView(textViewEmpty);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button buttonDone = new Button(this);
        buttonDone.setText("Done");
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        layout.addView(buttonDone);
        setContentView(layout);
    }

    private void done() {
        ArrayList<String> paths = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                paths.add(checkBox.getText().toString());
            }
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, "Select a picture", Toast.LENGTH_SHORT).show();
            return;
        }
        sendBroadcast(new Intent(IMAGE_SELECTED_ACTION).putStringArrayListExtra("list", paths));
        finish();
    }

    private TreeSet<String> findImages() {
        TreeSet<String> paths = new TreeSet<>();
        addImages(Environment.getExternalStorageDirectory(), paths);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        return paths;
    }

    private void addImages(File directory, TreeSet<String> paths) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        long maxBytes = MediaChooser.getImageSize() * 1024L * 1024L;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addImages(file, paths);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    && (maxBytes <= 0 || file.length() <= maxBytes)) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
