package mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the image/video picker library: lists the images (or videos) found under external
 * storage as tick boxes; "确定" returns the ticked paths in "extra_result_selection_path".
 */
public class MediaPickerActivity extends Activity {
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_RESULT = "extra_result_selection_path";

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private final List<CheckBox> boxes = new ArrayList<>();

    public static void start(Activity activity, int requestCode, boolean video) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        List<String> paths = new ArrayList<>();
        find(Environment.getExternalStorageDirectory(), video ? VIDEOS : IMAGES, paths);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有文件");
            empty.setPadding(24, 24, 24, 24);
            list.addView(empty);
        }
        for (String path : paths) {
            CheckBox box = new CheckBox(this);
            box.setText(path);
            boxes.add(box);
            list.addView(box);
        }
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (CheckBox box : boxes) {
                    if (box.isChecked()) chosen.add(box.getText().toString());
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    // files under dir whose extension is in exts, in name order
    private static void find(File dir, List<String> exts, List<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                find(f, exts, out);
            } else {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                if (dot >= 0 && exts.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                    out.add(f.getAbsolutePath());
                }
            }
        }
    }
}
