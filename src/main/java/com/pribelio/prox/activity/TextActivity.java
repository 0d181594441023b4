/*
 * Mirrors the text typed into an EditText onto a ShowTextView, redrawing it after every edit.
 */
package com.pribelio.prox.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pribelio.prox.R;

import mobi.alriro.animtext.ShowTextView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class TextActivity extends FragmentActivityTemplate {

    private EditText editText;
    private ShowTextView showTextView;
    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        editText = findViewById(R.id.edit_text);
        showTextView = findViewById(R.id.show_text_view);
        imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Assigns the Editable itself rather than a copy, then invalidates the view so it
                // redraws with the new text.
                showTextView.charSequence = s;
                Log.i("MyData"," char Sequence ");
                showTextView.invalidate();
            }
        });

    }
}
