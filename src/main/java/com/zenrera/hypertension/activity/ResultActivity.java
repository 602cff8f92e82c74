package com.zenrera.hypertension.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;

/**
 * Result of a camera heart-rate check: HeartRateActivity hands over the measured average in the
 * "heart_avg" extra; this screen shows it with its state.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        int heart_avg = getIntent().getIntExtra("heart_avg", 0);
        TextView txt_heart_avg = findViewById(R.id.txt_heart_avg);
        txt_heart_avg.setText("" + heart_avg);

        // Same bands as the rest of the app: below 60 slow, 60..100 normal, above 100 fast.
        TextView txt_heart_state = findViewById(R.id.txt_heart_state);
        if (heart_avg < 60) {
            txt_heart_state.setText("心率较缓");
        } else if (heart_avg <= 100) {
            txt_heart_state.setText("正常");
        } else {
            txt_heart_state.setText("心率过速");
        }

        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
