// Stand-in for the face recognizer, which needs a camera and a recognition model that can't run
// here: a screen whose one button confirms the face and answers RESULT_OK to the caller; leaving
// it with back answers RESULT_CANCELED.
package ixrerel.mojokerto.recognizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class FaceRecognizerActivity extends AppCompatActivity {

    public static void start(Activity activity, int mode, int camera, int requestCode, String stroke) {
        activity.startActivityForResult(new Intent(activity, FaceRecognizerActivity.class).putExtra("stroke", stroke), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buttonCocok = new Button(this);
        buttonCocok.setText("Wajah Cocok");
        buttonCocok.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(buttonCocok);
    }
}
