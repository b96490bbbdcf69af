package com.veltarex;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

public class PlayerActivity extends Activity {
    String dirPath;
    MediaPlayer mpA;
    MediaPlayer mpB;
    MediaPlayer mpV;
    EditText txtInput;
    Button btnHitMe;
    Handler handler;
    MediaPlayer current;
    public int elapsedTime=0;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        btnHitMe = (Button) findViewById(R.id.ActPla_btnHitMe);
        txtInput = (EditText) findViewById(R.id.ActPla_txtInput);
        // Audio files are read from the "alpha" folder in external storage.
        dirPath = Environment.getExternalStorageDirectory() + "/alpha/";
        mpA = init("а");
        mpB = init("б");
        mpV = init("в");

        btnHitMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                char[] ListOfCharsToPlay = txtInput.getText().toString().toCharArray();
                // Each character of the input queues the same three players, б, а, в, in that
                // order. The character itself does not affect what is played.
                for (Character x : ListOfCharsToPlay) {
                    play(mpB);
                    play(mpA);
                    play(mpV);

                }

            }
        });


    }

    // Starts the player, or retries every 100 ms while the last started one is still playing
    private boolean play(final MediaPlayer m) {
        // A letter whose file could not be prepared is skipped.
        if (m == null) return false;
        // While the last started player is busy, a retry is posted after 100 ms and false is
        // returned. Retries come due in the order they were posted, so the letters play in turn.
        if (current == null || !current.isPlaying()) {
            current = m;
            m.start();
            return true;
        } else {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {play(m);
                }
            }, 100);
            return false;
        }
    }


    /**
     * Prepares a player for dirPath + fName + ".flac". Returns null if the file cannot be opened
     * or prepared.
     */
    private MediaPlayer init(String fName) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(dirPath + fName + ".flac");
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mp = null;
        }
        return mp;
    }
}
