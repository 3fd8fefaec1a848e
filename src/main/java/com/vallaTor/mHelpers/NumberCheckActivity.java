/*
 * Shows a layout and attaches click handlers to three of its text views, so that each tap pops a
 * brief toast naming the tapped view by letter.
 */
package com.vallaTor.mHelpers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zendaren.R;

public class NumberCheckActivity extends Activity {

    TextView numberA,numberB,numberC,numberD;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below; otherwise they return
        // null and setOnClickListener would throw.
        setContentView(R.layout.activity_number_check);

        numberA = findViewById(R.id.numberA);
        numberA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener plain this is the listener, so the activity is
                // passed as the toast's Context.
                Toast.makeText(NumberCheckActivity.this, "A", Toast.LENGTH_SHORT).show();
            }
        });

        numberB = findViewById(R.id.numberB);
        numberB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(NumberCheckActivity.this, "B", Toast.LENGTH_SHORT).show();
            }
        });

        numberC = findViewById(R.id.numberC);
        numberC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(NumberCheckActivity.this, "C", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
