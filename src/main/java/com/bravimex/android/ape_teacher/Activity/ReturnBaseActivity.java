/*
 * Base for screens with a title bar whose back image closes the screen.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bravimex.android.ape_teacher.R;

import me.grantland.widget.AutofitTextView;

public abstract class ReturnBaseActivity extends AppCompatActivity {
    private ImageView returnButton;
    private AutofitTextView nameView;
    /**
     * This looks up return_button and title_name in the already-inflated layout, so subclasses
     * must call it after setContentView.
     */
    public void setReturnButton(String text) {
        returnButton = (ImageView) findViewById(R.id.return_button);
        nameView = (AutofitTextView) findViewById(R.id.title_name);
        nameView.setText(text);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
